// Stand-in for ProtocolLib's com.comphenix.protocol.ProtocolLibrary: the entry point that hands out the one
// protocol manager of the server.
package com.comphenix.protocol;

public class ProtocolLibrary
{
    private static final ProtocolManager manager = new PacketFilterManager();

    public static ProtocolManager getProtocolManager()
    {
        return manager;
    }
}
