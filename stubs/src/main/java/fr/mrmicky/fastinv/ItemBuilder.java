// Stand-in for the FastInv library's fr.mrmicky.fastinv.ItemBuilder: builds an ItemStack with a name and flags.
package fr.mrmicky.fastinv;

import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder
{
    private final ItemStack item;

    public ItemBuilder(Material material)
    {
        this(new ItemStack(material));
    }

    public ItemBuilder(ItemStack item)
    {
        // A null item is stored as it is here, unlike FastInv, which rejects it with a
        // NullPointerException; here the failure comes only later, in meta().
        this.item = item;
    }

    public ItemBuilder meta(Consumer<ItemMeta> metaConsumer)
    {
        ItemMeta meta = item.getItemMeta();
        if (meta != null)
        {
            metaConsumer.accept(meta);
            item.setItemMeta(meta);
        }
        return this;
    }

    public ItemBuilder name(String name)
    {
        return meta(meta -> meta.setDisplayName(name));
    }

    public ItemBuilder flags(ItemFlag... flags)
    {
        return meta(meta -> meta.addItemFlags(flags));
    }

    public ItemStack build()
    {
        return item;
    }
}
