// Stand-in for the Bukkit API's org.bukkit.entity.Damageable: an entity with health that takes damage.
package org.bukkit.entity;

public interface Damageable extends Entity {
    void damage(double amount);

    void damage(double amount, Entity source);

    double getHealth();

    void setHealth(double health);

    @Deprecated
    double getMaxHealth();
}
