// Stand-in for ProtocolLib's com.comphenix.protocol.events.ListenerOptions: flags a packet listener asks for.
// The stand-in runs every listener on the calling thread, so they are only recorded.
package com.comphenix.protocol.events;

public enum ListenerOptions
{
    SKIP_PLUGIN_VERIFIER, ASYNC
}
