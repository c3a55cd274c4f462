/*
 * Reads yaw and pitch from each received packet of the registered types and passes them to
 * KillauraDCheck.checkAim, with the player's server-side rotation as the last values. It shares
 * the check's pendingPlayers map with EntityRotationListener, creating a RotationHistory on a
 * player's first packet. Players with high ping are skipped.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class PlayerRotationListener extends PacketAdapter
{
    final KillauraDCheck check;

    PlayerRotationListener(KillauraDCheck check, Plugin plugin, ListenerPriority listenerPriority, PacketType... types) {
        super(plugin, listenerPriority, types);
        this.check = check;
    }

    public void onPacketReceiving(PacketEvent event) {
        Player player = event.getPlayer();
        if(PingReader.getInstance().hasHighPing(player)) return;

        PacketContainer packet = event.getPacket();
        // The first two float fields of the packet are taken as yaw and then pitch, so this holds
        // only for packet types laid out that way.
        float currentYaw = packet.getFloat().read(0);
        float currentPitch = packet.getFloat().read(1);

        // The server location has not yet applied this packet, so it serves as the previous
        // rotation.
        float lastYaw = player.getLocation().getYaw();
        float lastPitch = player.getLocation().getPitch();

        // Unlike EntityRotationListener, there is no seeding step here, so the first packet
        // already reaches checkAim.
        if (!check.pendingPlayers.containsKey(player)) {
            check.pendingPlayers.put(player, new RotationHistory());
        }
        RotationHistory history = check.pendingPlayers.get(player);

        check.checkAim(event, history, check.pendingPlayers, currentYaw, currentPitch, lastYaw, lastPitch);
    }

    public void onPacketSending(PacketEvent event) {}
}
