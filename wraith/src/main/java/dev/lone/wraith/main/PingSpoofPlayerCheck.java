/*
 * Counts suspicious transaction replies for one player inside a time window taken from the check's
 * settings, and raises alerts and an optional console command once the threshold is reached.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PingSpoofPlayerCheck extends Violation
{
    List pingHistory = new ArrayList();
    public PingSpoofPlayerCheck(String playerName, HackCheck check)
    {
        super(playerName, check);
    }

    public void onTransaction(Player p)
    {
        violations++;
        checkPing(p);
    }

    public void checkPing(Player p)
    {
        // For example, with threshold 3 and seconds 10, a third violation 4 s after windowStart
        // alerts; every further violation in that window alerts again.
        if (violations >= check.threshold)
        {
            if (System.nanoTime() - windowStart <= TimeUnit.SECONDS.toNanos((long) check.seconds))
            {
                if (check.notifyConsole)
                    Bukkit.getConsoleSender().sendMessage(check.alertMessage.replace("{player}", playerName).replace("{data}", ChatColor.GREEN + "Ping: "+ ChatColor.AQUA + PingSpoofCheck.getPing(p) +"ms"));

                for (Player recipient : Bukkit.getOnlinePlayers())
                {
                    if ((check.notifyOp && recipient.isOp()) || (check.notifyPermission && recipient.hasPermission("w.admin.notification.pingspoof")))
                        recipient.sendMessage(check.alertMessage.replace("{player}", playerName).replace("{data}", ChatColor.GREEN + "Ping: "+ ChatColor.AQUA + PingSpoofCheck.getPing(p) +"ms"));
                }

                // runTask moves the command dispatch to the main server thread, since this runs
                // from a packet listener callback.
                if (Main.executeCommands)
                    Bukkit.getScheduler().runTask(Main.instance, () ->
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), check.command.replace("{player}", playerName).replace("{w-prefix}", Main.prefix)));
            }
        }

        // The window resets on elapsed time alone. Once seconds have passed since windowStart, the
        // count drops to zero and a new window starts now, whether or not an alert fired.
        if (System.nanoTime() - windowStart >= TimeUnit.SECONDS.toNanos((long) check.seconds))
        {
            violations = 0;
            windowStart = System.nanoTime();
        }
    }
}
