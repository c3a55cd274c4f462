// Stand-in for the server's net.minecraft.world.level.chunk.Chunk (1.19 R1 names): a view over a
// Bukkit chunk; a_(pos) is the state of the block at pos (x and z taken within the chunk).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.craftbukkit.v1_19_R1.util.CraftMagicNumbers;

public class Chunk
{
    private final org.bukkit.Chunk chunk;

    public Chunk(org.bukkit.Chunk chunk)
    {
        this.chunk = chunk;
    }

    public IBlockData a_(BlockPosition pos)
    {
        return CraftMagicNumbers.getBlock(chunk.getBlock(pos.u() & 15, pos.v(), pos.w() & 15).getType()).state();
    }
}
