// Stand-in for the FastInv library's fr.mrmicky.fastinv.FastInv: a menu inventory it holds itself, with a click
// handler per slot and open/click/close hooks (events reach it through FastInvManager's listener).
package fr.mrmicky.fastinv;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class FastInv implements InventoryHolder
{
    private final Map<Integer, Consumer<InventoryClickEvent>> itemHandlers = new HashMap<>();
    private final Inventory inventory;

    public FastInv(int size, String title)
    {
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    protected void onOpen(InventoryOpenEvent event)
    {
    }

    protected void onClick(InventoryClickEvent event)
    {
    }

    protected void onClose(InventoryCloseEvent event)
    {
    }

    /** Puts the item in the first empty slot, if any. */
    public void addItem(ItemStack item)
    {
        addItem(item, null);
    }

    public void addItem(ItemStack item, Consumer<InventoryClickEvent> handler)
    {
        int slot = inventory.firstEmpty();
        if (slot >= 0)
            setItem(slot, item, handler);
    }

    public void setItem(int slot, ItemStack item)
    {
        setItem(slot, item, null);
    }

    public void setItem(int slot, ItemStack item, Consumer<InventoryClickEvent> handler)
    {
        inventory.setItem(slot, item);
        if (handler != null)
            itemHandlers.put(slot, handler);
        else
            itemHandlers.remove(slot);
    }

    public void setItems(int[] slots, ItemStack item)
    {
        setItems(slots, item, null);
    }

    public void setItems(int[] slots, ItemStack item, Consumer<InventoryClickEvent> handler)
    {
        for (int slot : slots)
            setItem(slot, item, handler);
    }

    public void removeItem(int slot)
    {
        inventory.clear(slot);
        itemHandlers.remove(slot);
    }

    /** The outer ring of slots: top and bottom rows and both side columns (every slot when under three rows). */
    public int[] getBorders()
    {
        int size = inventory.getSize();
        return IntStream.range(0, size).filter(i -> size < 27 || i < 9 || i % 9 == 0 || (i - 8) % 9 == 0 || i > size - 9).toArray();
    }

    public void open(Player player)
    {
        player.openInventory(inventory);
    }

    @Override
    public Inventory getInventory()
    {
        return inventory;
    }

    void handleOpen(InventoryOpenEvent e)
    {
        onOpen(e);
    }

    void handleClose(InventoryCloseEvent e)
    {
        onClose(e);
    }

    /** Runs onClick, then the handler of the clicked raw slot, if it has one. */
    void handleClick(InventoryClickEvent e)
    {
        onClick(e);
        Consumer<InventoryClickEvent> handler = itemHandlers.get(e.getRawSlot());
        if (handler != null)
            handler.accept(e);
    }
}
