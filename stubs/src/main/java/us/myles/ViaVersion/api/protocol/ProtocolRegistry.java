// Stand-in for the legacy ViaVersion API's us.myles.ViaVersion.api.protocol.ProtocolRegistry: the registered
// translation protocols (here the 1.12.2 -> 1.13 one), looked up by class.
package us.myles.ViaVersion.api.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import us.myles.ViaVersion.protocols.protocol1_13to1_12_2.Protocol1_13To1_12_2;

public class ProtocolRegistry
{
    private static final Map<Class<? extends Protocol>, Protocol> protocols = new ConcurrentHashMap<>();

    static
    {
        registerProtocol(new Protocol1_13To1_12_2());
    }

    public static void registerProtocol(Protocol protocol)
    {
        protocols.put(protocol.getClass(), protocol);
    }

    /** The registered instance of that protocol class, or null. */
    public static <T extends Protocol> T getProtocol(Class<T> protocolClass)
    {
        return protocolClass.cast(protocols.get(protocolClass));
    }
}
