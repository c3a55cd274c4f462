// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.inventory.CraftMetaItem: the plain ItemMeta every item
// gets, holding name, lore, enchantments and flags.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaItem implements ItemMeta
{
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    @Override
    public boolean hasDisplayName()
    {
        return displayName != null;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    @Override
    public void setDisplayName(String name)
    {
        // An empty name is stored and counts as set here; CraftBukkit turns an empty name into
        // null, so hasDisplayName is then false.
        this.displayName = name;
    }

    @Override
    public boolean hasLore()
    {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore()
    {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore)
    {
        // An empty list is kept, so getLore then returns an empty list; CraftBukkit stores null
        // for it, so getLore returns null.
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchants()
    {
        return !enchantments.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment ench)
    {
        return enchantments.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench)
    {
        Integer level = enchantments.get(ench);
        return level == null ? 0 : level;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants()
    {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions)
    {
        if (ignoreRestrictions || level >= ench.getStartLevel() && level <= ench.getMaxLevel())
        {
            Integer old = enchantments.put(ench, level);
            return old == null || old != level;
        }
        return false;
    }

    @Override
    public boolean removeEnchant(Enchantment ench)
    {
        return enchantments.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags)
    {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags)
    {
        for (ItemFlag flag : itemFlags)
            flags.remove(flag);
    }

    @Override
    public Set<ItemFlag> getItemFlags()
    {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags));
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag)
    {
        return flags.contains(flag);
    }

    /** True when nothing is set, so the stack counts as having no meta. */
    public boolean isEmpty()
    {
        return displayName == null && !hasLore() && enchantments.isEmpty() && flags.isEmpty();
    }

    @Override
    public CraftMetaItem clone()
    {
        try
        {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchantments = new LinkedHashMap<>(enchantments);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException e)
        {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CraftMetaItem))
            return false;
        CraftMetaItem other = (CraftMetaItem) obj;
        return Objects.equals(displayName, other.displayName) && hasLore() == other.hasLore()
                && (!hasLore() || lore.equals(other.lore)) && enchantments.equals(other.enchantments) && flags.equals(other.flags);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(displayName, hasLore() ? lore : null, enchantments, flags);
    }

    @Override
    public String toString()
    {
        // The text format belongs to this stub alone; CraftBukkit prints the meta type followed by
        // its serialized map.
        StringBuilder out = new StringBuilder("ItemMeta{");
        if (displayName != null)
            out.append("display-name=").append(displayName);
        if (hasLore())
            out.append(out.length() > 9 ? ", " : "").append("lore=").append(lore);
        if (!enchantments.isEmpty())
            out.append(out.length() > 9 ? ", " : "").append("enchants=").append(enchantments);
        if (!flags.isEmpty())
            out.append(out.length() > 9 ? ", " : "").append("ItemFlags=").append(flags);
        return out.append('}').toString();
    }
}
