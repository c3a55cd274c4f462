/*
 * Checks the block directly below a player's feet, or a given material, against fixed sets of
 * blocks: one set including water, and one for blocks that change movement. Scaffolding and honey
 * are checked only when the server-version flags say those blocks exist.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class SpecialGroundBlocks {
    public static boolean isOnSpecialGround(Player p) {
        // Works on a clone so the player's location is not changed, and looks one block down.
        return isSpecialGroundMaterial(p.getLocation().clone().subtract(0, 1, 0).getBlock().getType());
    }

    public static boolean isSpecialGroundMaterial(Material m) {
        // The version flag comes first, so the Mat lookup runs only on servers new enough to have
        // the block.
        return m == Material.SLIME_BLOCK ||
                m == Mat.WATER.getMaterial() ||
                m == Material.VINE ||
                (Main.isAtLeast114 && m == Mat.SCAFFOLDING.getMaterial()) ||
                (Main.isAtLeast115 && m == Mat.HONEY_BLOCK.getMaterial()) ||
                m == Mat.RED_BED.getMaterial() ||
                m == Mat.COBWEB.getMaterial();
    }

    public static boolean isOnMovementBlock(Player p) {
        return isMovementBlockMaterial(p.getLocation().clone().subtract(0, 1, 0).getBlock().getType());
    }

    /**
     * The same blocks as isSpecialGroundMaterial, except water.
     */
    public static boolean isMovementBlockMaterial(Material m) {
        return m == Material.SLIME_BLOCK ||
                m == Material.VINE ||
                (Main.isAtLeast114 && m == Mat.SCAFFOLDING.getMaterial()) ||
                (Main.isAtLeast115 && m == Mat.HONEY_BLOCK.getMaterial()) ||
                m == Mat.RED_BED.getMaterial() ||
                m == Mat.COBWEB.getMaterial();
    }

    public static boolean isInWater(Player p) {
        Material below = p.getLocation().clone().subtract(0, 1, 0).getBlock().getType();
        Material atFeet = p.getLocation().getBlock().getType();

        // True when water is at the feet or one block below.
        return below == Mat.WATER.getMaterial() || atFeet == Mat.WATER.getMaterial();
    }
}
