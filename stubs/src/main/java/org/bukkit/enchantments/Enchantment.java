// Stand-in for the Bukkit API's org.bukkit.enchantments.Enchantment: the enchantments the plugin uses (pre-1.20.5
// names), each with its level range.
package org.bukkit.enchantments;

public class Enchantment
{
    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("PROTECTION_ENVIRONMENTAL", 4);
    public static final Enchantment DEPTH_STRIDER = new Enchantment("DEPTH_STRIDER", 3);
    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL", 5);
    public static final Enchantment KNOCKBACK = new Enchantment("KNOCKBACK", 2);
    public static final Enchantment FIRE_ASPECT = new Enchantment("FIRE_ASPECT", 2);
    public static final Enchantment DURABILITY = new Enchantment("DURABILITY", 3);

    private final String name;
    private final int maxLevel;

    protected Enchantment(String name, int maxLevel)
    {
        this.name = name;
        this.maxLevel = maxLevel;
    }

    public String getName()
    {
        return name;
    }

    public int getMaxLevel()
    {
        return maxLevel;
    }

    public int getStartLevel()
    {
        return 1;
    }

    @Override
    public String toString()
    {
        // Bukkit's toString also shows the namespaced key; this one gives only the name, as in
        // Enchantment[DAMAGE_ALL].
        return "Enchantment[" + name + "]";
    }
}
