// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryAction: what an inventory click would do.
package org.bukkit.event.inventory;

public enum InventoryAction
{
    NOTHING, PICKUP_ALL, PICKUP_HALF, PLACE_ALL, PLACE_ONE, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY, UNKNOWN
}
