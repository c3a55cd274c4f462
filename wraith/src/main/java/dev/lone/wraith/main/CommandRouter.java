/*
 * Sends the plugin's command to handlers registered by subcommand text, and supplies tab
 * completions. Handlers live in one map keyed by lower-case text. The empty key handles the bare
 * command, and other keys are matched as prefixes of the joined arguments. The settings and reload
 * words are handled before the map is searched. Tab completion offers fixed word lists, a
 * different set in dev mode, and returns null to leave completion to Bukkit.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class CommandRouter implements CommandExecutor, TabCompleter
{
    /**
     * register stores keys in lower case, to match the lower-cased argument text they are compared
     * with.
     */
    private Map<String, BiConsumer<CommandSender, String[]>> commandHandlers = new HashMap<>();

    // Here I use "" for regulars commands.
    // And anything else for subcommands like "test fly"

    public CommandRouter(Plugin plugin, String command)
    {
        // With a null plugin no executor or completer is set, and the router only holds handlers.
        if (plugin != null)
        {
            plugin.getServer().getPluginCommand(command).setExecutor(this);
            plugin.getServer().getPluginCommand(command).setTabCompleter(this);
        }
    }

    public void register(String command, BiConsumer<CommandSender, String[]> handler)
    {
        // A later registration under the same text replaces the earlier handler.
        commandHandlers.put(command.toLowerCase(), handler);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        // The bare command runs the empty-key handler only when one is registered.
        if (args.length == 0 && commandHandlers.containsKey(""))
        {
            commandHandlers.get("").accept(sender, args);
            return true;
        }

        // settings and reload are checked before the registered handlers, so a handler registered
        // under either word is never reached. Without the permission, both end silently.
        if (args[0].equalsIgnoreCase("settings"))
        {
            if (sender.hasPermission("w.admin.settings"))
                if (sender instanceof Player)
                    new SettingsMenu().open(((Player) sender));
            return true;
        } else if (args[0].equalsIgnoreCase("reload"))
        {
            if (sender.hasPermission("w.admin.reload"))
            {
                Main.instance.reload();
                sender.sendMessage(ChatColor.GREEN + "Plugin reloaded.");
            }
            return true;
        }

        // Matching compares raw text, so a key also matches input that continues the same word:
        // "info" matches "infox". findAny on a HashMap stream does not fix which handler runs when
        // several keys match.
        String cmdKey = String.join(" ", args).toLowerCase();
        Optional<Map.Entry<String, BiConsumer<CommandSender, String[]>>> match = commandHandlers.entrySet().stream()
                .filter(entry -> !entry.getKey().equals(""))
                .filter(entry -> cmdKey.startsWith(entry.getKey())).findAny();

        if (match.isPresent())
        {
            // Drops as many leading words as the key has. Key "testclient" with args testclient
            // Steve gives rest [Steve].
            String[] rest = args.length == 0 ? new String[0] : Arrays.copyOfRange(args,
                    match.get().getKey().split(" ").length,
                    args.length);
            match.get().getValue().accept(sender, rest);
        } else
        {
            sender.sendMessage(Main.prefix + Main.language.getMessage("wrong-usage"));
        }
        return true;
    }

    /**
     * Case-sensitive: keeps only entries that start with the exact prefix, in list order.
     */
    List<String> filterByPrefix(String prefix, List<String> list)
    {
        List<String> result = new ArrayList<>();
        for (String s : list)
            if (s.startsWith(prefix))
                result.add(s);
        return result;
    }


    @Override
    public List onTabComplete(CommandSender sender, Command command, String alias, String[] args)
    {
        // For the first word, a fixed list filtered by what was typed is offered, and the dev-mode
        // list replaces the normal one.
        if (args.length == 1)
        {
            if (Main.devMode)
            {
                return filterByPrefix(args[0], Arrays.asList("network", "train", "rebuild", "reload", "test", "stop", "mob", "settings"));
            } else
            {
                return filterByPrefix(args[0], Arrays.asList("testclient", "killaurabot", "spectate", "unspectate", "info", "data", "ping", "settings", "reload"));
            }
        } else
        {
            if (Main.devMode)
            {
                if (args.length == 2)
                {
                    return filterByPrefix(args[1], Arrays.asList("killaura", "flight", "vehicle_flight", "jesus", "spider"));
                } else
                {
                    String cmdKey = String.join(" ", args).toLowerCase();
                    Optional<Map.Entry<String, BiConsumer<CommandSender, String[]>>> match = commandHandlers.entrySet().stream()
                            .filter(entry -> !entry.getKey().equals(""))
                            .filter(entry -> cmdKey.startsWith(entry.getKey())).findAny();

                    if (match.isPresent())
                    {
                        String[] rest = args.length == 0 ? new String[0] : Arrays.copyOfRange(args,
                                match.get().getKey().split(" ").length,
                                args.length);
                        if (rest.length == 0)//Make the TabCompleter goes back to use bukkit auto completion
                            return null;

                        // The third word lists the keys of the named hack's hackIndices. Other
                        // names, such as vehicle_flight and spider, fall through to the checks
                        // below.
                        if (rest[0].equalsIgnoreCase("killaura"))
                        {
                            return new ArrayList<>(Main.killAuraHack.hackIndices.keySet());
                        } else if (rest[0].equalsIgnoreCase("flight"))
                        {
                            return new ArrayList<>(Main.flightHack.hackIndices.keySet());
                        } else if (rest[0].equalsIgnoreCase("jesus"))
                        {
                            return new ArrayList<>(Main.jesusHack.hackIndices.keySet());
                        }
                    }
                }
            }

            // Reached outside dev mode, or when the dev branch returned nothing. data takes a
            // detection name and testclient a disablearistois flag; these lists are not filtered
            // by what was typed.
            if (args.length == 2 && args[0].equals("data"))
            {
                return Arrays.asList("killaura", "flight", "vehicle_flight", "jesus", "spider");
            } else if (args.length == 3 && args[0].equals("testclient"))
            {
                return Arrays.asList("disablearistois");
            }

        }
        // null lets Bukkit offer its default completions.
        return null;
    }


}
