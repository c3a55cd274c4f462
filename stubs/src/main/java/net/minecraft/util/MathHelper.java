// Stand-in for the server's net.minecraft.util.MathHelper (1.19 R1 names): b = floor, e = ceil.
package net.minecraft.util;

public class MathHelper
{
    public static int b(double value)
    {
        return (int) Math.floor(value);
    }

    public static int e(double value)
    {
        return (int) Math.ceil(value);
    }
}
