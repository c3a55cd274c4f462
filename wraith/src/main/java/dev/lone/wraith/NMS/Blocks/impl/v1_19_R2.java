/*
 * Hands out server-side blocks and chunk handles as plain Object and tests which block occupies a
 * position. getBlockFromMaterial and getChunkHandle produce the values that the Object overload of
 * isBlockAt casts back and passes to the typed overload.
 */
package dev.lone.wraith.NMS.Blocks.impl;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.Chunk;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_19_R2.util.CraftMagicNumbers;

public class v1_19_R2 implements IBlocks
{
    @Override
    public Object getBlockFromMaterial(Material material)
    {
        return CraftMagicNumbers.getBlock(material);
    }

    public boolean isBlockAt(Block block, Chunk chunk, int x, int y, int z)
    {
        // The comparison is by identity (==). It holds only when the object from b() is the very
        // instance passed in, such as one returned by getBlockFromMaterial.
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
    public boolean isBlockAt(Object blockObject, Object chunkObject, int x, int y, int z)
    {
        // Arguments that are not the server Block and Chunk types throw ClassCastException here,
        // before any lookup.
        return this.isBlockAt(((Block) blockObject), ((Chunk) chunkObject), x, y, z);
    }
}
