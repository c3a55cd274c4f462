// Stand-in for ProtocolLib's com.comphenix.protocol.events.PacketAdapter: the usual base of a packet listener.
// Its types are split by sender: client packet types go to the receiving side, server ones to the sending side.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener
{
    protected Plugin plugin;
    protected ListeningWhitelist receivingWhitelist;
    protected ListeningWhitelist sendingWhitelist;

    public PacketAdapter(AdapterParameteters params)
    {
        this(params.plugin, params.priority, params.types, params.options);
    }

    public PacketAdapter(Plugin plugin, ListenerPriority listenerPriority, PacketType... types)
    {
        this(plugin, listenerPriority, new LinkedHashSet<>(Arrays.asList(types)), EnumSet.noneOf(ListenerOptions.class));
    }

    private PacketAdapter(Plugin plugin, ListenerPriority priority, Set<PacketType> types, Set<ListenerOptions> options)
    {
        if (plugin == null)
            throw new IllegalArgumentException("plugin cannot be null");
        Set<PacketType> receiving = new LinkedHashSet<>();
        Set<PacketType> sending = new LinkedHashSet<>();
        for (PacketType type : types)
            (type.isClient() ? receiving : sending).add(type);
        this.plugin = plugin;
        this.receivingWhitelist = new ListeningWhitelist(priority, receiving, options);
        this.sendingWhitelist = new ListeningWhitelist(priority, sending, options);
    }

    public static AdapterParameteters params()
    {
        return new AdapterParameteters();
    }

    public static AdapterParameteters params(Plugin plugin, PacketType... packets)
    {
        return new AdapterParameteters().plugin(plugin).types(packets);
    }

    /**
     * An unoverridden callback does nothing here, whereas the library's PacketAdapter throws an
     * IllegalStateException asking for it to be overridden.
     */
    @Override
    public void onPacketSending(PacketEvent event)
    {
    }

    /**
     * Empty here too; the library's version throws an IllegalStateException when a received packet
     * reaches an adapter that did not override it.
     */
    @Override
    public void onPacketReceiving(PacketEvent event)
    {
    }

    @Override
    public ListeningWhitelist getSendingWhitelist()
    {
        return sendingWhitelist;
    }

    @Override
    public ListeningWhitelist getReceivingWhitelist()
    {
        return receivingWhitelist;
    }

    @Override
    public Plugin getPlugin()
    {
        return plugin;
    }

    /** Builder for the PacketAdapter(AdapterParameteters) constructor (the name's spelling is the library's). */
    public static class AdapterParameteters
    {
        private Plugin plugin;
        private ListenerPriority priority = ListenerPriority.NORMAL;
        private final Set<PacketType> types = new LinkedHashSet<>();
        private final Set<ListenerOptions> options = EnumSet.noneOf(ListenerOptions.class);

        public AdapterParameteters plugin(Plugin plugin)
        {
            this.plugin = plugin;
            return this;
        }

        public AdapterParameteters listenerPriority(ListenerPriority priority)
        {
            this.priority = priority;
            return this;
        }

        public AdapterParameteters optionAsync()
        {
            options.add(ListenerOptions.ASYNC);
            return this;
        }

        /** Replaces the packet types. */
        public AdapterParameteters types(PacketType... packets)
        {
            types.clear();
            types.addAll(Arrays.asList(packets));
            return this;
        }

        /** Adds the options to those already asked for (optionAsync() included). */
        public AdapterParameteters options(ListenerOptions... options)
        {
            this.options.addAll(Arrays.asList(options));
            return this;
        }
    }
}
