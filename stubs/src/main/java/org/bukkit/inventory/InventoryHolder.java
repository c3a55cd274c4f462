// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryHolder: something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder
{
    Inventory getInventory();
}
