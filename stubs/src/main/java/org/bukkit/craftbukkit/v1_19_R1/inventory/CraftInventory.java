// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventory: a container inventory with a
// title (what Bukkit.createInventory returns); slots hold copies of the stacks put in, empty slots read as null.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory
{
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public CraftInventory(InventoryHolder holder, int size, String title)
    {
        this(holder, InventoryType.CHEST, size, title);
        if (size < 9 || size > 54 || size % 9 != 0)
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
    }

    protected CraftInventory(InventoryHolder holder, InventoryType type, int size, String title)
    {
        this.holder = holder;
        this.type = type;
        this.title = title == null ? type.getDefaultTitle() : title;
        this.items = new ItemStack[size];
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public int getSize()
    {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index)
    {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item)
    {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd)
    {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++)
        {
            ItemStack item = toAdd[i];
            if (item == null)
                throw new IllegalArgumentException("Item cannot be null");
            int left = item.getAmount();
            int max = Math.min(64, item.getMaxStackSize());
            for (int slot = 0; slot < items.length && left > 0; slot++)
            {
                if (items[slot] != null && items[slot].isSimilar(item) && items[slot].getAmount() < max)
                {
                    int moved = Math.min(left, max - items[slot].getAmount());
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    left -= moved;
                }
            }
            int slot;
            while (left > 0 && (slot = firstEmpty()) != -1)
            {
                ItemStack part = item.clone();
                part.setAmount(Math.min(left, max));
                setItem(slot, part);
                left -= part.getAmount();
            }
            if (left > 0)
            {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents()
    {
        return items.clone();
    }

    @Override
    public void setContents(ItemStack[] contents)
    {
        if (contents.length > items.length)
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++)
            setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public int firstEmpty()
    {
        for (int i = 0; i < items.length; i++)
            if (items[i] == null)
                return i;
        return -1;
    }

    @Override
    public boolean isEmpty()
    {
        for (ItemStack item : items)
            if (item != null)
                return false;
        return true;
    }

    @Override
    public void clear(int index)
    {
        items[index] = null;
    }

    @Override
    public void clear()
    {
        for (int i = 0; i < items.length; i++)
            items[i] = null;
    }

    @Override
    public List<HumanEntity> getViewers()
    {
        return new ArrayList<>(viewers);
    }

    /** Called by the server when a player opens a view of this inventory. */
    public void onOpen(HumanEntity who)
    {
        if (!viewers.contains(who))
            viewers.add(who);
    }

    /** Called by the server when a player closes a view of this inventory. */
    public void onClose(HumanEntity who)
    {
        viewers.remove(who);
    }

    @Override
    public InventoryType getType()
    {
        return type;
    }

    @Override
    public InventoryHolder getHolder()
    {
        return holder;
    }
}
