// Stand-in for the server's net.minecraft.world.level.RayTrace (1.19 R1 names): a ray from one point
// to another and which shapes stop it. BlockCollisionOption a = COLLIDER (blocks entities collide
// with), b = OUTLINE (any block but air and fluids); FluidCollisionOption a = NONE, b = SOURCE_ONLY,
// c = ANY (the stand-in world's fluids are all sources).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3D;

public class RayTrace
{
    public enum BlockCollisionOption
    {
        a, b
    }

    public enum FluidCollisionOption
    {
        a, b, c
    }

    public final Vec3D from;
    public final Vec3D to;
    public final BlockCollisionOption block;
    public final FluidCollisionOption fluid;

    public RayTrace(Vec3D from, Vec3D to, BlockCollisionOption block, FluidCollisionOption fluid, Entity entity)
    {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }
}
