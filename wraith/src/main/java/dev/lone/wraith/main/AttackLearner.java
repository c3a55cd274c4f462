/*
 * Runs a neural classifier over a player's attack behaviour, both for live detection and for
 * recording labelled training samples. Each entry point registers a per-player check under
 * hackName on the player's PlayerData, lets it gather data for a delay, then reads that data back
 * and removes the check. This means flagPlayer, collectData and watch exclude one another for a
 * given player and hack. flagPlayer turns the network's result into good or bad points on a
 * per-name PlayerViolations record, collectData appends feature vectors to a YAML file and reloads
 * the network, and watch hands one evaluation to a callback.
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

public abstract class AttackLearner extends NeuralHack
{
    /**
     * Supplies the point weights passed to addBadPoints and addGoodPoints in flagPlayer; it is not
     * set here, so it has to be assigned before flagPlayer reaches a result.
     */
    public KillauraConfig config;

    public AttackLearner(Plugin plugin, String hackName, String dataFolder, String debugFolder, FeatureExtractor featureExtractor)
    {
        super(plugin, hackName, dataFolder, debugFolder, featureExtractor);

        // Overrides training settings held by NeuralHack; 40 ticks is two seconds at the normal 20
        // ticks per second, the same span as the 2000 ms vector time.
        this.epochs = 100;
        this.defaultTicks = 40;
        this.vectorTimeMillis = 2000;
    }

    @Override
    public void flagPlayer(Player p, long period)
    {
        PlayerData pd = Main.playerDataManager.getPlayerData(p);
        // An existing check means sampling, watching or an earlier flag is still running for this
        // player, so this call is dropped instead of stacked.
        if (pd.getCheck(hackName) != null) {
            return;
        }

        pd.addCheck(this.getClass(), hackName);

        // Runs off the main thread after period ticks; during that delay the registered check
        // collects the attack data read below.
        Bukkit.getServer().getScheduler().runTaskLaterAsynchronously(plugin, () ->
        {
            KillAuraCheck check = (KillAuraCheck) pd.getCheck(hackName);
            if (check == null) {
                return;
            }
            CheckData data = (CheckData) check.getData(p);
            // The check is removed as soon as its data is taken, so every later early return still
            // frees the slot for the next flagPlayer call.
            pd.removeCheck(hackName);

            if (data == null) {
                return;
            }

            if (!data.hasEnoughData()) {
                return;
            }

            if (p.isDead()) {
                return;
            }

            // Samples overlapping a recent teleport or death are discarded instead of being
            // scored.
            if (pd.isActionRecentByDefault(PlayerAction.TELEPORT)) {
                return;
            }
            if (pd.isActionRecentByDefault(PlayerAction.DEATH)) {
                return;
            }

            double[] features = featureExtractor.compute(data);
            CheckResult result = network.evaluate(features);

            // Violation records are created on first use and keyed by player name, so they outlive
            // the check and build up across flags.
            if (!playerStats.containsKey(p.getName())) {
                this.playerStats.put(p.getName(), new PlayerViolations(p, pingMonitor));
            }
            PlayerViolations plStats = playerStats.get(p.getName());
            // Points and result handling only happen when addResult(result) returns true.
            if (plStats != null && plStats.addResult(result)) {
                // The winning category index is mapped to a stored hack name, isHack decides
                // whether that name counts as cheating, and the result's percent scales the points
                // added.
                String resultName = getHackName(result.getCategoryIndex());
                boolean detected = this.isHack(resultName);

                if (Main.debug) {
                    System.out.println((detected ? ChatColor.RED : ChatColor.GREEN) + resultName + " " + result.getPercent() + "%");
                }

                if (detected) {
                    plStats.addBadPoints(config.getEditBad(), result.getPercent());
                } else {
                    plStats.addGoodPoints(config.getEditGood(), result.getPercent());
                }
                plStats.handleResult(result, resultName, detected, pd);
            }
        }, period);
    }

    @Override
    public void collectData(Player player, String fileName, int vectorTimeMillis, int vectorCount)
    {
        PlayerData pd = Main.playerDataManager.getPlayerData(player);
        if (pd.hasCheck(hackName)) {
            player.sendMessage(ChatColor.RED + "Player is already in a sampling process. Please stop sampling first.");
            player.sendMessage(ChatColor.RED + "Plugin is in learning stata. Please wait.");
            return;
        }

        player.sendMessage(ChatColor.GREEN + "Learning... " + ChatColor.YELLOW + vectorTimeMillis + ChatColor.GREEN + " ms for a vector, " + ChatColor.YELLOW + vectorCount + ChatColor.GREEN + " vectors");

        // Registered before the task starts, so a second request is refused at once.
        pd.addCheck(this.getClass(), hackName);
        Bukkit.getServer().getScheduler().runTaskAsynchronously(plugin, () ->
        {
            BossBar bar = getBar(player);
            bar.setVisible(true);
            bar.setColor(BarColor.YELLOW);
            bar.setProgress(0);
            // One row per requested vector, each sized to the extractor's dimensions; rows start
            // as zeros.
            double[][] trainingVectors = new double[vectorCount][featureExtractor.dimensions];

            for (int j = 1; j <= vectorCount; j++)
            {
                bar.setTitle(ChatColor.GREEN + "Watching player attack (" + j + "/" + vectorCount + ")");
                // The bar is advanced before each sleep, so with vectorCount 4 it reads 0.25, 0.5,
                // 0.75 and 1.0 as each window begins, and the loop takes about four times
                // vectorTimeMillis.
                bar.setProgress((double) j / (double) vectorCount);

                try {
                    Thread.sleep(vectorTimeMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                CheckData data = (CheckData) pd.getCheck(hackName).getData(player);
                // When a window has too little data the player is told and that row keeps its zero
                // values, which are written out with the others.
                if (data == null || !data.hasEnoughData()) {
                    player.sendMessage(ChatColor.YELLOW + "No sense data, probably player didn't move.");
                } else {
                    trainingVectors[j - 1] = featureExtractor.compute(data);
                    // Only the sampling flag is changed here; the check stays registered until the
                    // loop ends.
                    pd.getCheck(hackName).setSampling(false);
                }
            }
            pd.removeCheck(hackName);

            try {
                File watchFile = new File(plugin.getDataFolder(), this.dataFolder + File.separator + fileName + ".yml");
                FileConfiguration watchConfig = new YamlConfiguration();
                List<Object> vectors = new ArrayList<>();

                // createNewFile returns false when the file already exists; the existing "data"
                // list is then loaded first, so new vectors are appended to it instead of
                // replacing it.
                if (!watchFile.createNewFile()) {
                    watchConfig.load(watchFile);
                    vectors.addAll(watchConfig.getList("data", new ArrayList<>()));
                    bar.setColor(BarColor.GREEN);
                    bar.setTitle(ChatColor.GREEN + "Done. Updating hack " + ChatColor.YELLOW + fileName);
                } else {
                    bar.setColor(BarColor.GREEN);
                    bar.setTitle(ChatColor.GOLD + "Done. Creating hack " + ChatColor.YELLOW + fileName);
                }

                //Add vectors to file
                for (double[] vector : trainingVectors) {
                    // Each primitive row is boxed into a Double array so YamlConfiguration can
                    // store it as a list of numbers.
                    vectors.add(ArrayUtils.toObject(vector));
                }

                watchConfig.set("data", vectors);

                // A "hack." prefix on the file name marks the whole file as cheating samples.
                if (fileName.startsWith("hack.")) {
                    watchConfig.set("is_hack", true);
                }

                watchConfig.save(watchFile);
                player.sendMessage(ChatColor.GREEN + "Saved learnt data.");
            } catch (IOException | InvalidConfigurationException e) {
                plugin.getLogger().severe("Unable to save data for hack '" + fileName + "'");
                e.printStackTrace();
                bar.setColor(BarColor.RED);
                bar.setTitle(ChatColor.RED + "Unable to save learnt data: " + e.getMessage());
            }

            scheduleBarRemoval(player);

            // Reloading lets the network pick up the vectors just written; it runs even when the
            // save failed.
            loadNetwork();
        });
    }

    @Override
    public void watch(CommandSender watcher, Player target, long ticksDelay, Consumer<CheckResult> callback) {
        PlayerData pd = Main.playerDataManager.getPlayerData(target);
        if (pd.getCheck(hackName) != null) {
            watcher.sendMessage(ChatColor.YELLOW + target.getName() + ChatColor.RED + " is already teaching the plugin. You need to stop it.");
            return;
        }

        pd.addCheck(this.getClass(), hackName);

        // Unlike the other two entry points this task runs on the main thread; the callback gets
        // null when there was too little data, otherwise the result, and the feature vector is
        // also kept by player name.
        Bukkit.getServer().getScheduler().runTaskLater(plugin, () ->
        {
            CheckData data = (CheckData) pd.getCheck(hackName).getData(target);
            pd.removeCheck(hackName);
            if (data == null || !data.hasEnoughData()) {
                callback.accept(null);
            } else {
                double[] features = featureExtractor.compute(data);
                callback.accept(network.evaluate(features));
                playerVectors.put(target.getName(), features);
            }
        }, ticksDelay);
    }
}
