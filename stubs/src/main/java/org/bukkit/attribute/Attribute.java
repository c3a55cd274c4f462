// Stand-in for the Bukkit API's org.bukkit.attribute.Attribute: the entity attributes the plugin sets.
package org.bukkit.attribute;

public enum Attribute
{
    GENERIC_MAX_HEALTH, GENERIC_ARMOR, GENERIC_MOVEMENT_SPEED
}
