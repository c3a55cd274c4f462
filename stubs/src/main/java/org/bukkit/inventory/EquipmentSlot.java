// Stand-in for the Bukkit API's org.bukkit.inventory.EquipmentSlot: the hands and armour slots of an entity.
package org.bukkit.inventory;

public enum EquipmentSlot
{
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
