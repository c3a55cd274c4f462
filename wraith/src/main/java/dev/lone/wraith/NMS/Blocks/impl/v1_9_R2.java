/*
 * Gives this server version's block for a Bukkit material and the server chunk behind a Bukkit
 * chunk or block, and checks a chunk position for a given block. Callers that hold only Object
 * pass the results of getBlock and getChunkHandle to the Object overload, which casts them and
 * delegates.
 */
package dev.lone.wraith.NMS.Blocks.impl;

import net.minecraft.server.v1_9_R2.Block;
import net.minecraft.server.v1_9_R2.BlockPosition;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_9_R2.util.CraftMagicNumbers;

public class v1_9_R2 implements IBlocks
{
    @Override
    public Object getBlock(Material material)
    {
        return CraftMagicNumbers.getBlock(material);
    }

    public boolean isBlockAt(Block block, net.minecraft.server.v1_9_R2.Chunk chunk, int x, int y, int z)
    {
        // Compares blocks by reference, as v1_8_R3 does.
        return chunk.getBlockData(new BlockPosition(x, y, z)).getBlock() == block;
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
        // Arguments of another version's types fail these casts with ClassCastException.
        return isBlockAt((net.minecraft.server.v1_9_R2.Block) block, (net.minecraft.server.v1_9_R2.Chunk) chunk, x, y, z);
    }
}
