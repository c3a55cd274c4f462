// Stand-in for the Bukkit API's org.bukkit.plugin.messaging.PluginMessageListener: receives a client's plugin messages.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
