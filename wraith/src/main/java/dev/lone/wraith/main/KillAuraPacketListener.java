/*
 * Runs the kill aura check on incoming client movement packets. Each packet passes a chain of
 * filters: the plugin's disabled flag, player state, ping and server tick state, and recent player
 * actions. The packet's position and rotation are then turned into a destination, and a
 * MovePacketData is handed to the player's "killaura" check if that player has one. The move
 * starts at the player's current server-side location. Any exception is printed and processing of
 * that packet ends.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.wraith.Main;
import dev.lone.wraith.events.MovePacketData;

import org.bukkit.GameMode;
import org.bukkit.Location;

class KillAuraPacketListener extends PacketAdapter
{
    /**
     * Shared per-player state store; looked up once per packet after the player-level filters
     * pass.
     */
    final PlayerDataManager dataManager;

    KillAuraPacketListener(PlayerDataManager dataManager, AdapterParameteters adapterParameteters)
    {
        super(adapterParameteters);
        this.dataManager = dataManager;
    }

    @Override
    public void onPacketReceiving(PacketEvent event)
    {
        if (Main.instance.disabled) return;
        try
        {
            if (event.getPlayer() == null) return;
            if (event.isPlayerTemporary()) return;
            // Creative and spectator players, and players riding a vehicle, are never judged.
            if (event.getPlayer().getGameMode() == GameMode.CREATIVE || event.getPlayer().getGameMode() == GameMode.SPECTATOR) return;
            if (event.getPlayer().isInsideVehicle()) return;

            if (PingReader.getInstance().hasHighPing(event.getPlayer())) return;
            if (PingReader.getInstance().isLegacyTpsServer()) return;
            PlayerData data = dataManager.getPlayerData(event.getPlayer());
            // Packets within 5000 ms of the recorded join and 1500 ms of fall damage are dropped;
            // trampling and teleport use the default window of isActionRecentByDefault.
            if (data.isActionRecent(PlayerAction.JOIN, 5000)) return;

            if (data.isExemptFromFlight()) return;

            if (data.isActionRecent(PlayerAction.FALL_DAMAGE, 1500)) return;
            if (data.isActionRecentByDefault(PlayerAction.TRAMPLING)) return;
            if (data.isActionRecentByDefault(PlayerAction.TELEPORT)) return;
            // The packet's three doubles and two floats are read as x, y, z, yaw and pitch; the
            // world comes from the server-side player because the packet holds none.
            Location to = new Location(
                    data.player.getLocation().getWorld(),
                    event.getPacket().getDoubles().read(0),
                    event.getPacket().getDoubles().read(1),
                    event.getPacket().getDoubles().read(2),
                    event.getPacket().getFloat().read(0),
                    event.getPacket().getFloat().read(1));
            // A look packet carries no position: the player stays at the server location.
            if (event.getPacket().getType() == PacketType.Play.Client.LOOK)
                to = data.player.getLocation().clone().setDirection(to.getDirection());

            // Seeds the last location on a player's first handled packet, so checks reading it
            // never get null.
            if (data.getLastLocation() == null) data.setLastLocation(data.getPlayer().getLocation());

            MovePacketData move = new MovePacketData(data, data.player.getLocation(), to, event.getPacket().getType());
            data.ifCheckPresent("killaura", check -> check.onMove(move));
        }
        catch (Exception ex)
        {
            // Exceptions are printed, not rethrown, so a failed field read or check stops only
            // this packet's handling.
            ex.printStackTrace();
        }
    }

    @Override
    public void onPacketSending(PacketEvent event){}
}
