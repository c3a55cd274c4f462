// Stand-in for the Bukkit API's org.bukkit.potion.PotionEffectType: the effect types the plugin uses, with their
// Minecraft numeric ids.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

public class PotionEffectType
{
    /**
     * Only the nine types below exist in this stub, so getById gives null for other ids that
     * Bukkit would resolve.
     */
    private static final Map<Integer, PotionEffectType> byId = new HashMap<>();

    public static final PotionEffectType SPEED = new PotionEffectType(1, "SPEED");
    public static final PotionEffectType JUMP = new PotionEffectType(8, "JUMP");
    public static final PotionEffectType REGENERATION = new PotionEffectType(10, "REGENERATION");
    public static final PotionEffectType DAMAGE_RESISTANCE = new PotionEffectType(11, "DAMAGE_RESISTANCE");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType(12, "FIRE_RESISTANCE");
    public static final PotionEffectType ABSORPTION = new PotionEffectType(22, "ABSORPTION");
    public static final PotionEffectType LEVITATION = new PotionEffectType(25, "LEVITATION");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType(28, "SLOW_FALLING");
    public static final PotionEffectType DOLPHINS_GRACE = new PotionEffectType(30, "DOLPHINS_GRACE");

    private final int id;
    private final String name;

    protected PotionEffectType(int id, String name)
    {
        this.id = id;
        this.name = name;
        byId.put(id, this);
    }

    @Deprecated
    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    @Deprecated
    public static PotionEffectType getById(int id)
    {
        return byId.get(id);
    }

    @Override
    public String toString()
    {
        return "PotionEffectType[" + id + ", " + name + "]";
    }
}
