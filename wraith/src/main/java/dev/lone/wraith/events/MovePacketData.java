/*
 * Snapshot of one movement step: the PlayerData wrapper, start and end locations, the packet type
 * and a velocity computed once at construction. getPlayer reads the player through the wrapper on
 * every call, so a null wrapper would make it throw.
 */
package dev.lone.wraith.events;

import com.comphenix.protocol.PacketType;

import dev.lone.wraith.main.PlayerData;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class MovePacketData
{
    private final PlayerData wPlayer;
    private final Location from;
    private final Location to;
    private final Vector velocity;
    public final PacketType packetType;

    public MovePacketData(PlayerData wPlayer, Location from, Location to, PacketType packetType)
    {
        this.wPlayer = wPlayer;
        this.from = from;
        this.to = to;
        // Velocity is end minus start, e.g. from (0,64,0) to (0.3,64.5,-0.1) gives (0.3,0.5,-0.1);
        // toVector builds new vectors, so from and to stay unchanged, but getVelocity hands out
        // this same mutable Vector.
        this.velocity = to.toVector().subtract(from.toVector());
        this.packetType = packetType;
    }

    public PlayerData getWPlayer()
    {
        return wPlayer;
    }

    public Player getPlayer()
    {
        return wPlayer.player;
    }

    public Location getFrom()
    {
        return from;
    }

    public Location getTo()
    {
        return to;
    }

    public Vector getVelocity()
    {
        return velocity;
    }
}
