// Stand-in for ViaVersion's com.viaversion.viaversion.api.ViaManager: ViaVersion's managers; here only the
// protocol manager.
package com.viaversion.viaversion.api;

import com.viaversion.viaversion.api.protocol.ProtocolManager;

public interface ViaManager
{
    ProtocolManager getProtocolManager();
}
