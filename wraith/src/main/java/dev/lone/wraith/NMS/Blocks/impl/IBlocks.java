package dev.lone.wraith.NMS.Blocks.impl;

import org.bukkit.Material;

/**
 * Version-specific block lookups, reached through the static methods of Blocks. Blocks and chunks
 * leave the implementation as Object handles.
 */
public interface IBlocks
{
    Object getBlock(Material material);

    Object getChunkHandle(org.bukkit.block.Block block);

    Object getChunkHandle(org.bukkit.Chunk chunk);

    boolean isBlockAt(Object block, Object chunk, int x, int y, int z);
}
