// Stand-in for the Bukkit API's org.bukkit.plugin.messaging.PluginMessageRecipient: something plugin messages can be sent to.
package org.bukkit.plugin.messaging;

import java.util.Set;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {
    void sendPluginMessage(Plugin source, String channel, byte[] message);

    Set<String> getListeningPluginChannels();
}
