// Stand-in for the Bukkit API's org.bukkit.command.TabExecutor: an executor that also completes.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
