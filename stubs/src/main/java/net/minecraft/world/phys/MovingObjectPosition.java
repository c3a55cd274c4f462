// Stand-in for the server's net.minecraft.world.phys.MovingObjectPosition (1.19 R1 names): a ray
// trace result; c() is its type (a = MISS, b = BLOCK), e() the point where the ray stopped.
package net.minecraft.world.phys;

public abstract class MovingObjectPosition
{
    public enum EnumMovingObjectType
    {
        a, // MISS
        b  // BLOCK
    }

    protected final Vec3D location;

    protected MovingObjectPosition(Vec3D location)
    {
        this.location = location;
    }

    public abstract EnumMovingObjectType c();

    public Vec3D e()
    {
        return location;
    }
}
