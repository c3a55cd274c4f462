// Stand-in for the server's net.minecraft.world.level.block.state.IBlockData (1.19 R1 names): a
// block state; h() is air, d() the material, b() the block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Material;

public class IBlockData
{
    private final Block block;
    private final org.bukkit.Material type;

    public IBlockData(Block block, org.bukkit.Material type)
    {
        this.block = block;
        this.type = type;
    }

    public boolean h()
    {
        return type.isAir();
    }

    public Material d()
    {
        return Material.of(type);
    }

    public Block b()
    {
        return block;
    }

    /** The fluid in this block. */
    public Fluid fluid()
    {
        return Fluid.of(type);
    }

    /** Whether entities collide with this block (its shape is taken as the full cube). */
    public boolean collides()
    {
        return type.isSolid();
    }

    /** Whether the block has an outline: anything but air and fluids. */
    public boolean hasOutline()
    {
        return !h() && fluid().isEmpty();
    }
}
