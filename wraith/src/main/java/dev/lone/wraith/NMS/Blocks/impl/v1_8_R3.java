/*
 * Converts Bukkit materials and chunks into this server version's block and chunk objects and
 * checks which block occupies a position in a chunk. The Object-typed isBlockAt lets
 * version-neutral callers pass values from getBlock and getChunkHandle without naming these types.
 */
package dev.lone.wraith.NMS.Blocks.impl;

import net.minecraft.server.v1_8_R3.Block;
import net.minecraft.server.v1_8_R3.BlockPosition;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftChunk;
import org.bukkit.craftbukkit.v1_8_R3.util.CraftMagicNumbers;

public class v1_8_R3 implements IBlocks
{
    @Override
    public Object getBlock(Material material)
    {
        return CraftMagicNumbers.getBlock(material);
    }

    public boolean isBlockAt(Block block, net.minecraft.server.v1_8_R3.Chunk chunk, int x, int y, int z)
    {
        // Reference equality: the chunk's block at the position must be the same object as block.
        return chunk.getType(new BlockPosition(x, y, z)) == block;
    }

    @Override
    public Object getChunkHandle(org.bukkit.block.Block block)
    {
        return ((CraftChunk) block.getChunk()).getHandle();
    }

    @Override
    public Object getChunkHandle(org.bukkit.Chunk chunk)
    {
        return ((CraftChunk) chunk).getHandle();
    }

    @Override
    public boolean isBlockAt(Object block, Object chunk, int x, int y, int z)
    {
        return isBlockAt((net.minecraft.server.v1_8_R3.Block) block, (net.minecraft.server.v1_8_R3.Chunk) chunk, x, y, z);
    }
}
