/*
 * Implements a Log4j Filter whose every filter overload ends in NEUTRAL, either directly or
 * through decide, so each log event passes on to the next filter or to the logger unchanged.
 * Constructing it reads the moved-wrongly settings from other-detections-config.yml into static
 * fields that all instances share, and builds the alert text once. The String-based overloads and
 * the LogEvent overload all send their message text through decide, the single place where a
 * verdict is reached. The Object, Message and Throwable overloads skip decide altogether.
 */
package dev.lone.wraith;

import dev.lone.wraith.main.ConfigFile;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.message.Message;
import org.bukkit.ChatColor;

public class LogFilter implements Filter
{
    LinkedHashMap messages = new LinkedHashMap<>();

    public static int violationLevel;
    public static float seconds;
    public static String command;
    public static String message;
    public static String actionName;

    /**
     * Each construction overwrites the static fields, so code reading them sees the values loaded
     * by the most recently created instance.
     */
    public LogFilter()
    {
        ConfigFile configFile = new ConfigFile(Main.instance, true, "other-detections-config.yml", true, true);
        // When a key is absent, the violation limit falls back to
        // MovePacketLogFilter.DEFAULT_VIOLATIONS_LIMIT, seconds to 10, and the command and action
        // name to empty strings.
        violationLevel = configFile.getInt("hacks.packets.moved-wrongly.vl", MovePacketLogFilter.DEFAULT_VIOLATIONS_LIMIT);
        seconds = configFile.getFloat("hacks.packets.moved-wrongly.seconds", 10);
        command = configFile.getString("hacks.packets.moved-wrongly.command", "");
        actionName = configFile.getString("hacks.packets.moved-wrongly.action-name", "");
        // The {player} token is left literal here and is not substituted in this class. An empty
        // action name leaves only a space between the red and white colour codes.
        message = Main.prefix + ChatColor.RED + actionName + " " + ChatColor.WHITE + "{player} " + ChatColor.RED + "sent too many move packets";
    }

    /**
     * Ignores the text and returns NEUTRAL, the Log4j result that neither accepts nor denies, so
     * the decision falls through to whatever comes next in the filter chain.
     */
    public Result decide(String message)
    {
        return Result.NEUTRAL;
    }

    public Result getOnMatch()
    {
        return Result.NEUTRAL;
    }

    public Result getOnMismatch()
    {
        return Result.NEUTRAL;
    }

    /**
     * The lifecycle is fixed: the state is STARTED, isStarted is true and isStopped is false, and
     * initialize, start and stop change nothing, so Log4j treats the filter as running from
     * construction on.
     */
    public State getState()
    {
        try
        {
            return State.STARTED;
        }
        catch (Exception e)
        {
            return null;
        }

    }

    public void initialize()
    {

    }

    public boolean isStarted()
    {
        return true;
    }

    public boolean isStopped()
    {
        return false;
    }

    public void start()
    {

    }

    public void stop()
    {

    }

    /**
     * The fixed-arity overloads ignore the parameters and pass only the unformatted pattern, so
     * placeholders such as {} reach decide unfilled.
     */
    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0)
    {
        return decide(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1)
    {
        return decide(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2)
    {
        return decide(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3)
    {
        return decide(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4)
    {
        return decide(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5)
    {
        return decide(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6)
    {
        return decide(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7)
    {
        return decide(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8)
    {
        return decide(msg);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9)
    {
        return decide(msg);
    }

    /**
     * Here the formatted message is used, so decide sees the parameters already substituted,
     * unlike the pattern-only overloads above.
     */
    public Result filter(LogEvent event)
    {
        return decide(event.getMessage().getFormattedMessage());
    }

    /**
     * The Object and Message overloads return NEUTRAL without consulting decide.
     */
    public Result filter(Logger logger, Level level, Marker marker, Object message, Throwable t)
    {
        return Result.NEUTRAL;
    }

    public Result filter(Logger logger, Level level, Marker marker, Message message, Throwable t)
    {
        return Result.NEUTRAL;
    }

    /**
     * The varargs form behaves like the fixed-arity ones and passes only the raw pattern.
     */
    public Result filter(Logger logger, Level level, Marker marker, String message, Object... params)
    {
        return decide(message);
    }
}
