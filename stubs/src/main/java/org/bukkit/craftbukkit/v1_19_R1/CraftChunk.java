// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.CraftChunk: a 16x16 column of a CraftWorld (always loaded).
package org.bukkit.craftbukkit.v1_19_R1;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntity;
import org.bukkit.entity.Entity;

/**
 * Entities are found by scanning every world entity's block position, not the chunk's entity
 * storage as in CraftBukkit.
 */
public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x, z;

    public CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public net.minecraft.world.level.chunk.Chunk getHandle() {
        return new net.minecraft.world.level.chunk.Chunk(this);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    public CraftWorld getCraftWorld() {
        return world;
    }

    @Override
    public Block getBlock(int x, int y, int z) {
        // Out-of-range coordinates wrap through the mask; CraftBukkit rejects them.
        return world.getBlockAt((this.x << 4) | (x & 15), y, (this.z << 4) | (z & 15));
    }

    @Override
    public Entity[] getEntities() {
        List<Entity> list = new ArrayList<>();
        for (CraftEntity e : world.getCraftEntities())
            if (e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                list.add(e);
        return list.toArray(new Entity[0]);
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean load() {
        return true;
    }

    @Override
    public boolean unload() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftChunk && ((CraftChunk) o).world.equals(world) && ((CraftChunk) o).x == x && ((CraftChunk) o).z == z;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * world.hashCode() + x) + z;
    }

    @Override
    public String toString() {
        return "CraftChunk{x=" + x + "z=" + z + '}';
    }
}
