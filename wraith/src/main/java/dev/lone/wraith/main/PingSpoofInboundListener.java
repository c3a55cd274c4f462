package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Turns a client transaction reply into a ping sample.
 */
class PingSpoofInboundListener extends PacketAdapter
{
    final PingSpoofCheck check;

    PingSpoofInboundListener(PingSpoofCheck check, Plugin plugin, ListenerPriority listenerPriority, PacketType... packets)
    {
        super(plugin, listenerPriority, packets);
        this.check = check;
    }
    @Override
    public void onPacketReceiving(PacketEvent event)
    {
        final Player player = event.getPlayer();
        final short tid = event.getPacket().getShorts().read(0);
        // Replies from players without a tracker are dropped.
        if (!PingSpoofCheck.pingByPlayer.containsKey(player.getName())) return;
        final PingTracker pingTracker = PingSpoofCheck.pingByPlayer.get(player.getName());
        // Only the reply to the last sent transaction counts
        if (pingTracker.getTransactionId() != tid)
            return;

        pingTracker.updatePing();
        // A quick reply while the server reports a high ping for the player counts: the reported
        // ping is spoofed.
        if (!PingReader.getInstance().hasHighPing(player) && PingReader.getInstance().getPing(player) > 190 && check.violationMap.containsKey(player.getName()))
            ((PingSpoofPlayerCheck) check.violationMap.get(player.getName())).onTransaction(player);
    }
}
