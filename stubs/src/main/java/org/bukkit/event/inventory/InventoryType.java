// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryType: the kind of an inventory, and the kind of
// a slot in it.
package org.bukkit.event.inventory;

public enum InventoryType
{
    CHEST(27, "Chest"),
    PLAYER(41, "Player");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle)
    {
        this.size = defaultSize;
        this.title = defaultTitle;
    }

    public int getDefaultSize()
    {
        return size;
    }

    public String getDefaultTitle()
    {
        return title;
    }

    public enum SlotType
    {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
    }
}
