// Stand-in for the server's net.minecraft.server.MinecraftServer: the one server; recentTps holds
// the ticks per second over the last 1, 5 and 15 minutes, which the stand-in server's tick loop
// keeps up to date.
package net.minecraft.server;

public class MinecraftServer
{
    private static final MinecraftServer SERVER = new MinecraftServer();

    public final double[] recentTps = {20, 20, 20};

    public static MinecraftServer getServer()
    {
        return SERVER;
    }
}
