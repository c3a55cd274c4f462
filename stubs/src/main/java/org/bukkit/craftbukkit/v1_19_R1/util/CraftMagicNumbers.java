// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.util.CraftMagicNumbers: getBlock maps a
// Bukkit block type to the server's block, one block per type.
package org.bukkit.craftbukkit.v1_19_R1.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;

import org.bukkit.Material;

public class CraftMagicNumbers
{
    private static final Map<Material, Block> BLOCKS = new ConcurrentHashMap<>();

    public static Block getBlock(Material material)
    {
        return BLOCKS.computeIfAbsent(material, Block::new);
    }
}
