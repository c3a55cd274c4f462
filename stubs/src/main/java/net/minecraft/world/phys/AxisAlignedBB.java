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

    /** Expand towards: grows the box by x, y, z on the side each sign points to (a negative y lowers its bottom). */
    public AxisAlignedBB c(double x, double y, double z)
    {
        return new AxisAlignedBB(a + Math.min(x, 0), b + Math.min(y, 0), c + Math.min(z, 0),
                d + Math.max(x, 0), e + Math.max(y, 0), f + Math.max(z, 0));
    }
}
