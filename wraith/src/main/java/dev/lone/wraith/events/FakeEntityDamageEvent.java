/*
 * EntityDamageEvent subclass that adds no behavior of its own; its separate type lets code check
 * with instanceof whether a damage event is this kind.
 */
package dev.lone.wraith.events;

import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

public class FakeEntityDamageEvent extends EntityDamageEvent
{
    public FakeEntityDamageEvent(Entity damagee, DamageCause cause, double damage)
    {
        super(damagee, cause, damage);
    }
}
