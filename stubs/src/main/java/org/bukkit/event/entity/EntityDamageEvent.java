// Stand-in for the Bukkit API's org.bukkit.event.entity.EntityDamageEvent: an entity is about to take damage.
// Subclasses (EntityDamageByEntityEvent) share this handler list, as in Bukkit.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable
{
    private static final HandlerList handlers = new HandlerList();
    private final DamageCause cause;
    private double damage;
    private boolean cancelled = false;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage)
    {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public double getDamage()
    {
        return damage;
    }

    public void setDamage(double damage)
    {
        this.damage = damage;
    }

    /** No armour or effects are modelled, so the final damage is the raw damage. */
    public final double getFinalDamage()
    {
        return damage;
    }

    public DamageCause getCause()
    {
        return cause;
    }

    @Override
    public boolean isCancelled()
    {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel)
    {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers()
    {
        return handlers;
    }

    public static HandlerList getHandlerList()
    {
        return handlers;
    }

    public enum DamageCause
    {
        CONTACT, ENTITY_ATTACK, SUFFOCATION, FALL, VOID, CUSTOM
    }
}
