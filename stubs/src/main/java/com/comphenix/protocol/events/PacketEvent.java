// Stand-in for ProtocolLib's com.comphenix.protocol.events.PacketEvent: one packet on its way from (receiving)
// or to (sending) a player, which listeners may read, replace or cancel.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.EventObject;

import org.bukkit.entity.Player;

public class PacketEvent extends EventObject
{
    private PacketContainer packet;
    private final Player player;
    private final boolean serverPacket;
    private volatile boolean cancelled;

    private PacketEvent(Object source, PacketContainer packet, Player player, boolean serverPacket)
    {
        super(source);
        this.packet = packet;
        this.player = player;
        this.serverPacket = serverPacket;
    }

    public static PacketEvent fromClient(Object source, PacketContainer packet, Player client)
    {
        return new PacketEvent(source, packet, client, false);
    }

    public static PacketEvent fromServer(Object source, PacketContainer packet, Player recipient)
    {
        return new PacketEvent(source, packet, recipient, true);
    }

    public PacketContainer getPacket()
    {
        return packet;
    }

    public void setPacket(PacketContainer packet)
    {
        if (packet == null)
            throw new IllegalArgumentException("Cannot set packet to null. Use setCancelled() instead.");
        this.packet = packet;
    }

    public PacketType getPacketType()
    {
        return packet.getType();
    }

    public Player getPlayer()
    {
        return player;
    }

    public boolean isServerPacket()
    {
        return serverPacket;
    }

    /**
     * True while the player is only a placeholder for a connection that has not joined yet (the login
     * phase): here, a player the server does not count as online.
     */
    public boolean isPlayerTemporary()
    {
        return player != null && !player.isOnline();
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled(boolean cancel)
    {
        this.cancelled = cancel;
    }
}
