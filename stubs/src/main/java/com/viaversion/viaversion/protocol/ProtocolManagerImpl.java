// Stand-in for ViaVersion's com.viaversion.viaversion.protocol.ProtocolManagerImpl: holds the protocols
// ViaVersion registers at start (here the 1.12.2 -> 1.13 one).
package com.viaversion.viaversion.protocol;

import com.viaversion.viaversion.api.protocol.Protocol;
import com.viaversion.viaversion.api.protocol.ProtocolManager;
import com.viaversion.viaversion.protocols.protocol1_13to1_12_2.Protocol1_13To1_12_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolManagerImpl implements ProtocolManager
{
    private final Map<Class<? extends Protocol>, Protocol> protocols = new ConcurrentHashMap<>();

    public ProtocolManagerImpl()
    {
        registerProtocol(new Protocol1_13To1_12_2());
    }

    /**
     * Keyed only by the protocol's runtime class, with no version arguments, unlike ViaVersion's
     * registerProtocol, which also takes the versions a protocol translates between.
     */
    public void registerProtocol(Protocol protocol)
    {
        protocols.put(protocol.getClass(), protocol);
    }

    @Override
    public <T extends Protocol> T getProtocol(Class<T> protocolClass)
    {
        return protocolClass.cast(protocols.get(protocolClass));
    }
}
