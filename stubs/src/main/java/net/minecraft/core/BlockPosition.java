// Stand-in for the server's net.minecraft.core.BlockPosition (1.19 R1 names): a block position;
// u(), v(), w() read x, y, z.
package net.minecraft.core;

import net.minecraft.util.MathHelper;

public class BlockPosition
{
    protected int x;
    protected int y;
    protected int z;

    public BlockPosition(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block holding the point: each coordinate is floored. */
    public BlockPosition(double x, double y, double z)
    {
        this(MathHelper.b(x), MathHelper.b(y), MathHelper.b(z));
    }

    public int u()
    {
        return x;
    }

    public int v()
    {
        return y;
    }

    public int w()
    {
        return z;
    }

    /** A position that scans reuse: d(x, y, z) moves it. */
    public static class MutableBlockPosition extends BlockPosition
    {
        public MutableBlockPosition()
        {
            super(0, 0, 0);
        }

        public MutableBlockPosition d(int x, int y, int z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
