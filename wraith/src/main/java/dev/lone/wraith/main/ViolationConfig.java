/*
 * Reads one hack's violation settings from its section under hacks.<name>, with a default for each
 * missing key, and turns each entry under handlers.by-violations into a CheckRule. Global switches
 * in the same config file decide whether the playtime bonus, the disable threshold and each
 * handler feature apply. getPlaytimeHours turns a player's play statistic into whole hours for the
 * scanners' threshold test.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.Statistic;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class ViolationConfig {
    String name;
    /**
     * Scanners compare this with getPlaytimeHours; at the default of 150, a player with more than
     * 150 whole hours stops being sampled.
     */
    double disableCheckThreshold;
    int resetAfterSeconds;

    double startGood, startBad;
    double playtimeBonusPerHour, playtimeBonusGood, playtimeBonusBad;
    double editGood, editBad;
    double minViolationsGood, minViolationsBad;

    boolean notifyOp;
    boolean notifyPermission;
    boolean notifyConsole;

    ArrayList<CheckRule> handlers;

    /**
     * The hack's own section, kept so subclasses such as KillauraConfig can read further keys from
     * it.
     */
    ConfigurationSection section;

    public ViolationConfig(ConfigFile config, String name) {
        this.name = name;
        handlers = new ArrayList<>();
        section = config.getHackSection("hacks." + name);

        // With the global switch off, the threshold becomes 999999, far beyond any playtime a scan
        // would see, so playtime never disables the check.
        if(config.getBoolean("disable-check-if-good-greather-than.enabled", true))
            disableCheckThreshold = section.getDouble("violations.disable-check-if-good-greather-than", 150);
        else disableCheckThreshold = 999999.0;
        resetAfterSeconds = section.getInt("violations.reset-threshold.after-seconds", 40);
        startGood = section.getDouble("violations.start.everyone.good", 50);
        startBad = section.getDouble("violations.start.everyone.bad", 0);
        playtimeBonusPerHour = section.getDouble("violations.start.playtime-bonus.each-hour", 1);
        // The per-hour rate is read either way, but with playtime bonuses off both bonus amounts
        // are zero.
        if(!config.getBoolean("playtime-bonus.enabled", true)) {
            playtimeBonusGood = 0.0;
            playtimeBonusBad = 0.0;
        }else {
            playtimeBonusGood = section.getDouble("violations.start.playtime-bonus.good", 2);
            playtimeBonusBad = section.getDouble("violations.start.playtime-bonus.bad", 0);
        }

        editGood = section.getDouble("violations.edit.good", 5);
        editBad = section.getDouble("violations.edit.bad", 10);

        this.minViolationsGood = section.getDouble("violations.detection.min-violations.good", 0);
        this.minViolationsBad = section.getDouble("violations.detection.min-violations.bad", 6);

        notifyOp = section.getBoolean("notification.op", true);
        notifyPermission = section.getBoolean("notification.permission", true);
        notifyConsole = section.getBoolean("notification.console", true);

        ConfigurationSection byViolationsSection = section.getConfigurationSection("handlers.by-violations");
        // Each key under handlers.by-violations becomes one rule. A hack without that section has
        // no rules.
        if (byViolationsSection != null) for (String key : byViolationsSection.getKeys(false)) {
            // A missing action-name becomes Unknown, and a missing or unparsable percentage
            // becomes -1.
            CheckRule rule = new CheckRule(key,
                    byViolationsSection.getString(key + ".action-name", "Unknown"),
                    parsePercentage(byViolationsSection, key + ".percentage", -1d));
            // A bot is attached only when the global switch is on and this key has its own
            // spawn-killaura-bot block; each bot setting has a default.
            if(config.isEnabled("handlers.spawn-killaura-bot") && byViolationsSection.contains(key + ".spawn-killaura-bot")) {
                rule.spawnKillauraBot(byViolationsSection.getInt(key + ".spawn-killaura-bot" + ".duration-ticks", 60),
                        (float) byViolationsSection.getDouble(key + ".spawn-killaura-bot" + ".height", 1.5),
                        byViolationsSection.getInt(key + ".spawn-killaura-bot" + ".attack-times", 8),
                        byViolationsSection.getString(key + ".spawn-killaura-bot" + ".failed-command", null),
                        byViolationsSection.getBoolean(key + ".spawn-killaura-bot" + ".reset-bad-points-on-success", false));
            }
            // Each command has its & colour codes turned into section-sign codes as it is added.
            if(config.isEnabled("handlers.commands")) {
                for (String s : byViolationsSection.getStringList(key + ".commands")) {
                    rule.addCommand(ChatColor.translateAlternateColorCodes('&', s));
                }
            }
            // With tp-back off globally, setTeleportBack is never called and the rule keeps its
            // own default.
            if(config.isEnabled("handlers.tp-back")) {
                rule.setTeleportBack(byViolationsSection.getBoolean(key + ".tp-back", false));
            }
            handlers.add(rule);
        }
    }

    /**
     * Null or offline players count as zero hours.
     */
    public static double getPlaytimeHours(Player p) {
        if(p == null) return 0;
        if(!p.isOnline()) return 0;
        int timeInSeconds;
        try {
            // PLAY_ONE_MINUTE is divided by 20 as a tick count to get seconds; where the Statistic
            // enum has no such name, valueOf throws and PLAY_ONE_TICK is read instead.
            timeInSeconds = (p.getStatistic(Statistic.valueOf("PLAY_ONE_MINUTE")) / 20);
        }catch (Exception e) {
            timeInSeconds = (p.getStatistic(Statistic.valueOf("PLAY_ONE_TICK")) / 20);
        }
        int daysFromTicks =  (int) TimeUnit.SECONDS.toDays(timeInSeconds);
        // The day terms cancel, so the result is whole hours, truncated: 7380 seconds gives 2.
        return TimeUnit.SECONDS.toHours(timeInSeconds) - (daysFromTicks * 24) + (daysFromTicks * 24);
    }

    private Double parsePercentage(ConfigurationSection section, String path, double def) {
        // Spaces and percent signs are stripped, so "12.5 %" parses as 12.5; a missing path yields
        // def's text, "-1.0", which parses back to -1.
        String raw = section.getString(path, def+"").replace(" ", "").replace("%", "");
        try {
            return Double.parseDouble(raw);
        }catch (Exception ex) {
            // Any parse failure logs a warning naming this hack and falls back to def.
            Main.instance.getLogger().warning(ChatColor.RED + raw + " is not a valid percentage. Please check " + name + " config");
            return def;
        }
    }

    public String getName() {
        return name;
    }

    public double getDisableCheckThreshold() {
        return disableCheckThreshold;
    }

    public int getResetAfterSeconds() {
        return resetAfterSeconds;
    }

    public double getStartGood() {
        return startGood;
    }

    public double getStartBad() {
        return startBad;
    }

    public double getPlaytimeBonusPerHour() {
        return playtimeBonusPerHour;
    }

    public double getPlaytimeBonusGood() {
        return playtimeBonusGood;
    }

    public double getPlaytimeBonusBad() {
        return playtimeBonusBad;
    }

    public double getEditGood() {
        return editGood;
    }

    public double getEditBad() {
        return editBad;
    }

    public double getMinViolationsGood() {
        return minViolationsGood;
    }

    public double getMinViolationsBad() {
        return minViolationsBad;
    }

    public boolean isNotifyOp() {
        return notifyOp;
    }

    public boolean isNotifyPermission() {
        return notifyPermission;
    }

    public boolean isNotifyConsole() {
        return notifyConsole;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<CheckRule> getHandlers() {
        return handlers;
    }
}
