// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventoryPlayer: a player's inventory,
// also serving as the player's equipment (slots 0-8 hotbar, 9-35 main, 36 boots, 37 leggings, 38 chestplate,
// 39 helmet, 40 off hand). Empty hands read as AIR stacks, empty armour slots as null, as in CraftBukkit.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The inherited firstEmpty and addItem scan all 41 slots, so added items can land in the armour
 * and off-hand slots; CraftBukkit limits both to the 36 storage slots.
 */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory, EntityEquipment
{
    private static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFF_HAND = 40;
    private int heldSlot = 0;

    public CraftInventoryPlayer(HumanEntity player)
    {
        super(player, InventoryType.PLAYER, 41, InventoryType.PLAYER.getDefaultTitle());
    }

    @Override
    public HumanEntity getHolder()
    {
        return (HumanEntity) super.getHolder();
    }

    @Override
    public ItemStack[] getArmorContents()
    {
        return new ItemStack[]{getItem(BOOTS), getItem(LEGGINGS), getItem(CHESTPLATE), getItem(HELMET)};
    }

    @Override
    public ItemStack getHelmet()
    {
        return getItem(HELMET);
    }

    @Override
    public ItemStack getChestplate()
    {
        return getItem(CHESTPLATE);
    }

    @Override
    public ItemStack getLeggings()
    {
        return getItem(LEGGINGS);
    }

    @Override
    public ItemStack getBoots()
    {
        return getItem(BOOTS);
    }

    @Override
    public void setHelmet(ItemStack helmet)
    {
        setItem(HELMET, helmet);
    }

    @Override
    public void setChestplate(ItemStack chestplate)
    {
        setItem(CHESTPLATE, chestplate);
    }

    @Override
    public void setLeggings(ItemStack leggings)
    {
        setItem(LEGGINGS, leggings);
    }

    @Override
    public void setBoots(ItemStack boots)
    {
        setItem(BOOTS, boots);
    }

    @Override
    public ItemStack getItemInMainHand()
    {
        return orAir(getItem(heldSlot));
    }

    @Override
    public void setItemInMainHand(ItemStack item)
    {
        setItem(heldSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand()
    {
        return orAir(getItem(OFF_HAND));
    }

    @Override
    public void setItemInOffHand(ItemStack item)
    {
        setItem(OFF_HAND, item);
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
    public int getHeldItemSlot()
    {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot)
    {
        if (slot < 0 || slot > 8)
            throw new IllegalArgumentException("Slot " + slot + " is not between 0 and 8 inclusive");
        this.heldSlot = slot;
    }

    private static ItemStack orAir(ItemStack item)
    {
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }
}
