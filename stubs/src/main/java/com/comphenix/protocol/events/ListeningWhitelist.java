// Stand-in for ProtocolLib's com.comphenix.protocol.events.ListeningWhitelist: the packet types one side of a
// listener wants, at which priority and with which options.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds only a priority, types and options, without the library's other settings such as the game
 * phase.
 */
public class ListeningWhitelist
{
    private final ListenerPriority priority;
    private final Set<PacketType> types;
    private final Set<ListenerOptions> options;

    ListeningWhitelist(ListenerPriority priority, Set<PacketType> types, Set<ListenerOptions> options)
    {
        this.priority = priority;
        this.types = Collections.unmodifiableSet(new LinkedHashSet<>(types));
        this.options = options.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(options));
    }

    public ListenerPriority getPriority()
    {
        return priority;
    }

    public Set<PacketType> getTypes()
    {
        return types;
    }

    public Set<ListenerOptions> getOptions()
    {
        return options;
    }
}
