// Stand-in for the Bukkit API's org.bukkit.event.inventory.ClickType: which button or key made an inventory click.
package org.bukkit.event.inventory;

public enum ClickType
{
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, UNKNOWN;

    public boolean isLeftClick()
    {
        return this == LEFT || this == SHIFT_LEFT;
    }

    public boolean isRightClick()
    {
        return this == RIGHT || this == SHIFT_RIGHT;
    }

    public boolean isShiftClick()
    {
        return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
}
