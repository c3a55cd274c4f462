// Stand-in for the server's net.minecraft.world.level.World (1.19 R1 names): a view over a Bukkit
// world. a(...) is hasChunksAt (the block range overlaps the world's height and every chunk of it
// is loaded), a_(pos) the block state and b_(pos) the fluid at pos.
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.material.Fluid;

import org.bukkit.craftbukkit.v1_19_R1.util.CraftMagicNumbers;

public class World
{
    protected final org.bukkit.World world;

    public World(org.bukkit.World world)
    {
        this.world = world;
    }

    public boolean a(int minX, int minY, int minZ, int maxX, int maxY, int maxZ)
    {
        if (maxY < world.getMinHeight() || minY >= world.getMaxHeight()) return false;
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++)
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++)
                if (!world.isChunkLoaded(cx, cz)) return false;
        return true;
    }

    public boolean a(BlockPosition from, BlockPosition to)
    {
        return a(from.u(), from.v(), from.w(), to.u(), to.v(), to.w());
    }

    public IBlockData a_(BlockPosition pos)
    {
        return CraftMagicNumbers.getBlock(world.getBlockAt(pos.u(), pos.v(), pos.w()).getType()).state();
    }

    public Fluid b_(BlockPosition pos)
    {
        return a_(pos).fluid();
    }
}
