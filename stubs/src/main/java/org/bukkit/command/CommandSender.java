// Stand-in for the Bukkit API's org.bukkit.command.CommandSender (with the Permissible and ServerOperator members):
// whoever sends a command, receives messages and holds permissions.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    void sendMessage(String... messages);

    Server getServer();

    String getName();

    boolean isPermissionSet(String name);

    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);

    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
