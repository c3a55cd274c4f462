// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.block.CraftBlockState: a block's state captured at one
// moment; update() writes it back.
package org.bukkit.craftbukkit.v1_19_R1.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_19_R1.block.data.CraftBlockData;

public class CraftBlockState implements BlockState {
    private final Block block;
    private CraftBlockData data;

    public CraftBlockState(Block block) {
        this.block = block;
        this.data = (CraftBlockData) block.getBlockData();
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Material getType() {
        return data.getMaterial();
    }

    @Override
    public BlockData getBlockData() {
        return data.clone();
    }

    @Override
    public void setType(Material type) {
        if (type != data.getMaterial())
            data = CraftBlockData.newData(type, 0);
    }

    @Override
    public World getWorld() {
        return block.getWorld();
    }

    @Override
    public int getX() {
        return block.getX();
    }

    @Override
    public int getY() {
        return block.getY();
    }

    @Override
    public int getZ() {
        return block.getZ();
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }

    @Override
    public boolean update() {
        return update(false);
    }

    @Override
    public boolean update(boolean force) {
        if (!force && block.getType() != data.getMaterial())
            return false;
        block.setBlockData(data);
        return true;
    }
}
