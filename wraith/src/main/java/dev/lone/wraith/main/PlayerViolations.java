/*
 * Keeps one player's tally: the likelihoods of valid check results grouped by category index, and
 * bad and good points whose ratio gives a hack percentage. The tally starts from the settings'
 * starting points plus a playtime bonus. update rebuilds it once resetAfterSeconds have passed
 * since the last rebuild, and addResult triggers that check before recording. handleResult
 * compares the percentage, lessened by a ping allowance, with each rule from the settings and runs
 * that rule's teleport, bot NPC test, console commands and staff alerts. resetBadPoints lowers bad
 * points again after a bot test falls short or the percentage passes 100.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;
import dev.lone.wraith.NMS.BotNPC;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerViolations
{
    @Deprecated
    private Player player;

    /**
     * Supplies the starting points, reset window, playtime bonuses, thresholds, rules and
     * notification targets.
     */
    private ViolationConfig settings;
    /**
     * Maps each category index to the likelihoods recorded for it, in the order categories were
     * first seen.
     */
    LinkedHashMap<Integer, ArrayList<Double>> violations;
    double badPoints;
    double goodPoints;
    /**
     * Time in milliseconds of the last rebuild; update measures the reset window from here, not
     * from the latest result.
     */
    long lastUpdate;

    public PlayerViolations(Player player, ViolationConfig settings)
    {
        this.player = player;
        this.settings = settings;
        // Forced so the counters get their start values at once.
        update(true);
    }

    public void update(boolean force)
    {
        if (!force)
        {
            // Unless forced, state younger than resetAfterSeconds is kept as it is.
            if (System.currentTimeMillis() - lastUpdate < settings.getResetAfterSeconds() * 1000)
            {
                return;
            }
        }
        violations = new LinkedHashMap<>();
        goodPoints = settings.getStartGood();
        badPoints = settings.getStartBad();
        double hours = ViolationConfig.getPlaytimeHours(player);
        // The playtime bonus scales linearly. With startGood 10, 5 hours played, bonus per hour 2
        // and bonus good 3, good points start at 10 + 5 / 2 * 3 = 17.5.
        goodPoints += hours / settings.getPlaytimeBonusPerHour() * settings.getPlaytimeBonusGood();
        badPoints += hours / settings.getPlaytimeBonusPerHour() * settings.getPlaytimeBonusBad();
        lastUpdate = System.currentTimeMillis();
    }

    public boolean addResult(CheckResult result)
    {
        // Runs first so a stale tally is cleared before the new result is added. An invalid result
        // can still clear it, but it is not recorded and the method returns false.
        update(false);
        if (!result.isValid())
        {
            return false;
        }
        if (violations.containsKey(result.getCategoryIndex()))
        {
            ArrayList<Double> list = violations.get(result.getCategoryIndex());
            list.add(result.getLikelihood());
            violations.put(result.getCategoryIndex(), list);
        } else
        {
            ArrayList<Double> list = new ArrayList<>();
            list.add(result.getLikelihood());
            violations.put(result.getCategoryIndex(), list);
        }
        return true;
    }

    /**
     * Resets to the start value plus playtime bonus as in update; good points and recorded results
     * are left alone.
     */
    public void resetBadPoints()
    {
        double hours = ViolationConfig.getPlaytimeHours(player);
        badPoints = settings.getStartBad();
        badPoints += hours / settings.getPlaytimeBonusPerHour() * settings.getPlaytimeBonusBad();
    }

    public void addBadPoints(double points, double multiplier)
    {
        // The product is scaled down by 100, so 50 points with multiplier 20 adds 10. Negative
        // input can lower the total, which is clamped at zero.
        badPoints += (points * multiplier) / 100.0;
        if (badPoints < 0)
        {
            badPoints = 0;
        }
    }

    public void addGoodPoints(double points, double multiplier)
    {
        goodPoints += (points * multiplier) / 100.0;
        if (goodPoints < 0)
        {
            goodPoints = 0;
        }
    }

    public boolean exceedsThreshold()
    {
        // Both totals must reach their minimums, so many bad points alone are not enough.
        return badPoints >= settings.getMinViolationsBad() && goodPoints >= settings.getMinViolationsGood();
    }

    public double getHackPercentage()
    {
        // Bad points as a percentage of good points: 30 bad and 120 good give 25. The result can
        // exceed 100.
        return (badPoints * 100) / goodPoints;
    }

    public Integer getHackPercentageInt()
    {
        return (int) ((badPoints * 100) / goodPoints);
    }

    /**
     * Apart from the debug print, does nothing for non-hack results or when the player is gone.
     * Otherwise every applicable rule runs in settings order. A plain alert is sent only if no
     * rule spawned a bot NPC or ran a command.
     */
    public void handleResult(CheckResult result, String category, boolean hack, PlayerData playerData)
    {
        TaskRunner.runSync(() ->
        {
            int count = 0;

            if (Main.debug)
            {
                if (hack)
                {
                    System.out.println(category);
                } else
                {
                    System.out.println(category + " " + ChatColor.YELLOW + "Skip, not hack.");
                }
            }

            if (!hack)
            {
                return;
            }
            if (playerData.player == null || !player.isOnline())
            {
                return;
            }

            // the higher the ping, the more is subtracted from the hack percentage (less sensitive)
            float pingBonus = 0f;
            // The tiers add up: a ping of 220 passes 80, 150 and 200 for 5 + 5 + 10 = 20 points
            // off, and above 350 the total is 45.
            if (PingSpoofCheck.getPing(player) > 80)
            {
                pingBonus += 5f;
            }
            if (PingSpoofCheck.getPing(player) > 150)
            {
                pingBonus += 5f;
            }
            if (PingSpoofCheck.getPing(player) > 200)
            {
                pingBonus += 10f;
            }
            if (PingSpoofCheck.getPing(player) > 250)
            {
                pingBonus += 10f;
            }
            if (PingSpoofCheck.getPing(player) > 280)
            {
                pingBonus += 5f;
            }
            if (PingSpoofCheck.getPing(player) > 350)
            {
                pingBonus += 10f;
            }

            // apply every rule whose threshold is reached (or which has no threshold)
            int killauraTriggered = 0;
            String message = null;
            for (CheckRule rule : settings.getHandlers())
            {
                // A threshold of -1 applies the rule regardless of the percentage. With a
                // percentage of 70 and a ping allowance of 20, a rule at 50 applies and a rule at
                // 60 does not.
                if (rule.getThreshold() == -1 || getHackPercentage() - pingBonus >= rule.getThreshold())
                {
                    if (rule.shouldTeleportBack())
                    {
                        playerData.teleportBack();
                    }
                    // if killaura
                    if (rule.killaura != null && rule.killaura.durationTicks != 0)
                    {
                        /*
                        Spawn a bot NPC; once it is removed, run the command if it was hit often enough,
                        otherwise optionally reset the bad points.
                         */
                        killauraTriggered = 1;
                        if (Main.debug)
                        {
                            System.out.println("Starting killaura check...");
                            if (BotNPC.npcsByOwner.containsKey(playerData.player.getUniqueId()))
                            {
                                System.out.println("Current count of NPCs: " + BotNPC.npcsByOwner.get(playerData.player.getUniqueId()).size());
                            }
                        }
                        // The NPC is spawned for playerData.player and raised by the rule's
                        // height. Its verdict comes only from the removal callback, so it arrives
                        // after this task has finished.
                        BotNPC npc = BotNPC.spawn(playerData.player);
                        npc.setOffset(new Vector(0, rule.killaura.height, 0));
                        npc.setOnRemove(removedNpc ->
                        {
                            if (Main.debug)
                            {
                                System.out.println("finished killaura check: " + ((BotNPC) removedNpc).hits);
                            }
                            // Reaching attackTimes dispatches the rule's command, when set, and sends an alert.
                            // Falling short only resets bad points when resetOnSuccess is set.
                            if (((BotNPC) removedNpc).hits >= rule.killaura.attackTimes)
                            {
                                // The command runs in a scheduler task with {player} and
                                // {w-prefix} filled in.
                                if (rule.killaura.failedCommand != null) Bukkit.getScheduler().runTask(Main.instance, () ->
                                {
                                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                            rule.killaura.failedCommand.replace("{player}", playerData.player.getName())
                                                    .replace("{w-prefix}", Main.prefix));
                                });
                                sendAlert(result, category, hack);
                            } else
                            {
                                if (rule.killaura.resetOnSuccess)
                                {
                                    resetBadPoints();
                                }
                            }
                        });
                        npc.show();
                    }

                    // Each command is dispatched as console in its own scheduler task, so it runs
                    // after this loop; count tallies commands across all matching rules.
                    for (String command : rule.getCommands())
                    {
                        Bukkit.getScheduler().runTask(Main.instance, () ->
                        {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                    command.replace("{player}", player.getName())
                                            .replace("{w-prefix}", Main.prefix));
                        });

                        count++;
                        // Built only for the first command, so its numbers are those of that
                        // moment. {action} and {result} stay open and are filled on each send,
                        // with {action} taken from the current rule.
                        if (message == null)
                        {
                            message = Main.prefix + ChatColor.RED + "{action} " + Main.language.getMessage("vl-message")
                                    .replace("{player}", player.getName())
                                    .replace("{category}", category)
                                    .replace("{bad-pt}", getBadPointsInt() + "")
                                    .replace("{good-pt}", getGoodPointsInt() + "")
                                    .replace("{hack-percentage}", getHackPercentageInt().toString() + "")
                                    .replace("{ping}", PingSpoofCheck.getPing(player) + "")
                                    .replace("{coords}",
                                            player.getLocation().getWorld().getName() + " "
                                                    + player.getLocation().getBlockX() + " "
                                                    + player.getLocation().getBlockY() + " "
                                                    + player.getLocation().getBlockZ() + " ");
                        }

                        if (settings.isNotifyConsole())
                        {
                            Bukkit.getConsoleSender().sendMessage(message.replace("{result}", ChatColor.RED + "failed").replace("{action}", rule.getActionName()));
                        }
                        for (Player recipient : Bukkit.getOnlinePlayers())
                        {
                            // A player receives the message when notifyOp is on and they are an
                            // operator, or when notifyPermission is on and they hold
                            // w.admin.notification. followed by the settings name.
                            if ((settings.isNotifyOp() && recipient.isOp()) || (settings.isNotifyPermission() && recipient.hasPermission("w.admin.notification." + settings.getName())))
                            {
                                recipient.sendMessage(message.replace("{result}", ChatColor.RED + "failed").replace("{action}", rule.getActionName()));
                            }
                        }
                    }
                }
            }

            // The NPC test sends its own alert later from its callback, so the plain alert is
            // skipped when one was started.
            if (killauraTriggered == 0 && count == 0)
            {
                sendAlert(result, category, hack);
            }

            // Checked after the alerts, so they show the points from before this reset.
            if (getHackPercentage() - pingBonus > 100.0)
            {
                resetBadPoints();
            }
        });
    }

    private void sendAlert(CheckResult result, String category, boolean hack)
    {
        getViolation(result.getCategoryIndex());
        String alert = Main.prefix + Main.language.getMessage("vl-message")
                .replace("{player}", player.getName())
                .replace("{category}", category)
                .replace("{bad-pt}", getBadPointsInt() + "")
                .replace("{good-pt}", getGoodPointsInt() + "")
                .replace("{hack-percentage}", getHackPercentageInt().toString() + "")
                .replace("{ping}", PingSpoofCheck.getPing(player) + "")
                .replace("{coords}",
                        player.getLocation().getWorld().getName() + " "
                                + player.getLocation().getBlockX() + " "
                                + player.getLocation().getBlockY() + " "
                                + player.getLocation().getBlockZ() + " ");
        // Alerts go out only for hack results, to the same recipients handleResult uses.
        if (hack)
        {
            if (settings.isNotifyConsole())
            {
                Bukkit.getConsoleSender().sendMessage(alert.replace("{result}", ChatColor.RED + "failed"));
            }

            for (Player recipient : Bukkit.getOnlinePlayers())
            {
                if ((settings.isNotifyOp() && recipient.isOp()) || (settings.isNotifyPermission() && recipient.hasPermission("w.admin.notification." + settings.getName())))
                {
                    recipient.sendMessage(alert.replace("{result}", ChatColor.RED + "failed"));
                }
            }
        }
    }

    /**
     * Builds a new map from category index to {mean likelihood, count}: likelihoods 0.6 and 0.8
     * give {0.7, 2}.
     */
    public HashMap getViolationAverages()
    {
        HashMap map = new HashMap();

        for (Map.Entry<Integer, ArrayList<Double>> entry : violations.entrySet())
        {
            map.put(entry.getKey(), new double[]{(entry.getValue().stream().mapToDouble(d -> (double) d)).sum() / entry.getValue().size(), entry.getValue().size()});
        }
        return map;
    }

    public double[] getViolation(int checkId)
    {
        for (Map.Entry<Integer, ArrayList<Double>> entry : violations.entrySet())
        {
            if (entry.getKey() != checkId)
            {
                continue;
            }
            return new double[]{(entry.getValue().stream().mapToDouble(d -> (double) d)).sum() / entry.getValue().size(), entry.getValue().size()};
        }
        // When nothing is recorded for checkId, the result is {-1, 0}.
        return new double[]{-1, 0};
    }

    public double getBadPoints()
    {
        return badPoints;
    }

    /**
     * Truncated toward zero, e.g. 12.9 gives 12.
     */
    public int getBadPointsInt()
    {
        return (int) getBadPointsRounded(false);
    }

    public double getBadPointsRounded(boolean round)
    {
        // With round, the value goes to FeatureExtractor.roundTo with 2 places and HALF_UP;
        // otherwise the int cast drops the fraction.
        return round ? FeatureExtractor.roundTo(badPoints, 2, RoundingMode.HALF_UP) : (int) badPoints;
    }

    public double getGoodPoints()
    {
        return goodPoints;
    }

    public int getGoodPointsInt()
    {
        return (int) getGoodPointsRounded(false);
    }

    public double getGoodPointsRounded(boolean round)
    {
        return round ? FeatureExtractor.roundTo(goodPoints, 2, RoundingMode.HALF_UP) : (int) goodPoints;
    }
}
