// Stand-in for the Bukkit API's org.bukkit.inventory.ItemFlag: parts of an item's tooltip to hide.
package org.bukkit.inventory;

public enum ItemFlag
{
    HIDE_ENCHANTS, HIDE_ATTRIBUTES
}
