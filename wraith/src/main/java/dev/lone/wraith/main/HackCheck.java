/*
 * Base class for every check. It loads one check's settings from other-detections-config.yml under
 * hacks.packets.<name>, registers the check as a Bukkit listener, and starts a timer that clears
 * stale per-player counters. Subclasses set alertMessage and add their own triggers, while
 * Violation reads the threshold, window, notification flags and command from here. When enabled is
 * false, the constructor returns right after reading it, so there are no settings, no registration
 * and no reset timer.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;
import dev.lone.wraith.events.MovePacketData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public class HackCheck implements Listener
{
    protected final ConfigFile config;
    protected String checkName;
    public int threshold;
    public float seconds;
    public float milliseconds;
    public String command;
    public String alertMessage;
    public String alertTemplate;
    public String actionName;
    public boolean cancelAction;
    public boolean useCommand;
    public boolean notifyOp, notifyPermission, notifyConsole;
    public boolean enabled;
    /**
     * Counters are keyed by player name and shared by packet threads, async timers and event
     * handlers.
     */
    protected Map<String, Violation> violationMap = Collections.synchronizedMap(new HashMap<>());
    
    public HackCheck(String checkName)
    {
        this.checkName = checkName;
        // Each check builds its own ConfigFile over the same file.
        config = new ConfigFile(Main.instance, true,"other-detections-config.yml",true,true);
        enabled = config.getBoolean("hacks.packets." + checkName + ".enabled");
        if(!enabled) return;

        seconds =  config.getFloat("hacks.packets." + checkName + ".seconds", -1F);
        milliseconds =  config.getFloat("hacks.packets." + checkName + ".ms", -1F);

        // Only when both keys are missing does the window fall back to 2000 ms. If only seconds is
        // set, milliseconds stays -1, and Violation uses seconds because it is not -1.
        if(seconds == -1 && milliseconds == -1)
        {
            milliseconds =  2000; //default
        }

        // Defaults: 30 violations, empty command, and commands, cancelling and all three
        // notifications switched on.
        threshold = config.getInt("hacks.packets." + checkName + ".vl", 30);
        command = config.getString("hacks.packets." + checkName + ".command", "");
        useCommand = config.getBoolean("hacks.packets." + checkName + ".use-command", true);
        cancelAction = config.getBoolean("hacks.packets." + checkName + ".cancel-action", true);
        actionName = config.getString("hacks.packets." + checkName + ".action-name", "Nothing");
        notifyOp = config.getBoolean("hacks.packets." + checkName + ".notification.op",true);
        notifyPermission = config.getBoolean("hacks.packets." + checkName +  ".notification.permission",true);
        notifyConsole = config.getBoolean("hacks.packets." + checkName +  ".notification.console",true);
        // Placeholders in this template are filled in by Violation.alertIfExceeded.
        alertTemplate = CommonUtils.colorize("&7VL &6{counter} &7(in {ms}ms) &8| &7Ping &6{ping} &8| &7TPS &6{tps} &8| &7CPS &6{avgcps} &8| &7Ground &6{distground}");
        EventRegistrar.register(this, Main.instance);
    
        // Runs every 15 ticks. It resets any counter whose window started more than its reset
        // time (twice the window, at least 1 s) ago.
        Bukkit.getScheduler().runTaskTimerAsynchronously(Main.instance, () ->
        {
            for(Violation violation : violationMap.values())
            {
                // For example, a 2000 ms window gives a 4000 ms reset, so a counter whose window
                // began 4.1 s ago is zeroed and restarted.
                if(System.nanoTime() - violation.windowStart >= violation.resetNanos)
                {
                    violation.violations = 0;
                    violation.windowStart = System.nanoTime();
                }
            }
        }, 15L, 15L);
    }

    /**
     * Called by MovementPacketListener for each move; the movement checks override it.
     */
    public void onMovePacket(MovePacketData data)
    {
    }
}
