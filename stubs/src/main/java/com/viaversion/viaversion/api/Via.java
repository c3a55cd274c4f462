// Stand-in for ViaVersion's com.viaversion.viaversion.api.Via: the static way in to the running ViaVersion.
package com.viaversion.viaversion.api;

import com.viaversion.viaversion.api.protocol.ProtocolManager;
import com.viaversion.viaversion.protocol.ProtocolManagerImpl;

public class Via
{
    private static final ProtocolManager protocolManager = new ProtocolManagerImpl();
    private static final ViaManager manager = () -> protocolManager;

    public static ViaManager getManager()
    {
        return manager;
    }
}
