// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.inventory.CraftEntityEquipment: what a non-player
// living entity holds and wears; empty slots read as AIR stacks, as in CraftBukkit.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.EnumMap;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class CraftEntityEquipment implements EntityEquipment
{
    private final Entity entity;
    private final EnumMap<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);

    public CraftEntityEquipment(Entity entity)
    {
        this.entity = entity;
    }

    private ItemStack get(EquipmentSlot slot)
    {
        // Returns the stored stack itself, so changing the returned stack changes the slot;
        // CraftBukkit's equipment getters return a copy instead.
        ItemStack item = slots.get(slot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    private void set(EquipmentSlot slot, ItemStack item)
    {
        if (item == null || item.getType().isAir())
            slots.remove(slot);
        else
            slots.put(slot, item.clone());
    }

    @Override
    public ItemStack getItemInMainHand()
    {
        return get(EquipmentSlot.HAND);
    }

    @Override
    public void setItemInMainHand(ItemStack item)
    {
        set(EquipmentSlot.HAND, item);
    }

    @Override
    public ItemStack getItemInOffHand()
    {
        return get(EquipmentSlot.OFF_HAND);
    }

    @Override
    public void setItemInOffHand(ItemStack item)
    {
        set(EquipmentSlot.OFF_HAND, item);
    }

    @Override
    public ItemStack getItemInHand()
    {
        return getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack stack)
    {
        setItemInMainHand(stack);
    }

    @Override
    public ItemStack getHelmet()
    {
        return get(EquipmentSlot.HEAD);
    }

    @Override
    public void setHelmet(ItemStack helmet)
    {
        set(EquipmentSlot.HEAD, helmet);
    }

    @Override
    public ItemStack getChestplate()
    {
        return get(EquipmentSlot.CHEST);
    }

    @Override
    public void setChestplate(ItemStack chestplate)
    {
        set(EquipmentSlot.CHEST, chestplate);
    }

    @Override
    public ItemStack getLeggings()
    {
        return get(EquipmentSlot.LEGS);
    }

    @Override
    public void setLeggings(ItemStack leggings)
    {
        set(EquipmentSlot.LEGS, leggings);
    }

    @Override
    public ItemStack getBoots()
    {
        return get(EquipmentSlot.FEET);
    }

    @Override
    public void setBoots(ItemStack boots)
    {
        set(EquipmentSlot.FEET, boots);
    }

    @Override
    public Entity getHolder()
    {
        return entity;
    }
}
