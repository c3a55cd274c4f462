// Stand-in for the server's net.minecraft.world.phys.AxisAlignedBB (1.19 R1 names): a box; a, b, c
// are minX, minY, minZ and d, e, f are maxX, maxY, maxZ.
package net.minecraft.world.phys;

public class AxisAlignedBB
{
    public final double a;
    public final double b;
    public final double c;
    public final double d;
    public final double e;
    public final double f;

    public AxisAlignedBB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
    {
        this.a = minX;
        this.b = minY;
        this.c = minZ;
        this.d = maxX;
        this.e = maxY;
        this.f = maxZ;
    }

    /** Inflate: grows every side by x, y, z (negative values shrink it). */
    public AxisAlignedBB c(double x, double y, double z)
    {
        return new AxisAlignedBB(a - x, b - y, c - z, d + x, e + y, f + z);
    }
}
