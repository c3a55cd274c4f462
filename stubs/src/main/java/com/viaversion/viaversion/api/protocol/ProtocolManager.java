// Stand-in for ViaVersion's com.viaversion.viaversion.api.protocol.ProtocolManager: the registered version
// translation protocols, looked up by class.
package com.viaversion.viaversion.api.protocol;

public interface ProtocolManager
{
    /** The registered instance of that protocol class, or null. */
    <T extends Protocol> T getProtocol(Class<T> protocolClass);
}
