// Stand-in for the Bukkit API's org.bukkit.inventory.ItemStack: a stack of one material with an amount, a damage
// value and an optional ItemMeta (getItemMeta hands out a copy; setItemMeta stores a copy).
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftMetaItem;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable
{
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type)
    {
        this(type, 1);
    }

    public ItemStack(Material type, int amount)
    {
        this(type, amount, (short) 0);
    }

    @Deprecated
    public ItemStack(Material type, int amount, short damage)
    {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public ItemStack(ItemStack stack)
    {
        this(stack.type, stack.amount, stack.durability);
        setItemMeta(stack.meta);
    }

    public Material getType()
    {
        return type;
    }

    public void setType(Material type)
    {
        this.type = type;
    }

    public int getAmount()
    {
        return amount;
    }

    public void setAmount(int amount)
    {
        this.amount = amount;
    }

    @Deprecated
    public short getDurability()
    {
        return durability;
    }

    @Deprecated
    public void setDurability(short durability)
    {
        this.durability = durability;
    }

    public int getMaxStackSize()
    {
        return type.getMaxStackSize();
    }

    /** A copy of this stack's meta (a blank one if it has none); null for air, which takes no meta. */
    public ItemMeta getItemMeta()
    {
        if (type.isAir())
            return null;
        return meta == null ? new CraftMetaItem() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta)
    {
        if (itemMeta != null && type.isAir())
            return false;
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean hasItemMeta()
    {
        return meta != null && !((CraftMetaItem) meta).isEmpty();
    }

    /** Same material, damage and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack stack)
    {
        if (stack == null)
            return false;
        if (stack == this)
            return true;
        return type == stack.type && durability == stack.durability && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ItemStack && amount == ((ItemStack) obj).amount && isSimilar((ItemStack) obj);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(type, amount, durability, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone()
    {
        return new ItemStack(this);
    }

    @Override
    public String toString()
    {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
