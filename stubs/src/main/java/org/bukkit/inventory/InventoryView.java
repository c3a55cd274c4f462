// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryView: what a player sees while an inventory is open:
// the top inventory, then the player's own inventory below it, addressed by raw slot numbers (top slots first,
// then the player's main rows 9-35, then the hotbar 0-8).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView
{
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public abstract String getTitle();

    public void setItem(int slot, ItemStack item)
    {
        Inventory inventory = getInventory(slot);
        if (inventory != null)
            inventory.setItem(convertSlot(slot), item);
    }

    public ItemStack getItem(int slot)
    {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    public final Inventory getInventory(int rawSlot)
    {
        if (rawSlot == OUTSIDE || rawSlot == -1)
            return null;
        if (rawSlot < 0 || rawSlot >= countSlots())
            throw new IllegalArgumentException("Invalid raw slot " + rawSlot + " (view has " + countSlots() + " slots)");
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    public final int convertSlot(int rawSlot)
    {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize)
            return rawSlot;
        int slot = rawSlot - topSize;
        if (getBottomInventory() instanceof PlayerInventory)
            slot = slot >= 27 ? slot - 27 : slot + 9;
        return slot;
    }

    public final InventoryType.SlotType getSlotType(int slot)
    {
        if (slot < 0)
            return InventoryType.SlotType.OUTSIDE;
        if (slot >= getTopInventory().getSize() && getBottomInventory() instanceof PlayerInventory && convertSlot(slot) < 9)
            return InventoryType.SlotType.QUICKBAR;
        return InventoryType.SlotType.CONTAINER;
    }

    /** Top slots plus the player's 36 storage slots (or the whole bottom inventory when it is not a player's). */
    public final int countSlots()
    {
        int bottom = getBottomInventory() instanceof PlayerInventory ? 36 : getBottomInventory().getSize();
        return getTopInventory().getSize() + bottom;
    }
}
