// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.block.CraftBlock: a block position of a CraftWorld; reads
// and writes the world's block states.
package org.bukkit.craftbukkit.v1_19_R1.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.block.data.CraftBlockData;
import org.bukkit.util.BoundingBox;

public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x, y, z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.getBlockState(x, y, z).getMaterial();
    }

    @Override
    public void setType(Material type) {
        setType(type, true);
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        // applyPhysics is ignored in this stub, unlike CraftBukkit, which also runs physics
        // updates on neighbouring blocks when applyPhysics is true.
        world.setBlockState(x, y, z, CraftBlockData.newData(type, 0));
    }

    @Override
    public BlockData getBlockData() {
        return world.getBlockState(x, y, z).clone();
    }

    @Override
    public void setBlockData(BlockData data) {
        setBlockData(data, true);
    }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        // applyPhysics is ignored here, whereas CraftBukkit triggers physics updates for the
        // change when it is true.
        world.setBlockState(x, y, z, ((CraftBlockData) data).clone());
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    @Override
    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    @Override
    public BlockFace getFace(Block block) {
        for (BlockFace face : BlockFace.values())
            if (x + face.getModX() == block.getX() && y + face.getModY() == block.getY() && z + face.getModZ() == block.getZ())
                return face;
        return null;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Location getLocation(Location loc) {
        if (loc != null) {
            loc.setWorld(world);
            loc.setX(x);
            loc.setY(y);
            loc.setZ(z);
            loc.setYaw(0);
            loc.setPitch(0);
        }
        return loc;
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(this);
    }

    @Override
    public boolean isEmpty() {
        return getType().isAir();
    }

    @Override
    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.LAVA;
    }

    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    /** The block's collision box (an empty box at the block's corner when it does not block movement). */
    @Override
    public BoundingBox getBoundingBox() {
        double height = world.getBlockState(x, y, z).getCollisionHeight();
        return new BoundingBox(x, y, z, height == 0 ? x : x + 1, y + height, height == 0 ? z : z + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CraftBlock))
            return false;
        CraftBlock other = (CraftBlock) o;
        return x == other.x && y == other.y && z == other.z && world.equals(other.world);
    }

    @Override
    public int hashCode() {
        return ((y << 24) ^ x ^ (z << 12)) ^ world.hashCode();
    }

    @Override
    public String toString() {
        return "CraftBlock{pos=BlockPosition{x=" + x + ", y=" + y + ", z=" + z + "},type=" + getType() + ",data=" + world.getBlockState(x, y, z) + "}";
    }
}
