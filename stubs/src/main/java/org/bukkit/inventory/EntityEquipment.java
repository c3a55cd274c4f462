// Stand-in for the Bukkit API's org.bukkit.inventory.EntityEquipment: what a living entity holds and wears.
package org.bukkit.inventory;

import org.bukkit.entity.Entity;

/**
 * Bukkit's version also has slot-keyed, armour-array, clear and drop-chance methods.
 */
public interface EntityEquipment
{
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    @Deprecated
    ItemStack getItemInHand();

    @Deprecated
    void setItemInHand(ItemStack stack);

    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);

    ItemStack getChestplate();

    void setChestplate(ItemStack chestplate);

    ItemStack getLeggings();

    void setLeggings(ItemStack leggings);

    ItemStack getBoots();

    void setBoots(ItemStack boots);

    Entity getHolder();
}
