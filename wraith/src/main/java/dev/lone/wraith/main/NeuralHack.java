/*
 * Builds a classifier network from YAML files of labelled feature vectors, one file per category,
 * and registers the admin commands that inspect, retrain, test and feed it. loadNetwork creates a
 * fresh network and gives each file name a category index in hackIndices and a hack flag in
 * hackIsHack. It then adds every stored vector as a data point and trains on a scheduler thread.
 * The train and fix commands write new vectors through collectData and saveData, and fix then
 * reloads everything. The test command loops the subclass's watch and reports the best-matching
 * category.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.PlayerAnalysis;
import dev.lone.wraith.Main;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public abstract class NeuralHack {
    protected Plugin plugin;
    protected String hackName;
    public String dataFolder;
    public String debugFolder;

    /**
     * Handed to NeuralNetwork as its starting learning rate, decay factor and lower bound.
     */
    protected double initialRate = 0.5;
    protected double decayRate = 0.99D;
    protected double minRate = 0.01D;

    /**
     * epochs is the number of trainEpoch passes per load. defaultTicks is the test duration when
     * no count is given. vectorTimeMillis is handed to collectData by the train command.
     */
    protected int epochs = 1;
    protected int defaultTicks = 40;
    protected int vectorTimeMillis = 6000;
    /**
     * Vector count for train when no count is given or the given one does not parse.
     */
    private final int defaultVectorCount = 10;

    /**
     * volatile so that threads other than the one running loadNetwork see the network it most
     * recently assigned.
     */
    protected volatile NeuralNetwork network;
    protected FeatureExtractor featureExtractor;
    /**
     * hackIndices maps a category name to its index, following the sorted file order. hackIsHack
     * maps the same name to the file's is_hack flag.
     */
    public Map<String, Integer> hackIndices = new HashMap<>();
    public Map<String, Boolean> hackIsHack = new HashMap<>();
    /**
     * Both maps are keyed by player name. saveData stores the vector held here, and the data
     * command prints the violation stats.
     */
    LinkedHashMap<String, double[]> playerVectors = new LinkedHashMap<>();
    LinkedHashMap<String, PlayerViolations> playerStats = new LinkedHashMap<>();
    /**
     * One dummy per sender name, so a second mob command replaces the first. bossBars is keyed the
     * same way.
     */
    private LinkedHashMap<String, Entity> zombies = new LinkedHashMap<>();
    LinkedHashMap<String, BossBar> bossBars = new LinkedHashMap<>();
    ViolationConfig pingMonitor;

    /**
     * featureExtractor must be assigned before loadNetwork, which reads its dimensions. Commands
     * are registered only when a command manager already exists.
     */
    public NeuralHack(Plugin plugin, String hackName, String dataFolder, String debugFolder, FeatureExtractor featureExtractor) {
        this.plugin = plugin;
        this.hackName = hackName;
        this.dataFolder = dataFolder;
        this.debugFolder = debugFolder;

        this.featureExtractor = featureExtractor;
        loadNetwork();
        if (Main.commandManager != null) registerCommands();
    }



    public abstract void start();
    public abstract void collectData(Player player, String fileName, int vectorTimeMillis, int vectorCount);
    public abstract void watch(CommandSender sender, Player player, long ticksDuration, Consumer<CheckResult> callback);
    public abstract void flagPlayer(Player target, long period);

    protected void loadNetwork() {

        // In dev mode the bundled resources are copied into the plugin folder and loaded from
        // there directly.
        if (Main.devMode) {
            try {
                ResourceUtil.saveResources(plugin.getDataFolder().getPath(), dataFolder);
                ResourceUtil.saveResources(plugin.getDataFolder().getPath(), debugFolder);
            } catch (IOException e) {
                plugin.getLogger().severe("Unable to save resource file for: " + hackName);
                e.printStackTrace();
            }
        }

        // Every load starts from an untrained network sized by the extractor and resets the
        // category indices, so earlier training is discarded.
        network = new NeuralNetwork(this.featureExtractor.dimensions, initialRate, decayRate, minRate);
        clearHacks();

        File[] files;
        String learnedFolder = dataFolder;
        if (Main.devMode) {
            files = new File(plugin.getDataFolder(), dataFolder).listFiles();
            // In dev mode a missing or empty folder ends the load early, leaving the new network
            // untrained and with no categories.
            if (files == null) {
                plugin.getLogger().severe("Unable to read learned data: '" + dataFolder + "' is not a directory or an I/O error occurred");
                return;
            }
            if (files.length == 0) {
                return;
            }
        }

        // Outside dev mode the bundled learned data is extracted from the plugin jar into a temporary folder
        if (!Main.devMode) {
            // Bundled files are extracted under tmp, while user-recorded categories stay in the
            // plain data folder created just below.
            learnedFolder = "tmp" + File.separator + dataFolder;
            new File(plugin.getDataFolder() + File.separator + learnedFolder).mkdirs();
            new File(plugin.getDataFolder(), dataFolder).mkdirs();

            CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
            if (codeSource != null) {
                URL jarLocation = codeSource.getLocation();
                ZipInputStream zipStream = null;
                try {
                    zipStream = new ZipInputStream(jarLocation.openStream());
                    ZipEntry entry;
                    while ((entry = zipStream.getNextEntry()) != null) {
                        String currentEntry = entry.getName();
                        // Only .yml entries under hacks/ are copied, and an entry already present
                        // under tmp is left untouched.
                        if (currentEntry.startsWith("hacks/") && currentEntry.endsWith(".yml") && !new File(plugin.getDataFolder() + File.separator + "tmp" + File.separator + currentEntry).exists()) {
                            FileUtils.copyInputStreamToFile(plugin.getResource(currentEntry), new File(plugin.getDataFolder() + File.separator + "tmp" + File.separator + currentEntry));
                        }
                    }
                } catch (IOException e) {
                    Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Error extracting data! StackTrace:");
                    e.printStackTrace();
                } finally {
                    // Closes the jar stream whether extraction finished or failed.
                    IOUtils.closeQuietly(zipStream);
                }
            } else {
                Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Error extracting data");
            }
        }

        if (Main.debug) System.out.println("Init hack type: " + hackName + " | " + learnedFolder);
        // Lists .yml files recursively, including subfolders of the learned folder.
        List<File> learnedFiles = new ArrayList<>(FileUtils.listFiles(new File(plugin.getDataFolder(), learnedFolder), new RegexFileFilter(".*\\.yml$"), DirectoryFileFilter.DIRECTORY));
        // Outside dev mode the categories recorded with train and fix are learned too, next to the bundled ones
        if (!Main.devMode) learnedFiles.addAll(FileUtils.listFiles(new File(plugin.getDataFolder(), dataFolder), new RegexFileFilter(".*\\.yml$"), DirectoryFileFilter.DIRECTORY));

        // Sorting by full path fixes the index order. For example, P/hacks/x/legit.yml sorts
        // before P/tmp/hacks/x/hack.fly.yml because "hacks" precedes "tmp", so legit gets index 0
        // and hack.fly gets 1.
        Collections.sort(learnedFiles);
        for (File f : learnedFiles) {
            // Files named disabled.* get no index and contribute no data.
            if (f.getName().startsWith("disabled.")) {
                if (Main.debug)
                    System.out.println(ChatColor.RED + "Skipped disabled hack " + ChatColor.WHITE + f.getName());
                continue;
            }

            FileConfiguration fc;
            try {
                fc = new YamlConfiguration();
                fc.load(f);
                // A missing data key yields no points, and a missing is_hack reads as false.
                List<List<Double>> data = (List<List<Double>>) fc.getList("data", new ArrayList<>());
                boolean isHack = fc.getBoolean("is_hack", false);
                // The category is the file name without extension. The same name in both folders
                // shares one index, so bundled and user vectors merge, labelled with the first
                // file's flag.
                String hackTypeName = FilenameUtils.removeExtension(f.getName());
                if (!hackIndices.containsKey(hackTypeName)) {
                    registerHack(hackTypeName, isHack);
                }
                int categoryIndex = hackIndices.get(hackTypeName);
                for (List<Double> dataArray : data) {
                    // Each stored list becomes one point carrying the file's hack label and
                    // category index.
                    network.addData(new DataPoint(isHack, categoryIndex, dataArray.stream().mapToDouble(Double::doubleValue).toArray()));
                }
                if (Main.debug) System.out.println("Loaded hack data: " + hackTypeName + " | " + data.size());
            } catch (InvalidConfigurationException | IOException e) {
                e.printStackTrace();
                plugin.getLogger().severe("Unable to read learned data from '" + f.getName() + "'");
            }
        }

        // tmp is deleted after loading, so each later load extracts the jar contents again.
        if (!Main.devMode) {
            try {
                FileUtils.deleteDirectory(new File(plugin.getDataFolder() + File.separator + "tmp"));
            } catch (IOException e) {
                Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Error deleting tmp folder");
                e.printStackTrace();
            }
        }

        if (Main.debug) System.out.println("Processing hack data: " + hackName);

        // The task keeps the network built here, even if a rebuild replaces the field meanwhile.
        NeuralNetwork built = network;
        // Training runs on an async scheduler thread, and the command or startup that triggered it
        // returns at once. prepareData and initialize run before the lock; the epoch loop holds
        // the network's monitor.
        Bukkit.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            int epochCount = epochs;
            built.prepareData();
            built.initialize();
            synchronized (built) {

                // Runs exactly epochs passes; with the default of 1, that is a single trainEpoch.
                for (int i = 0; i <= (epochCount - 1); i++) {
                    built.trainEpoch();
                }
                if (Main.debug) printAccuracy();
            }
        });
    }

    /**
     * For each category, evaluates the points whose getSize equals that category's index. A point
     * counts as right when the predicted index matches, or when predicted and true categories
     * agree on being hack or not. For example, hack.fly predicted as another hack category still
     * counts.
     */
    private void printAccuracy() {
        hackIndices.forEach((key, index) -> {
            boolean isHacking = isHackIndex(index);
            String categoryName = getHackName(index);
            double right = 0;
            double all = 0;
            for (DataPoint point : network.getData()) {
                if (point.getSize() != index)
                    continue;
                CheckResult est = network.evaluate(point.getValues());
                double score;
                try {
                    score = FeatureExtractor.roundTo(est.getLikelihood() * 100D, 2, RoundingMode.HALF_UP);
                } catch (Exception ex) {
                    score = -1;
                }

                boolean estimateHacking = isHackIndex(est.getCategoryIndex());

                if (index == est.getCategoryIndex() || estimateHacking && isHacking || !estimateHacking && !isHacking)
                    right++;
                all++;
            }
            // With no matching points this is 0/0, which is NaN; NaN < 100 is false, so nothing is
            // printed.
            double acc = right / all * 100D;
            if (acc < 100) {
                System.out.println(categoryName);
                System.out.printf("    Accuracy: %s%n", acc);
            }
        });
    }

    private void registerCommands() {
        // Every command name ends with hackName, so each detector instance gets its own set of
        // subcommands.
        Main.commandManager.register("version " + hackName, (s, args) -> {
            s.sendMessage(ChatColor.GREEN + "You are running plugin version: " + ChatColor.YELLOW + plugin.getDescription().getVersion());
            s.sendMessage(ChatColor.GOLD + "Made by Jordan Quill");
        });

        Main.commandManager.register("network " + hackName, (s, args) -> {
            // The info object's threshold, cooldown, step and multiplier are shown under the
            // labels below.
            PunishmentStep networkSettings = network.getInfo();

            s.sendMessage(Main.fullPrefix);
            s.sendMessage(ChatColor.DARK_AQUA + "  Brain info: ");
            s.sendMessage(ChatColor.DARK_AQUA + "      Input vectors: " + ChatColor.GRAY + networkSettings.getThreshold());
            s.sendMessage(ChatColor.DARK_AQUA + "      Output layer neurons: " + ChatColor.GRAY + networkSettings.getCooldown() + " neuron(s)");
            if (Main.devMode) {
                s.sendMessage(ChatColor.DARK_AQUA + "  Neural network learning statistics:");
                s.sendMessage(ChatColor.DARK_AQUA + "    Epoch: " + ChatColor.GRAY + networkSettings.getStep());
                s.sendMessage(ChatColor.DARK_AQUA + "    Current step size: " + ChatColor.GRAY + networkSettings.getMultiplier());
            }
            s.sendMessage(ChatColor.DARK_AQUA + "  Hacks memory:");
            s.sendMessage(ChatColor.DARK_AQUA + "      Loaded: " + ChatColor.GRAY + hackIndices.size());
            if (Main.devMode) {
                s.sendMessage(ChatColor.DARK_AQUA + "    Mappings: ");
                hackIndices.forEach((key, value) -> {
                    s.sendMessage(ChatColor.GRAY + "  - [" + value + "] " + key);
                });
            } else {
                s.sendMessage(ChatColor.DARK_AQUA + "    List: ");
                hackIndices.forEach((key, value) -> {
                    s.sendMessage(ChatColor.GRAY + "  - " + key);
                });
            }
        });

        Main.commandManager.register("train " + hackName, (s, args) -> {
            // Needs permission and a category. The sender is cast to Player, so train must be run
            // by a player.
            if (PermissionUtil.isDenied(s)) return;
            if (args.length < 1) {
                s.sendMessage(ChatColor.RED + "Wrong parameters! /ww train <hack> <category> [vectors]");
                return;
            }

            Player player = (Player) s;
            PlayerData playerData = Main.playerDataManager.getPlayerData(player);
            // A running test loop re-dispatches itself while enabled, so it is stopped first.
            if (playerData.enabled) {
                Bukkit.dispatchCommand(s, "ww stop " + hackName + " " + playerData.player.getName());
            }

            s.sendMessage(ChatColor.RED + "Start in 2 seconds...");
            // Collection starts after 40 ticks, matching the two-second notice. args[0] is the
            // category passed as fileName, and args[1] optionally sets the vector count.
            TaskRunner.runSyncLater(() -> {
                int vectorsCount = defaultVectorCount;
                if (args.length == 2) vectorsCount = CommonUtils.parseIntOrDefault(args[1], defaultVectorCount);
                collectData(player, args[0], vectorTimeMillis, vectorsCount);
            }, 40L);
        });

        Main.commandManager.register("rebuild " + hackName, (s, args) -> {
            // Retrains from disk, picking up any files changed since the last load.
            loadNetwork();
            s.sendMessage(ChatColor.GREEN + "Rebuilt neural network.");
        });

        Main.commandManager.register("test " + hackName, (s, args) -> {
            if (args.length != 1 && args.length != 2 && args.length != 3) {
                s.sendMessage(ChatColor.RED + "Wrong parameters! /ww test <hack> <player> [seconds]");
                return;
            }
            Player player = Bukkit.getServer().getPlayer(args[0]);
            if (player == null) {
                s.sendMessage(ChatColor.RED + "Unable to find the player " + ChatColor.YELLOW + args[0]);
                return;
            }
            // isNumeric rejects signs and decimals, so parseInt below only sees digit strings.
            if (args.length >= 2 && !StringUtils.isNumeric(args[1])) {
                s.sendMessage(ChatColor.YELLOW + args[1] + ChatColor.RED + " is not a valid number");
                return;
            }

            PlayerData playerData = Main.playerDataManager.getPlayerData(player);
            // For example, "test <hack> Steve" watches for 40 ticks and "test <hack> Steve 100"
            // watches for 100.
            long ticks = args.length == 1 ? defaultTicks : Integer.parseInt(args[1]);

            // Only the first run waits 40 ticks; self-dispatched repeats start at once. Setting
            // enabled here marks the loop as running, so that stop can end it.
            long delay = playerData.enabled ? 0L : 40L;
            if (delay > 0) {
                s.sendMessage(ChatColor.RED + "Start in 2 seconds...");
            }
            playerData.enabled = true;
            TaskRunner.runSyncLater(() -> {
                s.sendMessage(ChatColor.GREEN + "Watching actions of " + ChatColor.YELLOW + args[0] + ChatColor.GREEN + " for " + ChatColor.YELLOW + ticks + ChatColor.GREEN + " ticks");
                watch(s, player, ticks, r -> {
                    // A null result means the watch gathered no data; the loop still continues
                    // below.
                    if (r != null) {
                        double score = -1;
                        try {
                            score = FeatureExtractor.roundTo(r.getLikelihood() * 100D, 2, RoundingMode.HALF_UP);
                        } catch (Exception ignored) {
                        }
                        boolean isHacking = isHackIndex(r.getCategoryIndex());
                        s.sendMessage(CommonUtils.colorize("&8[&6Results&8]"));
                        s.sendMessage(CommonUtils.colorize("&8>> &eBest match: ") + (isHacking ? ChatColor.RED : ChatColor.GRAY) + getHackName(r.getCategoryIndex()));
                        s.sendMessage(CommonUtils.colorize("&8>> &eDifference: ") + ChatColor.GRAY + r.getDifference());
                        s.sendMessage(CommonUtils.colorize("&8>> &eLikelihood: ") + ChatColor.GRAY + score + "%");
                    } else {
                        s.sendMessage(CommonUtils.colorize("&8No data, skip"));
                    }
                    // Re-runs the same test with the same tick count while enabled, so testing
                    // repeats until stop clears the flag.
                    if (playerData.enabled) {
                        Bukkit.dispatchCommand(s, "ww test " + hackName + " " + player.getName() + " " + ticks);
                    }
                    if (Main.devMode) {
                        PlayerAnalysis.stopAnalysis(player);
                    }
                });
            }, delay);
        });

        Main.commandManager.register("stop " + hackName, (s, args) -> {
            if (args.length == 0) {
                s.sendMessage(Main.prefix + Main.language.getMessage("wrong-usage"));
                return;
            }
            Player player = Bukkit.getServer().getPlayer(args[0]);
            if (player == null) {
                s.sendMessage(ChatColor.RED + "Unable to find the player " + ChatColor.GRAY + args[0]);
                return;
            }
            PlayerData playerData = Main.playerDataManager.getPlayerData(player);
            // Clears only the flag; the current watch still finishes and reports before the loop
            // ends.
            playerData.enabled = false;
            s.sendMessage(ChatColor.YELLOW + "Stopping for player " + ChatColor.GRAY + args[0]);
        });

        Main.commandManager.register("mob " + hackName, (s, args) -> {
            if (PermissionUtil.isDenied(s)) return;
            // Only the console or an operator gets a dummy.
            if (s instanceof ConsoleCommandSender || s.isOp()) {
                spawnDummy(s);
            }
        });

        Main.commandManager.register("fix " + hackName, (s, args) -> {
            // args[0] is the category and args[1] an online player whose latest vector is saved.
            // The network is then rebuilt so the vector is learned.
            if (args.length < 2 || Bukkit.getPlayer(args[1]) == null) {
                s.sendMessage(Main.prefix + Main.language.getMessage("wrong-usage"));
                return;
            }
            saveData(s, Bukkit.getPlayer(args[1]), args[0]);
            s.sendMessage(ChatColor.GREEN + "Reclassified correctly");
            loadNetwork();
        });

        Main.commandManager.register("data " + hackName, (sender, args) -> {
            if (args.length == 0) {
                sender.sendMessage(Main.prefix + Main.language.getMessage("wrong-usage"));
                return;
            }
            PlayerViolations stat = playerStats.get(args[0]);
            if (stat != null) {
                sender.sendMessage(ChatColor.YELLOW + "VL: " + ChatColor.RED + stat.getBadPointsInt() + ChatColor.GRAY + " / " + ChatColor.GREEN + stat.getGoodPointsInt());
                ((Set<Map.Entry<Integer, double[]>>) stat.getViolationAverages().entrySet()).forEach(((Map.Entry<Integer, double[]> entry) -> {
                    boolean isHack = isHack(getHackName(entry.getKey()));
                    sender.sendMessage(((isHack) ? ChatColor.RED : ChatColor.GREEN) +
                            getHackName(entry.getKey()) + ": " +
                            entry.getValue()[0] * 100 + "% (" +
                            "matched " +
                            ((int) entry.getValue()[1]) +
                            " times" + ")");
                }));
            } else {
                sender.sendMessage(ChatColor.GRAY + "No data about this player. Please wait some seconds...");
            }
            sender.sendMessage(" ");
        });
    }


    /**
     * Appends the player's current vector to the category's file, creating the file when needed.
     * Names starting with "hack." are marked is_hack true.
     */
    public void saveData(CommandSender sender, Player playerExample, String hackTypeName) {
        try {
            File baseFolder = new File(plugin.getDataFolder(), dataFolder);
            File file = new File(plugin.getDataFolder(), dataFolder + File.separator + hackTypeName + ".yml");
            // Names that resolve outside the data folder, such as "../x", are refused before any
            // file is created.
            if (!isInsideFolder(baseFolder, file)) {
                sender.sendMessage(ChatColor.RED + "Invalid category name: " + ChatColor.YELLOW + hackTypeName);
                return;
            }
            FileConfiguration inputData = new YamlConfiguration();
            List<Object> dataList = new ArrayList<Object>();
            // createNewFile returns false when the file already exists; its data and keys are then
            // loaded so the save extends them instead of overwriting.
            if (!file.createNewFile()) {
                inputData.load(file);
                dataList.addAll(inputData.getList("data", new ArrayList<>()));
                sender.sendMessage(ChatColor.GREEN + "Category " + ChatColor.YELLOW + hackTypeName + ChatColor.GREEN + " already exists. Appending data to the category...");
            }
            // ArrayUtils.toObject boxes the double[] into Double[] so YAML stores it as a list.
            dataList.add(ArrayUtils.toObject(playerVectors.get(playerExample.getName())));
            inputData.set("data", dataList);
            if (hackTypeName.startsWith("hack.")) inputData.set("is_hack", true);
            inputData.save(file);
            sender.sendMessage(ChatColor.GREEN + "Saved data.");
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().severe("Unable to save learnt data for hack '" + hackTypeName + "'");
            e.printStackTrace();
            sender.sendMessage(ChatColor.RED + "Unable to save learnt data: " + e.getMessage());
        }
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator stops a sibling prefix match,
     * such as folder hacks/Air accepting hacks/AirX/a.yml.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) folderPath += File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    private void spawnDummy(CommandSender s) {
        // A still-living dummy from the same sender is removed before a new one spawns.
        if (zombies.containsKey(s.getName())) {
            Entity e = zombies.get(s.getName());
            if (e != null && !e.isDead()) {
                e.remove();
            }
        }

        Player p = (Player) s;
        // Places the zombie five blocks along the player's look direction and two blocks higher.
        Location loc = p.getLocation().add(p.getEyeLocation().getDirection().multiply(5));
        loc.setY(loc.getY() + 2);
        Zombie zombie = (Zombie) p.getWorld().spawnEntity(loc, EntityType.ZOMBIE);

        zombie.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20000);
        zombie.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(20000);
        zombie.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.35);

        // Health starts at 100 under a 20000 maximum. Level-255 absorption and 20000 armour let it
        // soak up many hits.
        zombie.setHealth(100);
        zombie.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 999999, 255, true));

        zombies.put(p.getName(), zombie);
    }

    /**
     * Creates a hidden segmented bar shown only to the sender and stores it by name; the sender
     * must be a player.
     */
    BossBar createBar(CommandSender s) {
        BossBar bar = Bukkit.createBossBar("", BarColor.BLUE, BarStyle.SEGMENTED_10);
        bar.setVisible(false);
        bar.addPlayer((Player) s);
        bossBars.put(s.getName(), bar);
        return bar;
    }

    /**
     * Returns null for non-players; otherwise returns the stored bar, creating it on first use.
     */
    BossBar getBar(CommandSender s) {
        if (!(s instanceof Player)) return null;
        if (!hasBar(s)) return createBar(s);
        return bossBars.get(s.getName());
    }

    boolean hasBar(CommandSender s) {
        return bossBars.containsKey(s.getName());
    }

    void removeBar(CommandSender s) {
        bossBars.remove(s.getName());
    }

    void scheduleBarRemoval(CommandSender s) {
        if (!hasBar(s)) return;
        // A BarRemover runs 100 ticks later on an async thread; senders without a bar are skipped.
        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, new BarRemover(this, s), 100);
    }

    private void registerHack(String name, boolean isHack) {
        // The new index equals the current map size, so after clearHacks the indices run 0, 1, 2
        // in registration order.
        hackIndices.put(name, hackIndices.size());
        hackIsHack.put(name, isHack);
    }

    /**
     * Linear reverse lookup over the name map; an index no name holds yields null.
     */
    public String getHackName(int index) {
        for (Map.Entry<String, Integer> m : hackIndices.entrySet()) {
            if (m.getValue() == index) {
                return m.getKey();
            }
        }
        return null;
    }

    /**
     * An unknown name counts as not a hack.
     */
    public boolean isHack(String hackName) {
        for (Map.Entry<String, Boolean> m : hackIsHack.entrySet()) {
            if (m.getKey().equals(hackName)) {
                return m.getValue();
            }
        }
        return false;
    }

    /**
     * Resolves the index to a name, then its flag; an unknown index yields false.
     */
    public boolean isHackIndex(int hackIndex) {
        String name = getHackName(hackIndex);
        for (Map.Entry<String, Boolean> m : hackIsHack.entrySet()) {
            if (m.getKey().equals(name)) {
                return m.getValue();
            }
        }
        return false;
    }

    private void clearHacks() {
        // Only the indices are reset; hackIsHack entries remain and are overwritten when a name is
        // registered again.
        hackIndices.clear();
    }

}
