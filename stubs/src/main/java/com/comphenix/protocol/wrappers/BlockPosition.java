// Stand-in for ProtocolLib's com.comphenix.protocol.wrappers.BlockPosition: the whole-number position of a block.
package com.comphenix.protocol.wrappers;

import org.bukkit.util.Vector;

/**
 * Lacks the library's equals and hashCode, so equal coordinates do not make equal positions.
 */
public class BlockPosition
{
    protected final int x;
    protected final int y;
    protected final int z;

    public BlockPosition(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getZ()
    {
        return z;
    }

    public Vector toVector()
    {
        return new Vector(x, y, z);
    }

    @Override
    public String toString()
    {
        return "BlockPosition [x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
