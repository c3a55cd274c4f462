// Stand-in for ViaVersion's com.viaversion.viaversion.api.protocol.Protocol: one translation between two
// protocol versions.
package com.viaversion.viaversion.api.protocol;

public interface Protocol
{
}
