// Stand-in for the legacy ViaVersion API's us.myles.ViaVersion.api.protocol.Protocol: one translation between
// two protocol versions.
package us.myles.ViaVersion.api.protocol;

public abstract class Protocol
{
}
