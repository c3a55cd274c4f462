package dev.lone.wraith.main;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class PermissionUtil
{
    /**
     * The training tools (train, mob) are for operators: anyone else is told so, and true is returned.
     */
    public static boolean isDenied(CommandSender sender)
    {
        if (sender.isOp())
            return false;
        sender.sendMessage(ChatColor.RED + "Only operators can use this command.");
        return true;
    }
}
