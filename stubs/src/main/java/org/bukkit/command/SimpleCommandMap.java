// Stand-in for the Bukkit API's org.bukkit.command.SimpleCommandMap: commands by label (and "prefix:label"), dispatch
// of a command line and completion.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();
    private final Server server;

    public SimpleCommandMap(Server server) {
        // Bukkit's constructor also registers its built-in server commands; this stub starts with
        // an empty command table.
        this.server = server;
    }

    @Override
    public void registerAll(String fallbackPrefix, List<Command> commands) {
        // Bukkit ignores a null command list, while here a null list throws NullPointerException.
        for (Command c : commands)
            register(fallbackPrefix, c);
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
        String lowerLabel = label.toLowerCase(Locale.ROOT).trim();
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = register(lowerLabel, command, false, prefix);
        List<String> aliases = command.getAliases();
        aliases.removeIf(alias -> !register(alias, command, true, prefix));
        if (!registered)
            command.setLabel(prefix + ":" + lowerLabel);
        command.register(this);
        return registered;
    }

    private synchronized boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        knownCommands.put(fallbackPrefix + ":" + label, command);
        // In Bukkit this early return also applies to its own built-in commands, which then keep
        // only the prefixed key when the plain label is taken; here only aliases step aside this
        // way.
        if (isAlias && knownCommands.containsKey(label))
            return false;
        Command conflict = knownCommands.get(label);
        if (conflict != null && conflict.getLabel().equals(label))
            return false;
        if (!isAlias)
            command.setLabel(label);
        knownCommands.put(label, command);
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = commandLine.split(" ");
        if (args.length == 0)
            return false;
        String sentCommandLabel = args[0].toLowerCase(Locale.ROOT);
        Command target = getCommand(sentCommandLabel);
        if (target == null)
            return false;
        try {
            target.execute(sender, sentCommandLabel, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    @Override
    public synchronized void clearCommands() {
        for (Command command : knownCommands.values())
            command.unregister(this);
        knownCommands.clear();
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        // Bukkit rejects a null sender or command line with IllegalArgumentException first; this
        // stub does not check them.
        int spaceIndex = cmdLine.indexOf(' ');
        if (spaceIndex == -1) {
            List<String> completions = new ArrayList<>();
            String prefix = sender instanceof org.bukkit.entity.Player ? "/" : "";
            for (Map.Entry<String, Command> entry : knownCommands.entrySet()) {
                String name = entry.getKey();
                if (name.startsWith(cmdLine.toLowerCase(Locale.ROOT)) && entry.getValue().testPermissionSilent(sender))
                    completions.add(prefix + name);
            }
            completions.sort(String.CASE_INSENSITIVE_ORDER);
            return completions;
        }
        Command target = getCommand(cmdLine.substring(0, spaceIndex));
        if (target == null || !target.testPermissionSilent(sender))
            return null;
        String[] args = cmdLine.substring(spaceIndex + 1).split(" ", -1);
        try {
            return target.tabComplete(sender, cmdLine.substring(0, spaceIndex), args);
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing tab-completer for '" + cmdLine + "' in " + target, ex);
        }
    }

    public Server getServer() {
        return server;
    }
}
