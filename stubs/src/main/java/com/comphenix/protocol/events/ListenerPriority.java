// Stand-in for ProtocolLib's com.comphenix.protocol.events.ListenerPriority: the order packet listeners run in,
// LOWEST first and MONITOR last.
package com.comphenix.protocol.events;

public enum ListenerPriority
{
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
