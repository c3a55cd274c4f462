// Stand-in for the Bukkit API's org.bukkit.plugin.messaging.StandardMessenger: the channel registry and the delivery
// of incoming plugin messages to the listeners of their channel.
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {
    private final Map<String, Set<PluginMessageListenerRegistration>> incomingByChannel = new LinkedHashMap<>();
    private final Map<Plugin, Set<String>> outgoingByPlugin = new LinkedHashMap<>();

    @Override
    public boolean isReservedChannel(String channel) {
        channel = validateAndCorrectChannel(channel);
        return channel.contains("minecraft") && !channel.equals("minecraft:brand");
    }

    @Override
    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        if (plugin == null)
            throw new IllegalArgumentException("Plugin cannot be null");
        channel = validateAndCorrectChannel(channel);
        if (isReservedChannel(channel))
            throw new ReservedChannelException(channel);
        outgoingByPlugin.computeIfAbsent(plugin, p -> new LinkedHashSet<>()).add(channel);
    }

    @Override
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
        channel = validateAndCorrectChannel(channel);
        Set<String> channels = outgoingByPlugin.get(plugin);
        if (channels != null)
            channels.remove(channel);
    }

    @Override
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoingByPlugin.remove(plugin);
    }

    @Override
    public synchronized PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        if (plugin == null)
            throw new IllegalArgumentException("Plugin cannot be null");
        if (listener == null)
            throw new IllegalArgumentException("Listener cannot be null");
        channel = validateAndCorrectChannel(channel);
        if (isReservedChannel(channel))
            throw new ReservedChannelException(channel);
        PluginMessageListenerRegistration result = new PluginMessageListenerRegistration(this, plugin, channel, listener);
        Set<PluginMessageListenerRegistration> set = incomingByChannel.computeIfAbsent(channel, c -> new LinkedHashSet<>());
        for (PluginMessageListenerRegistration r : set)
            if (r.getPlugin() == plugin && r.getListener() == listener)
                throw new IllegalArgumentException("This registration already exists");
        set.add(result);
        return result;
    }

    @Override
    public synchronized void unregisterIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        channel = validateAndCorrectChannel(channel);
        Set<PluginMessageListenerRegistration> set = incomingByChannel.get(channel);
        if (set != null)
            set.removeIf(r -> r.getPlugin() == plugin && r.getListener() == listener);
    }

    @Override
    public synchronized void unregisterIncomingPluginChannel(Plugin plugin, String channel) {
        channel = validateAndCorrectChannel(channel);
        Set<PluginMessageListenerRegistration> set = incomingByChannel.get(channel);
        if (set != null)
            set.removeIf(r -> r.getPlugin() == plugin);
    }

    @Override
    public synchronized void unregisterIncomingPluginChannel(Plugin plugin) {
        for (Set<PluginMessageListenerRegistration> set : incomingByChannel.values())
            set.removeIf(r -> r.getPlugin() == plugin);
    }

    /**
     * This getter and the other channel getters return new mutable sets, whereas Bukkit returns
     * immutable copies.
     */
    @Override
    public synchronized Set<String> getOutgoingChannels() {
        Set<String> all = new LinkedHashSet<>();
        for (Set<String> channels : outgoingByPlugin.values())
            all.addAll(channels);
        return all;
    }

    @Override
    public synchronized Set<String> getOutgoingChannels(Plugin plugin) {
        return new LinkedHashSet<>(outgoingByPlugin.getOrDefault(plugin, new HashSet<>()));
    }

    @Override
    public synchronized Set<String> getIncomingChannels() {
        Set<String> all = new LinkedHashSet<>();
        incomingByChannel.forEach((c, set) -> {
            if (!set.isEmpty())
                all.add(c);
        });
        return all;
    }

    @Override
    public synchronized Set<String> getIncomingChannels(Plugin plugin) {
        Set<String> all = new LinkedHashSet<>();
        incomingByChannel.forEach((c, set) -> {
            for (PluginMessageListenerRegistration r : set)
                if (r.getPlugin() == plugin)
                    all.add(c);
        });
        return all;
    }

    @Override
    public synchronized boolean isRegistrationValid(PluginMessageListenerRegistration registration) {
        Set<PluginMessageListenerRegistration> set = incomingByChannel.get(registration.getChannel());
        return set != null && set.contains(registration);
    }

    @Override
    public synchronized boolean isIncomingChannelRegistered(Plugin plugin, String channel) {
        channel = validateAndCorrectChannel(channel);
        Set<PluginMessageListenerRegistration> set = incomingByChannel.get(channel);
        if (set != null)
            for (PluginMessageListenerRegistration r : set)
                if (r.getPlugin() == plugin)
                    return true;
        return false;
    }

    @Override
    public synchronized boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        channel = validateAndCorrectChannel(channel);
        Set<String> channels = outgoingByPlugin.get(plugin);
        return channels != null && channels.contains(channel);
    }

    @Override
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        channel = validateAndCorrectChannel(channel);
        List<PluginMessageListenerRegistration> registrations;
        synchronized (this) {
            registrations = new ArrayList<>(incomingByChannel.getOrDefault(channel, new HashSet<>()));
        }
        for (PluginMessageListenerRegistration registration : registrations) {
            try {
                registration.getListener().onPluginMessageReceived(channel, source, message);
            } catch (Throwable t) {
                registration.getPlugin().getLogger().log(Level.WARNING, "Could not pass incoming plugin message to " + registration.getPlugin(), t);
            }
        }
    }

    /** Checks a channel name (namespaced, lowercase, at most 64 characters); "BungeeCord" is the legacy name of bungeecord:main. */
    public static String validateAndCorrectChannel(String channel) {
        if (channel == null)
            throw new IllegalArgumentException("Channel cannot be null");
        if (channel.equals("BungeeCord"))
            return "bungeecord:main";
        if (channel.length() > MAX_CHANNEL_SIZE)
            throw new ChannelNameTooLongException(channel);
        if (channel.indexOf(':') == -1)
            throw new IllegalArgumentException("Channel must contain : separator (attempted to use " + channel + ")");
        if (!channel.toLowerCase(Locale.ROOT).equals(channel))
            throw new IllegalArgumentException("Channel must be entirely lowercase (attempted to use " + channel + ")");
        return channel;
    }

    public static void validatePluginMessage(Messenger messenger, Plugin source, String channel, byte[] message) {
        if (messenger == null)
            throw new IllegalArgumentException("Messenger cannot be null");
        if (source == null)
            throw new IllegalArgumentException("Plugin source cannot be null");
        if (!source.isEnabled())
            throw new IllegalArgumentException("Plugin must be enabled to send messages");
        if (message == null)
            throw new IllegalArgumentException("Message cannot be null");
        if (!messenger.isOutgoingChannelRegistered(source, channel))
            throw new ChannelNotRegisteredException(channel);
        if (message.length > MAX_MESSAGE_SIZE)
            throw new MessageTooLargeException(message);
    }
}
