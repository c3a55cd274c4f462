// Stand-in for the Bukkit API's org.bukkit.command.ConsoleCommandSender: the server console as a command sender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
