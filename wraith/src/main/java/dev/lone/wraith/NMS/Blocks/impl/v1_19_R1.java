/*
 * Maps Bukkit materials, blocks and chunks to this server version's own block and chunk objects
 * and tests which block sits at a chunk position. getBlock and getChunkHandle produce the values
 * that the Object-typed isBlockAt casts back and hands to the typed overload, so both arguments
 * must come from this same class.
 */
package dev.lone.wraith.NMS.Blocks.impl;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.Block;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_19_R1.util.CraftMagicNumbers;

public class v1_19_R1 implements IBlocks
{
    @Override
    public Object getBlock(Material material)
    {
        return CraftMagicNumbers.getBlock(material);
    }

    public boolean isBlockAt(Block block, net.minecraft.world.level.chunk.Chunk chunk, int x, int y, int z)
    {
        // Matches only when the block read at x, y, z is the very object passed in.
        return chunk.a_(new BlockPosition(x, y, z)).b() == block;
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
        return isBlockAt((net.minecraft.world.level.block.Block) block, (net.minecraft.world.level.chunk.Chunk) chunk, x, y, z);
    }
}
