package dev.lone.wraith.main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * A command registered only so that the server knows its name for tab-complete. Running it does
 * nothing: the plugin that really handles the command answers it before it gets here.
 */
public class HiddenCommand extends Command
{
    public HiddenCommand(String name)
    {
        super(name);
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args)
    {
        return true;
    }
}
