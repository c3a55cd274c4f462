/*
 * Thin wrappers over the Bukkit Messenger that register or check plugin channels under
 * Main.instance.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import org.bukkit.Bukkit;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class PluginChannels {
    /**
     * The listener argument is not used; the result only says whether this plugin has any incoming
     * registration for the channel.
     */
    public static boolean hasIncomingChannel(String channel, PluginMessageListener listener) {
        return Bukkit.getServer().getMessenger().isIncomingChannelRegistered(Main.instance, channel);
    }

    public static void registerIncomingChannel(String channel, PluginMessageListener listener) {
        Bukkit.getServer().getMessenger().registerIncomingPluginChannel(Main.instance, channel, listener);
    }

    public static void registerOutgoingChannel(String channel) {
        Bukkit.getServer().getMessenger().registerOutgoingPluginChannel(Main.instance, channel);
    }
}
