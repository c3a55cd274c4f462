// Stand-in for the server's net.minecraft.world.level.material.Fluid (1.19 R1 names): the fluid in
// a block (water, lava or none). a(TagKey) tests its tag; a(World, BlockPosition) is its height in
// the block: 1.0 under the same fluid, else 8/9 (every fluid block of the stand-in world is a
// source), 0 for none.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPosition;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.World;

public class Fluid
{
    private static final Fluid WATER = new Fluid("water");
    private static final Fluid LAVA = new Fluid("lava");
    private static final Fluid EMPTY = new Fluid("");

    private final String name;

    private Fluid(String name)
    {
        this.name = name;
    }

    /** The fluid of a Bukkit block type. */
    public static Fluid of(org.bukkit.Material type)
    {
        if (type == org.bukkit.Material.WATER) return WATER;
        if (type == org.bukkit.Material.LAVA) return LAVA;
        return EMPTY;
    }

    public boolean isEmpty()
    {
        return this == EMPTY;
    }

    public boolean a(TagKey<FluidType> tag)
    {
        return name.equals(tag.name());
    }

    public float a(World world, BlockPosition pos)
    {
        if (isEmpty()) return 0f;
        return world.b_(new BlockPosition(pos.u(), pos.v() + 1, pos.w())) == this ? 1.0f : 8 / 9f;
    }
}
