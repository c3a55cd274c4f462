// Stand-in for the Bukkit API's org.bukkit.command.PluginCommandYamlParser: builds a plugin's commands from the
// "commands" section of its plugin.yml (description, usage, aliases, permission, permission-message).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> pluginCmds = new ArrayList<>();
        Map<String, Map<String, Object>> map = plugin.getDescription().getCommands();
        if (map == null)
            return pluginCmds;
        for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
            if (entry.getKey().contains(":")) {
                plugin.getServer().getLogger().severe("Could not load command " + entry.getKey() + " for plugin " + plugin.getName() + ": Illegal Characters");
                continue;
            }
            Command newCmd = new PluginCommand(entry.getKey(), plugin);
            // A null property map is read as empty here, so the command keeps its default
            // description, usage, aliases and permission; Bukkit's parser reads each property
            // straight from the entry's map and would throw NullPointerException on it.
            Map<String, Object> props = entry.getValue() == null ? Map.of() : entry.getValue();
            Object description = props.get("description");
            Object usage = props.get("usage");
            Object aliases = props.get("aliases");
            Object permission = props.get("permission");
            Object permissionMessage = props.get("permission-message");
            if (description != null)
                newCmd.setDescription(description.toString());
            if (usage != null)
                newCmd.setUsage(usage.toString());
            if (aliases != null) {
                // As in Bukkit, each list alias that contains a colon is logged and skipped, but a
                // single non-list alias with a colon is dropped silently here, where Bukkit also
                // logs it as illegal.
                List<String> aliasList = new ArrayList<>();
                if (aliases instanceof List)
                    for (Object o : (List<?>) aliases) {
                        if (o.toString().contains(":")) {
                            plugin.getServer().getLogger().severe("Could not load alias " + o + " for plugin " + plugin.getName() + ": Illegal Characters");
                            continue;
                        }
                        aliasList.add(o.toString());
                    }
                else if (!aliases.toString().contains(":"))
                    aliasList.add(aliases.toString());
                newCmd.setAliases(aliasList);
            }
            if (permission != null)
                newCmd.setPermission(permission.toString());
            if (permissionMessage != null)
                newCmd.setPermissionMessage(permissionMessage.toString());
            pluginCmds.add(newCmd);
        }
        return pluginCmds;
    }
}
