/*
 * Main hook for incoming movement and vehicle-steer packets, feeding most movement checks. It
 * first records the client's on-ground flag. It then applies the same ping, tick and recent-action
 * exemptions as the kill aura path. Next it builds one MovePacketData from the player's stored
 * last location to the packet's destination. That move goes to the player's flight,
 * vehicle_flight, jesus, spider and killaura checks, then to whichever of the three static checks
 * on Main are set. Only a move that reaches the end stores the server location as the next
 * starting point, so filtered packets leave the previous start in place.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.wraith.Main;
import dev.lone.wraith.events.MovePacketData;

import org.bukkit.GameMode;
import org.bukkit.Location;

class MovementPacketListener extends PacketAdapter
{
    final PlayerDataManager dataManager;
    MovementPacketListener(PlayerDataManager dataManager, AdapterParameteters adapterParameteters)
    {
        super(adapterParameteters);
        this.dataManager = dataManager;
    }

    @Override
    public void onPacketReceiving(PacketEvent event)
    {
        if (Main.instance.disabled) return;
        if (event.getPlayer() == null) return;
        if (event.isPlayerTemporary()) return;
        if (event.getPlayer().getGameMode() == GameMode.CREATIVE || event.getPlayer().getGameMode() == GameMode.SPECTATOR) return;
        final PlayerData data = dataManager.getPlayerData(event.getPlayer());
        if (data.isActionRecent(PlayerAction.JOIN, 5000)) return;

        // Steer packets get no coordinate or ground-flag read; their destination is simply the
        // player's current server location.
        final boolean steersVehicle = event.getPacket().getType() == PacketType.Play.Client.STEER_VEHICLE;

        Location to;
        if (steersVehicle) to = data.player.getLocation();
        else
            to = new Location(
                    data.player.getLocation().getWorld(),
                    event.getPacket().getDoubles().read(0),
                    event.getPacket().getDoubles().read(1),
                    event.getPacket().getDoubles().read(2),
                    event.getPacket().getFloat().read(0),
                    event.getPacket().getFloat().read(1));

        // The client's ground flag is updated before the ping and exemption filters, so it stays current
        // even when the checks are skipped.
        if (!steersVehicle) data.setClientOnGround(event.getPacket().getBooleans().read(0));
        if (PingReader.getInstance().hasHighPing(data.player)) return;
        if (PingReader.getInstance().isLegacyTpsServer()) return;
        if (data.isExemptFromFlight()) return;
        if (data.isActionRecent(PlayerAction.FALL_DAMAGE, 1500)) return;
        if (data.isActionRecentByDefault(PlayerAction.TRAMPLING)) return;
        if (data.isActionRecentByDefault(PlayerAction.TELEPORT)) return;

        // On a player's first processed move the start is seeded with the current location, so
        // that move starts where the player stands.
        if (data.getLastLocation() == null) data.setLastLocation(data.getPlayer().getLocation());

        MovePacketData move = new MovePacketData(
                data,
                data.getLastLocation(),
                to,
                event.getPacket().getType());

        // Every check receives the same move object, in this fixed order; a check that is absent
        // for the player is skipped.
        data.ifCheckPresent("flight", check -> check.onMove(move));
        data.ifCheckPresent("vehicle_flight", check -> check.onMove(move));
        data.ifCheckPresent("jesus", check -> check.onMove(move));
        data.ifCheckPresent("spider", check -> check.onMove(move));
        data.ifCheckPresent("killaura", check -> check.onMove(move));

        if (Main.movedWronglyCheck != null) Main.movedWronglyCheck.onMovePacket(move);
        if (Main.noFallCheck != null) Main.noFallCheck.onMovePacket(move);
        if (Main.movedWronglyElytraCheck != null) Main.movedWronglyElytraCheck.onMovePacket(move);

        // Clearing the chunk-check flag and saving the server location happen only after every
        // check has run, so each check sees the previous start, not the new one.
        data.setChunkCheckEnabled(false);
        data.setLastLocation(data.player.getLocation());
    }
    @Override
    public void onPacketSending(PacketEvent event){}
}
