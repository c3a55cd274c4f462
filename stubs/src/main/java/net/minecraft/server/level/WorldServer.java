// Stand-in for the server's net.minecraft.server.level.WorldServer (1.19 R1 names): the world view
// that CraftWorld.getHandle() gives. a(RayTrace) is a block ray trace: it walks the blocks the ray
// crosses, in order, and stops at the first shape the options let stop it (a full cube for blocks,
// the fluid's height for fluids); a miss ends at the ray's end.
package net.minecraft.server.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.util.MathHelper;
import net.minecraft.world.level.RayTrace;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.phys.MovingObjectPositionBlock;
import net.minecraft.world.phys.Vec3D;

public class WorldServer extends World
{
    public WorldServer(org.bukkit.World world)
    {
        super(world);
    }

    public MovingObjectPositionBlock a(RayTrace trace)
    {
        Vec3D from = trace.from;
        Vec3D to = trace.to;
        double dx = to.c - from.c, dy = to.d - from.d, dz = to.e - from.e;
        int x = MathHelper.b(from.c), y = MathHelper.b(from.d), z = MathHelper.b(from.e);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        // Ray parameter (0 at from, 1 at to) where the ray crosses the next block face on each axis.
        double nextX = boundary(from.c, x, dx), nextY = boundary(from.d, y, dy), nextZ = boundary(from.e, z, dz);
        while (true)
        {
            double t = clip(trace, x, y, z, dx, dy, dz);
            if (t >= 0)
                return new MovingObjectPositionBlock(new Vec3D(from.c + dx * t, from.d + dy * t, from.e + dz * t), false);
            if (nextX > 1 && nextY > 1 && nextZ > 1)
                return new MovingObjectPositionBlock(to, true);
            if (nextX <= nextY && nextX <= nextZ)
            {
                x += stepX;
                nextX += 1 / Math.abs(dx);
            }
            else if (nextY <= nextZ)
            {
                y += stepY;
                nextY += 1 / Math.abs(dy);
            }
            else
            {
                z += stepZ;
                nextZ += 1 / Math.abs(dz);
            }
        }
    }

    private static double boundary(double start, int block, double delta)
    {
        if (delta > 0) return (block + 1 - start) / delta;
        if (delta < 0) return (start - block) / -delta;
        return Double.POSITIVE_INFINITY;
    }

    /** Ray parameter in [0, 1] where the ray enters a stopping shape of block (x, y, z), or -1. */
    private double clip(RayTrace trace, int x, int y, int z, double dx, double dy, double dz)
    {
        BlockPosition pos = new BlockPosition(x, y, z);
        IBlockData state = a_(pos);
        double best = -1;
        boolean blockStops = trace.block == RayTrace.BlockCollisionOption.a ? state.collides() : state.hasOutline();
        if (blockStops)
            best = enter(trace.from, dx, dy, dz, x, y, z, x + 1, y + 1, z + 1);
        if (trace.fluid != RayTrace.FluidCollisionOption.a && !state.fluid().isEmpty())
        {
            double t = enter(trace.from, dx, dy, dz, x, y, z, x + 1, y + state.fluid().a(this, pos), z + 1);
            if (t >= 0 && (best < 0 || t < best)) best = t;
        }
        return best;
    }

    /** Slab test: the ray parameter in [0, 1] where the ray enters the box (0 if it starts inside), or -1. */
    private static double enter(Vec3D from, double dx, double dy, double dz,
                                double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
    {
        double[] range = {0, 1};
        if (!slab(from.c, dx, minX, maxX, range) || !slab(from.d, dy, minY, maxY, range) || !slab(from.e, dz, minZ, maxZ, range))
            return -1;
        return range[0];
    }

    private static boolean slab(double start, double delta, double min, double max, double[] range)
    {
        if (delta == 0) return start >= min && start <= max;
        double t1 = (min - start) / delta, t2 = (max - start) / delta;
        range[0] = Math.max(range[0], Math.min(t1, t2));
        range[1] = Math.min(range[1], Math.max(t1, t2));
        return range[0] <= range[1];
    }
}
