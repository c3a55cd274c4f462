// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventoryView: a player's view of an
// opened inventory over the player's own inventory, with the title shown.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class CraftInventoryView extends InventoryView
{
    private final Player player;
    private final Inventory top;
    private final String title;

    public CraftInventoryView(Player player, Inventory top, String title)
    {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory()
    {
        return top;
    }

    @Override
    public Inventory getBottomInventory()
    {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer()
    {
        return player;
    }

    @Override
    public InventoryType getType()
    {
        // Returns the top inventory's type unchanged; CraftBukkit reports CREATIVE instead of
        // CRAFTING for a player in creative mode.
        return top.getType();
    }

    @Override
    public String getTitle()
    {
        return title;
    }
}
