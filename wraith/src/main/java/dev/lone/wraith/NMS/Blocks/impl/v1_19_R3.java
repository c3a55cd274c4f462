/*
 * Turns Bukkit materials and chunks into server-side Block and Chunk objects, typed as Object. The
 * Object overload of isBlockAt casts them back and delegates to the typed overload, which builds a
 * BlockPosition and compares by identity.
 */
package dev.lone.wraith.NMS.Blocks.impl;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.ChunkStatus;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R3.CraftChunk;
import org.bukkit.craftbukkit.v1_19_R3.util.CraftMagicNumbers;

public class v1_19_R3 implements IBlocks
{
    @Override
    public Object getBlockFromMaterial(Material material)
    {
        return CraftMagicNumbers.getBlock(material);
    }

    public boolean isBlockAt(Block block, Chunk chunk, int x, int y, int z)
    {
        // This uses == rather than equals, so a match needs the same Block instance that
        // CraftMagicNumbers.getBlock hands out.
        return chunk.a_(new BlockPosition(x, y, z)).b() == block;
    }

    @Override
    public Object getChunkHandle(org.bukkit.block.Block block)
    {
        // Both getChunkHandle overloads pass ChunkStatus.o to getHandle, so a block and its own
        // chunk go through the same call.
        return ((CraftChunk) block.getChunk()).getHandle(ChunkStatus.o);
    }

    @Override
    public Object getChunkHandle(org.bukkit.Chunk chunk)
    {
        return ((CraftChunk) chunk).getHandle(ChunkStatus.o);
    }

    @Override
    public boolean isBlockAt(Object blockObject, Object chunkObject, int x, int y, int z)
    {
        // The casts throw ClassCastException if the caller passes anything other than the server
        // Block and Chunk types.
        return this.isBlockAt(((Block) blockObject), ((Chunk) chunkObject), x, y, z);
    }
}
