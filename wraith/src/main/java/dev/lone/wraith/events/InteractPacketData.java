/*
 * Holds the entity targeted by an interaction in one final field.
 */
package dev.lone.wraith.events;

import org.bukkit.entity.Entity;

public class InteractPacketData
{
    public final Entity attacked;

    public InteractPacketData(Entity attacked)
    {
        this.attacked = attacked;
    }
}
