/*
 * Controls which commands players are offered on tab completion and which count as blacklisted,
 * using whitelist, blacklist and fix-tab lists read from config. The constructor loads only the
 * lists whose feature is enabled. It registers each fix-tab command into the server command map
 * under an empty prefix. It then attaches a ProtocolLib listener for client tab-complete packets,
 * which is given this instance to call back into. unregister detaches that listener.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketListener;
import com.google.common.collect.Lists;

import dev.lone.wraith.Main;

import java.lang.reflect.Field;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class TabCommandFilter implements Listener
{
    private List<String> blacklist;
    private List<String> whitelist;
    private List<String> fixTabCommands;
    /**
     * These flags are read once when the object is built; a config change only takes effect in a
     * new instance.
     */
    boolean whitelistEnabled = Main.config.getBoolean("hide-plugins.settings.whitelist.enabled");
    boolean blacklistEnabled = Main.config.getBoolean("hide-plugins.settings.blacklist.enabled");
    private boolean fixTabEnabled = Main.config.getBoolean("hide-plugins.settings.chestcommands.fix-tab-commands.enabled");
    private PacketListener packetListener;
    
    public TabCommandFilter()
    {
        if (whitelistEnabled)
        {
            whitelist = Main.config.getConfig().getStringList("hide-plugins.settings.whitelist.commands");
        }
            
        if (blacklistEnabled)
        {
            blacklist = Main.config.getConfig().getStringList("hide-plugins.settings.blacklist.commands");
        }
            
        if (fixTabEnabled)
        {
            fixTabCommands = Main.config.getConfig().getStringList("hide-plugins.settings.chestcommands.fix-tab-commands.commands");
        }
        
        try {
            // The server's command map is reached by reflection on its commandMap field; if the
            // field is missing or inaccessible the trace is printed and the packet listener is
            // still registered below.
            Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            CommandMap commandMap = (CommandMap) commandMapField.get(Bukkit.getServer());
            if (fixTabEnabled)
            {
                for (String cmd : fixTabCommands)
                {
                    commandMap.register("", new HiddenCommand(cmd));
                }
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        
        packetListener = new TabCompletePacketListener(this, Main.instance, ListenerPriority.NORMAL, PacketType.Play.Client.TAB_COMPLETE);
        ProtocolLibrary.getProtocolManager().addPacketListener(packetListener);
    }
    
    public void unregister()
    {
        ProtocolLibrary.getProtocolManager().removePacketListener(packetListener);
    }
    
    public String[] completeCommands(Player player, String message)
    {
        // Every slash is removed, not only the leading one, and the remaining text, arguments
        // included, is compared against each entry.
        String plainMessage = message.replace("/", "");
        List<String> commands = Lists.newArrayList();
        if (whitelistEnabled)
        {
            for (String cmd : whitelist)
            {
                // A trailing "^" means the command is only suggested on an exact match
                boolean exactMatchOnly = cmd.endsWith("^");
                // For example, typing /sp offers /spawn for an entry spawn, while an entry spawn^
                // is offered only when the text is exactly spawn.
                if (exactMatchOnly)
                {
                    if (cmd.replace("^", "").equals(plainMessage))
                    {
                        commands.add("/" + plainMessage);
                    }
                }else if (cmd.startsWith(plainMessage)) commands.add("/" + cmd);
            }
        }

        // Fix-tab matches are appended after whitelist matches without removing duplicates, so a
        // command in both lists is suggested twice.
        if (fixTabEnabled)
        {
            for (String cmd : fixTabCommands)
            {
                if (cmd.startsWith(plainMessage))
                {
                    commands.add("/" + cmd);
                }
            }
        }

        return commands.toArray(new String[commands.size()]);
    }
    
    public boolean isBlacklisted(String msg)
    {
       // Only the first word, after slashes are removed, is compared, and any ^ is stripped from
       // entries, so /pl list and the entry pl^ both reduce to pl and match.
       String command = msg.replace("/", "").split(" ")[0];
       for (String entry : blacklist)
       {
           if (command.equals(entry.replace("^", "")))
           {
               return true;
           }
       }
       return false;
    }
}
