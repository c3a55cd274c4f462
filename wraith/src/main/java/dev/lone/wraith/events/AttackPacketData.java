/*
 * Carries one attack in final public fields: the attacking player, the entity that was hit and the
 * ProtocolLib packet event it was read from.
 */
package dev.lone.wraith.events;

import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class AttackPacketData
{
    public final Player player;
    public final Entity attacked;
    public final PacketEvent packet;

    public AttackPacketData(Player player, Entity attacked, PacketEvent packet)
    {
        this.player = player;
        this.attacked = attacked;
        this.packet = packet;
    }
}
