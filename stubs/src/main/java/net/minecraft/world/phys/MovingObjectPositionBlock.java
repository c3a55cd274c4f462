// Stand-in for the server's net.minecraft.world.phys.MovingObjectPositionBlock: the result of a
// block ray trace, a hit on a block or a miss (then the location is the ray's end).
package net.minecraft.world.phys;

public class MovingObjectPositionBlock extends MovingObjectPosition
{
    private final boolean miss;

    public MovingObjectPositionBlock(Vec3D location, boolean miss)
    {
        super(location);
        this.miss = miss;
    }

    @Override
    public EnumMovingObjectType c()
    {
        return miss ? EnumMovingObjectType.a : EnumMovingObjectType.b;
    }
}
