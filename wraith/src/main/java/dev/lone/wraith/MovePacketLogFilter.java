/*
 * A Log4j filter that watches server log lines reporting that a player moved wrongly or too
 * quickly. It counts those lines per player over a sliding time window, and when a player passes
 * the limit it alerts the console and permitted players on the main thread and can dispatch a
 * configured command. Every string-bearing filter overload funnels into filterMessage, and the two
 * overloads taking an Object or Message answer NEUTRAL unchecked. Settings are static and loaded
 * by the instance initializer from other-detections-config, while per-player counts live in the
 * instance map guarded by its own lock.
 */
package dev.lone.wraith;

import dev.lone.wraith.main.ConfigFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.message.Message;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class MovePacketLogFilter implements Filter {
    /**
     * Used when hacks.packets.moved-wrongly.vl is missing from the config.
     */
    public static final int DEFAULT_VIOLATIONS_LIMIT = 35;
    /**
     * These statics are overwritten by every new instance, so the most recently built filter's
     * settings apply to all instances.
     */
    public static int violationLimit;
    public static float windowSeconds;
    /**
     * Maps a player name to the millisecond timestamps of that player's matching lines; entries
     * are never removed, only emptied.
     */
    LinkedHashMap<String, List<Long>> messageCache = new LinkedHashMap<>();
    public static String command;
    public static String message;
    public static String actionName;

    {
        // Runs on each construction and needs Main.instance and Main.prefix already set;
        // actionName is read before message because message embeds it.
        ConfigFile config = new ConfigFile(Main.instance, true, "other-detections-config.yml", true, true);
        MovePacketLogFilter.violationLimit = config.getInt("hacks.packets.moved-wrongly.vl", DEFAULT_VIOLATIONS_LIMIT);
        MovePacketLogFilter.windowSeconds = config.getFloat("hacks.packets.moved-wrongly.seconds", 10.0f);
        MovePacketLogFilter.command = config.getString("hacks.packets.moved-wrongly.command", "");
        MovePacketLogFilter.actionName = config.getString("hacks.packets.moved-wrongly.action-name", "");
        MovePacketLogFilter.message = Main.prefix + ChatColor.RED + actionName + " " + ChatColor.WHITE + "{player} " + ChatColor.RED + "sent too many move packets";
    }

    @Override
    public Result getOnMatch() {
        return Result.NEUTRAL;
    }

    @Override
    public Result getOnMismatch() {
        return Result.NEUTRAL;
    }

    public Result filterMessage(String line) {
        // Counts each player's "<name> moved wrongly!" / "<name> moved too quickly!" server lines
        // within windowSeconds; past violationLimit it alerts and runs the command. Lines still pass.
        if (line != null && (line.contains(" moved wrongly") || line.contains(" moved too quickly"))) {
            // The name is the text before the first " moved", so "Player1 moved wrongly!" yields
            // Player1.
            String name = line.substring(0, line.indexOf(" moved"));
            // For "Cart (vehicle of Player1) moved too quickly!", the start index skips the 12
            // characters of "(vehicle of " and length - 1 drops the closing parenthesis, leaving
            // Player1.
            if (name.contains("(vehicle of ")) name = name.substring(name.indexOf("(vehicle of ") + 12, name.length() - 1);
            long now = System.currentTimeMillis();
            // Log filters can be called from any logging thread, so reads and updates of the map
            // share this lock.
            synchronized (messageCache) {
                List<Long> times = messageCache.computeIfAbsent(name, k -> new ArrayList<Long>());
                times.add(now);
                // The new stamp is added before pruning, so it always counts. With 10 seconds,
                // stamps more than 10000 ms old are dropped, and with the default limit 35 the
                // 36th line inside that span triggers the alert.
                times.removeIf(time -> now - time > windowSeconds * 1000);
                if (times.size() > violationLimit) {
                    // The list is cleared before alerting, so one burst gives one alert and the
                    // next alert needs another full count above the limit.
                    times.clear();
                    alert(name);
                }
            }
        }
        return Result.NEUTRAL;

    }

    // Runs on the main thread: the log line may come from any thread.
    private void alert(String playerName) {
        Bukkit.getScheduler().runTask(Main.instance, () -> {
            String text = message.replace("{player}", playerName);
            Bukkit.getConsoleSender().sendMessage(text);
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Operators receive the alert even without the notification permission.
                if (player.isOp() || player.hasPermission("w.admin.notification.moved-wrongly")) {
                    player.sendMessage(text);
                }
            }
            // The command runs only when command execution is enabled globally and this check has
            // a non-empty command, with {player} and {w-prefix} filled in.
            if (Main.executeCommands && !command.isEmpty()) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", playerName).replace("{w-prefix}", Main.prefix));
            }
        });

    }

    @Override
    public Result filter(LogEvent event) {
        // Matches the fully formatted text, with any parameters already substituted.
        return filterMessage(event.getMessage().getFormattedMessage());
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object... params) {
        // These overloads match the raw template text, since the parameters are not substituted
        // before filterMessage sees msg.
        return filterMessage(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0) {
        return filterMessage(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1) {
        return filterMessage(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2) {
        return filterMessage(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3) {
        return filterMessage(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4) {
        return filterMessage(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5) {
        return filterMessage(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
        return filterMessage(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7) {
        return filterMessage(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8) {
        return filterMessage(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9) {
        return filterMessage(msg);
    }

    /**
     * Neither this overload nor the Message overload below inspects the message, so such events
     * never count toward a violation.
     */
    @Override
    public Result filter(Logger logger, Level level, Marker marker, Object msg, Throwable t) {
        return Result.NEUTRAL;
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, Message msg, Throwable t) {
        return Result.NEUTRAL;
    }

    /**
     * Reports a fixed started state, and start and stop do nothing, so Log4j lifecycle calls never
     * change it.
     */
    @Override
    public State getState() {
        try {
            return State.STARTED;
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean isStarted() {
        return true;
    }

    @Override
    public boolean isStopped() {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    public void initialize() {
    }
}
