/*
 * Learns and detects airborne movement by evaluating extracted feature vectors with a network. A
 * 25-tick scan hands airborne players who are not exempt to flagPlayer, which registers a check
 * under hackName, reads its samples after a delay and turns the verdict into violation points.
 * collectData appends labelled vectors to a YAML file and reloads the network, and watch evaluates
 * one player once for a sender. All three refuse while a check is registered under hackName, and
 * each removes its own registration when done.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class SamplingHackCheck extends MovementLearner {
    /**
     * Ticks that flagPlayer waits before reading samples; this is shorter than the 25-tick scan
     * period, so a registration normally clears before the next scan.
     */
    private final int sampleDelay = 20;

    public ElytraAwareConfig elytraConfig;

    public SamplingHackCheck(Plugin plugin, String hackName) {
        super(plugin, hackName, "hacks" + File.separator + hackName, "debug" + File.separator + "dumps" + File.separator + hackName, new ExtendedFeatureExtractor());
        // Kept as the typed config so disablesOnElytra and the edit amounts can be read; pingMonitor
        // points at the same object.
        this.elytraConfig = new ElytraAwareConfig(Main.detectionsConfig, hackName);
        this.pingMonitor = elytraConfig;
    }

    @Override
    public void start() {
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, SamplingHackCheck.this::scanPlayers, 25, 25);
    }

    /**
     * Keeps only airborne players. It skips anyone on the ground, climbing, in water or recently
     * so, just joined, recently hurt by a fall or dead, flight-exempt, lagging, bypassing or past
     * the playtime threshold.
     */
    private void scanPlayers() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if(PingReader.getInstance().hasHighPing(p) || PingReader.getInstance().isLegacyTpsServer()) continue;
            if(PlayerData.isFlightExempt(p)) continue;
            PlayerData pd = Main.playerDataManager.getPlayerData(p);

            if (pd.isActionRecentByDefault(PlayerAction.JOIN)) continue;
            if(pd.isActionRecent(PlayerAction.FALL_DAMAGE, 3000)) continue;
            if(pd.isActionRecent(PlayerAction.DEATH, 3000)) continue;

            if (pd.isActionRecentByDefault(PlayerAction.WAS_CLIMBING_ANY_OR_WATER)) continue;
            // Elytra wearers are skipped only when this hack's section sets
            // disable-if-has-elytra-equipped.
            if (elytraConfig.disablesOnElytra() && pd.isWearingElytra()) continue;
            if (pd.isClimbingOrInWater()) continue;
            if (pd.isOnGround()) continue;
            if (p.hasPermission("w.hacks.bypass." + hackName)) continue;
            if (ViolationConfig.getPlaytimeHours(p) > pingMonitor.getDisableCheckThreshold()) {
                continue;
            }
            flagPlayer(p, sampleDelay);
        }
    }

    @Override
    public void collectData(Player player, String action, int delay, int amount) {
        PlayerData pData = Main.playerDataManager.getPlayerData(player);
        // Refused while any check is registered under hackName, including one started by the scan.
        if (pData.hasCheck(hackName)) {
            player.sendMessage(ChatColor.RED + "Player is already in a sampling process. Please stop sampling first.");
            player.sendMessage(ChatColor.RED + "Plugin is in learning stata. Please wait.");
            return;
        }
        player.sendMessage(ChatColor.GREEN + "Learning... " + ChatColor.YELLOW + delay + ChatColor.GREEN + " ms for a vector, " + ChatColor.YELLOW + amount + ChatColor.GREEN + " vectors");
        // Registered before the task starts, so a second request is refused at once, and removed
        // after the loop; every sample reads from this one registration.
        pData.addCheck(SamplingHackCheck.this.getClass(), hackName);
        Bukkit.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            BossBar bar = getBar(player);
            bar.setVisible(true);
            bar.setColor(BarColor.YELLOW);
            bar.setProgress(0);
            // One row per requested vector, each featureExtractor.dimensions wide and all zeros
            // until computed.
            double[][] vectors = new double[amount][featureExtractor.dimensions];

            // Because i runs from 1 to amount, the bar reaches 1.0 on the last pass; with amount 4
            // it shows 0.25, 0.5, 0.75, 1.0.
            for (int i = 1; i <= amount; i++) {
                bar.setTitle(ChatColor.GREEN + "Watching player movement (" + i + "/" + amount + ")");
                bar.setProgress((double) i / (double) amount);
                try {
                    // Thread.sleep takes milliseconds, matching the message; an interrupt is only
                    // logged and the loop carries on.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Every pass reads the same registered check's store; with fewer than two samples,
                // row i-1 stays zeros and is still written out.
                DataStore store = (DataStore) pData.getCheck(hackName).getData(player);
                if (store == null || store.getSamples().size() < 2) {
                    player.sendMessage(ChatColor.YELLOW + "No sense data, probably player didn't move.");
                    continue;
                }

                vectors[i-1] = featureExtractor.compute(store);

                pData.getCheck(hackName).setSampling(false);
            }
            // Removed after all passes, before the file work that may fail, so the player can be
            // sampled again.
            pData.removeCheck(hackName);

            try {
                File file = new File(plugin.getDataFolder(), dataFolder + File.separator + action + ".yml");
                FileConfiguration data = new YamlConfiguration();

                List dataList = new ArrayList<>();
                // createNewFile is true only when no file existed, so a new file starts with an
                // empty list while an existing file's data list is loaded and extended.
                if (file.createNewFile()) {
                    bar.setColor(BarColor.GREEN);
                    bar.setTitle(ChatColor.GOLD + "Done. Creating hack " + ChatColor.YELLOW + action);
                } else {
                    data.load(file);
                    dataList.addAll(data.getList("data", new ArrayList<>()));
                    bar.setColor(BarColor.GREEN);
                    bar.setTitle(ChatColor.GREEN + "Done. Updating hack " + ChatColor.YELLOW + action);
                }
                for (double[] vector : vectors) {
                    dataList.add(ArrayUtils.toObject(vector));
                }
                data.set("data", dataList);

                // Actions whose names begin with "hack." mark the file with is_hack.
                if (action.startsWith("hack.")) {
                    data.set("is_hack", true);
                }

                data.save(file);
                player.sendMessage(ChatColor.GREEN + "Saved learnt data.");
            } catch (IOException | InvalidConfigurationException ex) {
                plugin.getLogger().severe("Unable to save data for hack '" + action + "'");
                ex.printStackTrace();
                bar.setColor(BarColor.RED);
                bar.setTitle(ChatColor.RED + "Unable to save learnt data: " + ex.getMessage());
            }
            // Runs after a save failure too, so the bar is cleared and the network reloaded either
            // way.
            scheduleBarRemoval(player);
            loadNetwork();
        });
    }

    @Override
    public void watch(CommandSender sender, Player player, long time, Consumer callback) {
        PlayerData pData = Main.playerDataManager.getPlayerData(player);
        // Only one registration per player and hack: a running sample, learning session or watch
        // blocks this one.
        if (pData.getCheck(hackName) != null) {
            sender.sendMessage(ChatColor.YELLOW + player.getName() + ChatColor.RED + " is already teaching the plugin. You need to stop it.");
            return;
        }
        pData.addCheck(this.getClass(), hackName);
        BossBar bar = getBar(sender);
        if (bar != null) {
            bar.setTitle("Analyzing player");
            bar.setColor(BarColor.BLUE);
            bar.setProgress(0);
            bar.setVisible(true);
        }

        // Runs every 20 ticks, adding 20 to its count and dividing by time, so for time 200 the
        // bar shows 0, 0.1, 0.2 and so on toward 1.
        int taskID = new SampleProgressTask(this, bar, time).runTaskTimerAsynchronously(plugin, 0, 20).getTaskId();

        // Runs on the server thread once time ticks have passed; the progress task is cancelled
        // first so it stops updating the bar being hidden.
        Bukkit.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (bar != null) {
                Bukkit.getScheduler().cancelTask(taskID);
                getBar(sender).setVisible(false);
            }

            DataStore store = (DataStore) pData.getCheck(hackName).getData(player);
            pData.removeCheck(hackName);

            if (store == null || store.getSamples().size() < 2) return; // no vectors, ignore
            double[] vector = featureExtractor.compute(store);
            CheckResult result = network.evaluate(vector);
            callback.accept(result);
            playerVectors.put(player.getName(), vector);
            return;
        }, time);
    }

    @Override
    public void flagPlayer(Player player, long sampleTime) {
        PlayerData pData = Main.playerDataManager.getPlayerData(player);
        if (pData.getCheck(hackName) != null) {
            return;
        }
        // Registering before scheduling keeps the scan from starting a second sample for this
        // player while one is pending.
        pData.addCheck(getClass(), hackName);

        Bukkit.getServer().getScheduler().runTaskLaterAsynchronously(plugin, () -> {
            // A null here means the registration was removed before the delay ended, and the
            // sample is dropped.
            FlyCheck flyCheck = (FlyCheck) pData.getCheck(hackName);
            if (flyCheck == null) {
                return;
            }

            DataStore store = (DataStore) flyCheck.getData(player);
            // Removed before the remaining filters, so every path from here frees the player for
            // the next scan.
            pData.removeCheck(hackName);
            if (store == null || store.getSamples().size() < 2) return; // no vectors, ignore
            if(player.getPlayer().isDead()) return;
            if(pData.isActionRecentByDefault(PlayerAction.TELEPORT)) return;
            if(pData.isActionRecentByDefault(PlayerAction.DEATH)) return;

            double[] vector = featureExtractor.compute(store);
            CheckResult result = network.evaluate(vector);

            // Violation tracking is created on the first evaluated sample, kept per player name
            // and built with this hack's config.
            if (!playerStats.containsKey(player.getName())) {
                playerStats.put(player.getName(), new PlayerViolations(player, pingMonitor));
            }

            PlayerViolations pv = playerStats.get(player.getName());
            if (pv == null) return;
            // A false from addResult stops here, before any points are added or handlers run.
            if (!pv.addResult(result)) return;

            int hackIndex = result.getCategoryIndex();
            String detectedHackName = getHackName(hackIndex);
            boolean isBad = isHack(detectedHackName);

            if(Main.debug) System.out.println((isBad ? ChatColor.RED : ChatColor.GREEN) + detectedHackName + " " + result.getPercent() + "%");

            // Points are added using the configured edit amount together with the result's
            // percent, and then handleResult decides what follows.
            if(isBad) {
                pv.addBadPoints(elytraConfig.getEditBad(), result.getPercent());
            } else {
                pv.addGoodPoints(elytraConfig.getEditGood(), result.getPercent());
            }
            pv.handleResult(result, detectedHackName, isBad, pData);
        }, sampleTime);
    }
}
