/*
 * Runs the same classifier scheme as the attack learner but on movement samples, and adds a
 * periodic scan that opens a flag window for each eligible online player. The scan in start
 * filters players by vehicle, ping, server state, flight exemption, recent join, fall damage or
 * death, elytra, a bypass permission and playtime, then calls flagPlayer with a 20-tick window.
 * Detection, sampling and watching share one per-player check slot under hackName on PlayerData,
 * so they exclude one another. watch also shows the watcher a progress bar driven by ProgressTask.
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

public abstract class MovementLearner extends NeuralHack
{
    /**
     * Read by start for the elytra exemption and by flagPlayer for the point weights, so it has to
     * be assigned before start runs.
     */
    public ElytraAwareConfig config;

    public MovementLearner(Plugin plugin, String hackName, String dataFolder, String debugFolder, FeatureExtractor featureExtractor) {
        super(plugin, hackName, dataFolder, debugFolder, featureExtractor);
    }

    /**
     * Length in ticks of each flag window opened by start, one second at 20 ticks per second,
     * which is shorter than the 25-tick scan period.
     */
    private final int interval = 20;

    @Override
    public void start()
    {
        // Runs off the main thread, first after 25 ticks and then every 25 ticks.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.isInsideVehicle()) {
                    continue;
                }
                if (PingReader.getInstance().hasHighPing(p)) {
                    continue;
                }
                if (PingReader.getInstance().isLegacyTpsServer()) {
                    continue;
                }
                if (PlayerData.isFlightExempt(p)) {
                    continue;
                }

                PlayerData pd = Main.playerDataManager.getPlayerData(p);

                if (pd.isActionRecentByDefault(PlayerAction.JOIN)) {
                    continue;
                }
                // Falls and deaths within the last 3000 ms exempt a player, while joins use the
                // default recent window.
                if (pd.isActionRecent(PlayerAction.FALL_DAMAGE, 3000)) {
                    continue;
                }
                if (pd.isActionRecent(PlayerAction.DEATH, 3000)) {
                    continue;
                }
                if (config.disablesOnElytra() && pd.isWearingElytra()) {
                    continue;
                }
                // The permission node is built from hackName, so each hack has its own bypass.
                if (p.hasPermission("w.hacks.bypass." + hackName)) {
                    continue;
                }
                // Players whose playtime in hours exceeds the monitor's threshold are no longer
                // checked.
                if (ViolationConfig.getPlaytimeHours(p) > pingMonitor.getDisableCheckThreshold()) {
                    continue;
                }
                // flagPlayer returns early when a check is still running, so an overlapping scan
                // does not open a second window.
                flagPlayer(p, interval);
            }
        }, 25L, 25L);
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
            // Rows start as zeros; a window with fewer than two samples leaves its row untouched,
            // and that row is saved like the rest.
            double[][] trainingVectors = new double[vectorCount][featureExtractor.dimensions];

            for (int j = 1; j <= vectorCount; j++)
            {
                bar.setTitle(ChatColor.GREEN + "Watching player movement (" + j + "/" + vectorCount + ")");
                // With vectorCount 5 the bar reads 0.2, 0.4, 0.6, 0.8 and 1.0, advancing as each
                // window starts rather than when it ends.
                bar.setProgress((double) j / (double) vectorCount);

                try {
                    Thread.sleep(vectorTimeMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                DataStore d = (DataStore) pd.getCheck(hackName).getData(player);
                // At least two movement samples are needed before features are computed.
                if (d == null || d.getSamples().size() < 2) {
                    player.sendMessage(ChatColor.YELLOW + "No sense data, probably player didn't move.");
                } else {
                    trainingVectors[j - 1] = featureExtractor.compute(d);

                    pd.getCheck(hackName).setSampling(false);
                }
            }
            pd.removeCheck(hackName);

            try {
                File watchFile = new File(plugin.getDataFolder(), this.dataFolder + File.separator + fileName + ".yml");
                FileConfiguration watchConfig = new YamlConfiguration();
                List<Object> args = new ArrayList<>();

                // An existing file is loaded and its "data" list kept, so repeated sessions under
                // one name append their vectors.
                if (!watchFile.createNewFile()) {
                    watchConfig.load(watchFile);
                    args.addAll(watchConfig.getList("data", new ArrayList<>()));
                    bar.setColor(BarColor.GREEN);
                    bar.setTitle(ChatColor.GREEN + "Done. Updating hack " + ChatColor.YELLOW + fileName);
                } else {
                    bar.setColor(BarColor.GREEN);
                    bar.setTitle(ChatColor.GOLD + "Done. Creating hack " + ChatColor.YELLOW + fileName);
                }

                //Add vectors to file
                for (double[] s : trainingVectors) {
                    // Boxing each row into a Double array lets YamlConfiguration write it as a
                    // list of numbers.
                    args.add(ArrayUtils.toObject(s));
                }

                watchConfig.set("data", args);

                // Files whose names start with "hack." are marked as cheating samples.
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

            // The network is rebuilt after every session, including one whose save failed.
            loadNetwork();
        });
    }

    @Override
    public void watch(CommandSender watcher, Player target, long ticksDelay, Consumer<CheckResult> callback)
    {
        PlayerData pd = Main.playerDataManager.getPlayerData(target);
        if (pd.getCheck(hackName) != null) {
            watcher.sendMessage(ChatColor.YELLOW + target.getName() + ChatColor.RED + " is already teaching the plugin. You need to stop it.");
            return;
        }

        pd.addCheck(this.getClass(), hackName);

        // The bar belongs to the watcher, not the target; when there is none, ProgressTask cancels
        // itself on its first run.
        BossBar bar = getBar(watcher);
        if (bar != null) {
            bar.setTitle("Analyzing player");
            bar.setColor(BarColor.BLUE);
            bar.setProgress(0);
            bar.setVisible(true);
        }
        // The task repeats every 20 ticks with ticksDelay as its total, so with ticksDelay 100 it
        // shows 0, 0.2, 0.4, 0.6 and 0.8 at ticks 0 to 80, and near tick 100 the delayed task
        // below cancels it.
        int taskId = new ProgressTask(this, bar, ticksDelay).runTaskTimerAsynchronously(plugin, 0L, 20L).getTaskId();
        Bukkit.getServer().getScheduler().runTaskLater(plugin, () ->
        {
            // Cancelling by id stops the bar updates before the bar is hidden.
            if (bar != null) {
                Bukkit.getScheduler().cancelTask(taskId);
                getBar(watcher).setVisible(false);
            }
            DataStore data = (DataStore) pd.getCheck(hackName).getData(target);
            pd.removeCheck(hackName);
            // With fewer than two samples the callback is never invoked, so callers get no call at
            // all rather than a null result.
            if (data != null && data.getSamples().size() >= 2) {
                double[] arr = featureExtractor.compute(data);
                callback.accept(network.evaluate(arr));
                playerVectors.put(target.getName(), arr);
            }
        }, ticksDelay);
    }

    @Override
    public void flagPlayer(Player p, long period)
    {
        PlayerData pd = Main.playerDataManager.getPlayerData(p);
        if (pd.getCheck(hackName) != null) {
            return;
        }

        pd.addCheck(this.getClass(), hackName);
        Bukkit.getServer().getScheduler().runTaskLaterAsynchronously(plugin, () ->
        {
            // The check may already be gone, in which case the task ends before any data is read.
            Check ct = pd.getCheck(hackName);
            if (ct == null) {
                return;
            }
            CheckInput data = (CheckInput) ct.getData(p);
            // Removed right after its data is read, so the next scan can flag the player again
            // even when one of the returns below fires.
            pd.removeCheck(hackName);

            if (data == null) {
                return;
            }

            // Dead players and samples overlapping a recent teleport or death are dropped without
            // touching the violation record.
            if (p.getPlayer().isDead()) {
                return;
            }

            if (pd.isActionRecentByDefault(PlayerAction.TELEPORT)) {
                return;
            }
            if (pd.isActionRecentByDefault(PlayerAction.DEATH)) {
                return;
            }

            double[] arr = featureExtractor.compute(data);
            CheckResult result = network.evaluate(arr);

            // The violation record is created on first use and kept by player name, so points
            // build up across scans.
            if (!playerStats.containsKey(p.getName())) {
                this.playerStats.put(p.getName(), new PlayerViolations(p, pingMonitor));
            }
            PlayerViolations plStats = playerStats.get(p.getName());
            // Points are added only when addResult accepts the result; the category name picked by
            // the network selects bad or good points, each scaled by the result's percent.
            if (plStats != null && plStats.addResult(result)) {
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
}
