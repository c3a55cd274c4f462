/*
 * Passes plugin messages on the brand and FML handshake channels into the sender's
 * PlayerClientCheck. Brand payloads are decoded as comma-separated names, and the mod rules are
 * checked at once. FML payloads whose first byte is 2 are parsed into name and version pairs.
 * After either kind of message, the channel is recorded and a check is scheduled.
 */
package dev.lone.wraith.main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.jetbrains.annotations.NotNull;

public class BrandMessageListener implements PluginMessageListener
{
    private final ClientBlocker owner;

    public BrandMessageListener(ClientBlocker owner)
    {
        this.owner = owner;
        // Both keys are read from the owner, so its brandChannel and fmlChannel must already exist
        // when this listener is built.
        PluginChannels.registerIncomingChannel(owner.brandChannel.getChannelKey(), this);
        PluginChannels.registerIncomingChannel(owner.fmlChannel.getChannelKey(), this);
    }

    @Override
    public void onPluginMessageReceived(@NotNull String channel, @NotNull Player player, byte[] message)
    {
        PlayerClientCheck clientCheck = PlayerClientCheck.getOrCreate(player);
        if (owner.brandChannel.matches(channel))
        {
            if (owner.debugLog)
                Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Brand: " + ChatColor.GOLD + owner.decodeCsv(message));
            clientCheck.addBrands(owner.decodeCsv(message));
            clientCheck.checkModRules();
        }
        else if (owner.fmlChannel.matches(channel))
        {
            if (message.length > 2 && message[0] == 2)
                for (String pair : ClientBlocker.parseChannelIds(message))
                {
                    // Each entry has the form name:version. The text before the colon becomes the
                    // first value and the text after it the second.
                    clientCheck.addMod(new StringPair(pair.split(":")[0], pair.split(":")[1]));
                }
        }
        clientCheck.addChannel(channel);
        clientCheck.scheduleCheck();
    }

}
