/*
 * Intercepts tab-complete requests from players through ProtocolLib and applies TabCommandFilter's
 * whitelist and blacklist. For a bare command name under the whitelist, it cancels the request and
 * sends back its own completion list. Under the blacklist it cancels requests for blacklisted
 * commands and answers nothing.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class TabCompletePacketListener extends PacketAdapter
{
    /**
     * Supplies the filter switches and the completion and blacklist checks this listener calls.
     */
    final TabCommandFilter owner;

    TabCompletePacketListener(TabCommandFilter owner, Plugin plugin, ListenerPriority listenerPriority, PacketType... packets)
    {
        super(plugin, listenerPriority, packets);
        this.owner = owner;
    }

    /**
     * Only command completions ("/...") are filtered. With the whitelist on, a command name is
     * answered with the whitelisted and fix-tab commands only; a blacklisted command gets no answer.
     */
    @Override
    public void onPacketReceiving(PacketEvent event)
    {
        String text = event.getPacket().getStrings().read(0);
        if (!text.startsWith("/")) return;

        Player player = event.getPlayer();
        // Only text with no space, which is a command name still being typed, gets the whitelist
        // reply. For example "/gamemode c" has a space and goes on to the blacklist check.
        if (owner.whitelistEnabled && !text.contains(" "))
        {
            event.setCancelled(true);
            PacketContainer reply = new PacketContainer(PacketType.Play.Server.TAB_COMPLETE);
            // When the request carries an int, it is copied into the reply's first int field so
            // the reply carries the same value.
            if (event.getPacket().getIntegers().size() > 0) reply.getIntegers().write(0, event.getPacket().getIntegers().read(0));
            reply.getStringArrays().write(0, owner.completeCommands(player, text));
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, reply);
        }
        else if (owner.blacklistEnabled && owner.isBlacklisted(text))
        {
            // Cancelling sends nothing back, so the client gets no completions for that command.
            event.setCancelled(true);
        }
    }
}
