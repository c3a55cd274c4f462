// Stand-in for LoneLibs' dev.lone.LoneLibs.Mat: material names that resolve to the running server's
// org.bukkit.Material of the same name (null where the server has none).
package dev.lone.LoneLibs;

import org.bukkit.Material;

public enum Mat
{
    ACTIVATOR_RAIL,
    AIR,
    BLACK_CARPET,
    BLACK_STAINED_GLASS_PANE,
    CACTUS,
    CAVE_AIR,
    COBWEB,
    COMPARATOR,
    DETECTOR_RAIL,
    DIAMOND_BLOCK,
    DIAMOND_BOOTS,
    DIAMOND_SWORD,
    ELYTRA,
    END_PORTAL,
    FARMLAND,
    FEATHER,
    FIREWORK_ROCKET,
    HONEY_BLOCK,
    ICE,
    LADDER,
    LAVA,
    LEVER,
    OBSERVER,
    ORANGE_STAINED_GLASS_PANE,
    PISTON,
    PISTON_HEAD,
    POWERED_RAIL,
    REDSTONE_TORCH,
    REDSTONE_WIRE,
    RED_BED,
    RED_STAINED_GLASS_PANE,
    REPEATER,
    SCAFFOLDING,
    SLIME_BLOCK,
    STICKY_PISTON,
    STONE,
    SUGAR_CANE,
    TWISTING_VINES,
    TWISTING_VINES_PLANT,
    VINE,
    WATER,
    WATER_BUCKET,
    WEEPING_VINES,
    WEEPING_VINES_PLANT;

    public Material getMaterial()
    {
        try
        {
            return Material.valueOf(name());
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }
}
