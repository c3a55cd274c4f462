// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.command.CraftConsoleCommandSender: the console; what it
// is sent goes to the log (colour codes removed); it has every permission.
package org.bukkit.craftbukkit.v1_19_R1.command;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/**
 * Answers to commands run from the console by writing to the server's logger; the Spigot view
 * turns components into legacy text before it reaches the same logging path.
 */
public class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final Server server;

    public CraftConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        if (message != null)
            server.getLogger().info(ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages)
            sendMessage(message);
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isPermissionSet(String name) {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }

    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            CraftConsoleCommandSender.this.sendMessage(component.toLegacyText());
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            CraftConsoleCommandSender.this.sendMessage(BaseComponent.toLegacyText(components));
        }
    };

    @Override
    public Spigot spigot() {
        return spigot;
    }
}
