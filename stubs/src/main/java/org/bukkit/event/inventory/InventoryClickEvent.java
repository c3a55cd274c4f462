// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryClickEvent: a click on a raw slot of an open
// view; the current item is read from and written to the view.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent
{
    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final InventoryAction action;
    private final Inventory clickedInventory;
    private final SlotType slotType;
    private final int whichSlot;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action)
    {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.clickedInventory = view.getInventory(slot);
        this.whichSlot = view.convertSlot(slot);
        this.click = click;
        this.action = action;
    }

    public SlotType getSlotType()
    {
        return slotType;
    }

    public Inventory getClickedInventory()
    {
        return clickedInventory;
    }

    public ItemStack getCurrentItem()
    {
        if (slotType == SlotType.OUTSIDE)
            return null;
        return getView().getItem(rawSlot);
    }

    /**
     * On an OUTSIDE click this stub drops the stack, unlike Bukkit, whose event puts it on the
     * cursor instead.
     */
    public void setCurrentItem(ItemStack stack)
    {
        if (slotType != SlotType.OUTSIDE)
            getView().setItem(rawSlot, stack);
    }

    public int getSlot()
    {
        return whichSlot;
    }

    public int getRawSlot()
    {
        return rawSlot;
    }

    public ClickType getClick()
    {
        return click;
    }

    public InventoryAction getAction()
    {
        return action;
    }

    public boolean isLeftClick()
    {
        return click.isLeftClick();
    }

    public boolean isRightClick()
    {
        return click.isRightClick();
    }

    public boolean isShiftClick()
    {
        return click.isShiftClick();
    }

    @Override
    public HandlerList getHandlers()
    {
        return handlers;
    }

    public static HandlerList getHandlerList()
    {
        return handlers;
    }
}
