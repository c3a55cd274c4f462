/*
 * A per-player, per-check counter that decides when to alert. Each incrementAndCheck adds one and
 * calls alertIfExceeded. Once the count reaches the check's threshold, an alert is sent only if
 * that happened within windowNanos of windowStart, or if the window is zero, and either way the
 * count and window restart. An alert sends console text, a clickable chat message to ops or
 * permission holders, an optional console command and a database record. HackCheck's timer also
 * zeroes counters whose window began more than resetNanos ago.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;
import dev.lone.wraith.NMS.Server.ServerNMS;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Violation
{
    protected String playerName;
    protected int violations;
    protected long windowStart; // in ns
    protected HackCheck check;
    /**
     * Seconds are used unless they are -1; otherwise milliseconds are used. Both are cast to long,
     * so 1.5 seconds gives a 1-second window.
     */
    protected long windowNanos;
    /**
     * The reset time is twice the window, but never under one second. A 300 ms window gives 600
     * ms, raised to 1000 ms, and a 2000 ms window gives 4000 ms.
     */
    protected long resetNanos;
    
    public Violation(String playerName, HackCheck check)
    {
        this(playerName, check, System.nanoTime());
    }

    /**
     * The start time can be passed in, so a caller can set when the first window begins.
     */
    public Violation(String playerName, HackCheck check, long startTime)
    {
        this.check = check;
        this.playerName = playerName;
        this.violations = 0;
        this.windowStart = startTime;
        this.windowNanos = check.seconds == -1 ? TimeUnit.MILLISECONDS.toNanos((long) check.milliseconds) : TimeUnit.SECONDS.toNanos((long) check.seconds);
        this.resetNanos = Math.max(windowNanos * 2L, TimeUnit.MILLISECONDS.toNanos(1000L));
    }

    /**
     * Returns true only when this increment produced an alert.
     */
    public boolean incrementAndCheck()
    {
        violations++;

        if(Main.debug) System.out.println("increment " + check.checkName);
    
        return alertIfExceeded();
    }

    public int getViolations()
    {
        return violations;
    }

    public boolean alertIfExceeded()
    {
        if(Main.debug)
        {
            System.out.println("WRAITH_DEBUG: " +
                                       ChatColor.WHITE +
                                       playerName +
                                       " | " +
                                       ChatColor.AQUA +
                                       check.checkName +
                                       ChatColor.WHITE +
                                       " " +
                                       violations +
                                       " in " +
                                       TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - windowStart));
        }
    
        boolean alert = false;
        if(violations >= check.threshold)
        {
            // With the default threshold of 30 and a 2000 ms window, a 30th hit 1500 ms after
            // windowStart alerts. A 30th hit at 2500 ms sends no alert but still resets the count
            // below.
            if(windowNanos == 0 || System.nanoTime() - windowStart <= windowNanos)
            {
                // When ping is high or the server has legacy TPS, the count and window restart
                // with no alert, and the method returns straight away.
                if(PingReader.getInstance().hasHighPingByName(playerName) || PingReader.getInstance().isLegacyTpsServer())
                {
                    violations = 0;
                    windowStart = System.nanoTime();
                    return false;
                }
                alert = true;
                // PlayerData supplies the ground distance and average CPS placeholders in both
                // messages.
                PlayerData playerData = Main.playerDataManager.getByName(playerName);


                if(check.notifyConsole)
                {
                    Bukkit.getConsoleSender().sendMessage((check.alertMessage + " " + check.alertTemplate).replace("{player}", playerName)
                                                             .replace("{counter}", violations +"")
                                                             .replace("{ping}", PingSpoofCheck.getPingByName(playerName) + "("+PingReader.getInstance().getPingByName(playerName)+")")
                                                             .replace("{tps}", ((int) ServerNMS.getTps())+"")
                                                             .replace("{ms}", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - windowStart) + "")
                                                             .replace("{distground}",  (int) (playerData.getGroundDistance())+"")
                                                             .replace("{avgcps}", playerData.getAverageCps()+"")
                                                         );
                }
    
                // The chat line shows only alertMessage. Clicking it runs /ww spectate for the
                // player, and hovering shows the filled template plus the click-to-spectate text.
                TextComponent component = new TextComponent(check.alertMessage.replace("{player}", playerName));
                component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, String.format("/ww spectate %s", playerName)));
                component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder((check.alertTemplate +Main.language.getString("click-to-spectate"))
                                                                                                                         .replace("{player}", playerName)
                                                                                                                         .replace("{counter}", violations +"")
                                                                                                                         .replace("{ping}", PingSpoofCheck.getPingByName(playerName) + "("+PingReader.getInstance().getPingByName(playerName)+")")
                                                                                                                         .replace("{tps}", ((int) ServerNMS.getTps())+"")
                                                                                                                         .replace("{ms}", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - windowStart) + "")
                                                                                                                         .replace("{distground}",  (int) (playerData.getGroundDistance())+"")
                                                                                                                         .replace("{avgcps}", playerData.getAverageCps()+"")).create()));
    
                for(Player player : Bukkit.getOnlinePlayers())
                {
                    // Either an op with notification.op set, or a holder of the per-check
                    // notification permission, receives the message.
                    if((check.notifyOp && player.isOp()) ||
                            (check.notifyPermission && player.hasPermission("w.admin.notification." + check.checkName)))
                    {
                        player.spigot().sendMessage(component);
                    }
                }

                // This can run on packet or async timer threads, so the command is dispatched on
                // the main thread through runTask.
                if(Main.executeCommands && check.useCommand)
                {
                    Bukkit.getScheduler().runTask(Main.instance, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), check.command.replace("{player}", playerName).replace("{w-prefix}", Main.prefix)));
                }
                // getPlayerExact returns null once the player is offline, and in that case nothing
                // is logged to the database.
                Player flagged = Bukkit.getPlayerExact(playerName);
                if (Main.violationDatabase != null && flagged != null) Main.violationDatabase.logViolation(flagged, check.checkName, null, violations);
            }
            // Reaching the threshold always restarts the count and window, whether or not an alert
            // was sent.
            violations = 0;
            windowStart = System.nanoTime();
        }

        return alert;
    }
}
