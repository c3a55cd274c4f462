// Stand-in for the server's net.minecraft.world.phys.Vec3D (1.19 R1 names): a point; c, d, e are
// x, y, z.
package net.minecraft.world.phys;

public class Vec3D
{
    public final double c;
    public final double d;
    public final double e;

    public Vec3D(double x, double y, double z)
    {
        this.c = x;
        this.d = y;
        this.e = z;
    }
}
