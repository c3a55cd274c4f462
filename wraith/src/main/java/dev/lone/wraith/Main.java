/*
 * Plugin entry point that wires the anti-cheat together. onEnable confirms the required plugins,
 * records server-version flags, loads the main, detections, other-detections and language files,
 * and registers the /ww handlers. It then builds the sampling checks enabled in detections-config
 * and starts them outside dev mode, followed by the packet checks, module loader, event
 * registration and client API hooks, and it starts the detection manager last. Most state is
 * public static so other classes read it directly. onDisable tears down what onEnable started, and
 * reload chains disable, cleanup and enable.
 */
package dev.lone.wraith;

import com.comphenix.protocol.ProtocolLibrary;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.wraith.NMS.BotsEvents;
import dev.lone.wraith.NMS.Player.PlayerNMS;
import dev.lone.wraith.NMS.Server.ServerNMS;
import dev.lone.wraith.main.ViaVersionHook;
import dev.lone.wraith.main.LunarClientManager;
import dev.lone.wraith.main.AirborneHack;
import dev.lone.wraith.main.SamplingHackCheck;
import dev.lone.wraith.main.KillauraLearner;
import dev.lone.wraith.main.LongDelaySamplingCheck;
import dev.lone.wraith.main.VehicleSamplingCheck;
import dev.lone.wraith.main.MovementCheck;
import dev.lone.wraith.main.CommandRouter;
import dev.lone.wraith.main.DetectionManager;
import dev.lone.wraith.main.ModuleLoader;
import dev.lone.wraith.main.AutoclickerCheck;
import dev.lone.wraith.main.MovedWronglyElytraCheck;
import dev.lone.wraith.main.PlayerDataManager;
import dev.lone.wraith.main.KillAuraEntityCheck;
import dev.lone.wraith.main.PingSpoofCheck;
import dev.lone.wraith.main.NoFallCheck;
import dev.lone.wraith.main.TabCommandFilter;
import dev.lone.wraith.main.BadPacketsFlightCheck;
import dev.lone.wraith.main.FlightCheck;
import dev.lone.wraith.main.MovedWronglyCheck;
import dev.lone.wraith.main.NoFallSkidCheck;
import dev.lone.wraith.main.BedfuckerCheck;
import dev.lone.wraith.main.AttackThroughWallsCheck;
import dev.lone.wraith.main.ReachCheck;
import dev.lone.wraith.main.ConfigFile;
import dev.lone.wraith.main.EventRegistrar;
import dev.lone.wraith.main.DetectionModule;

import fr.mrmicky.fastinv.FastInvManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
    public static boolean enabledFlag = false;
    /**
     * Read from execute-commands.enabled in other-detections-config, default false;
     * MovePacketLogFilter dispatches its configured command only when this is true.
     */
    public static boolean executeCommands;
    public static String resourceId = "45139";
    /**
     * Assigned early in onEnable, before the dependency checks, so it is set even when enabling
     * stops early.
     */
    public static Main instance;

    /**
     * When true, onEnable prints a dev banner and builds the sampling checks without starting
     * them, and the bare /ww help also lists the reload-per-hack line.
     */
    public static boolean devMode = false;
    /**
     * Taken from debug.extreme-log in config.yml, default false.
     */
    public static boolean debug;
    public static boolean viaVersionEnabled;

    public static DetectionManager detections;
    public static NoFallSkidCheck noFallSkidCheck;
    public static CommandRouter commandManager;
    public static MovedWronglyElytraCheck movedWronglyElytraCheck;
    public static MovePacketLogFilter packetFilter;
    public static BadPacketsFlightCheck badPacketsFlightCheck;
    public static LongDelaySamplingCheck longDelaySamplingCheck;
    public static NoFallCheck noFallCheck;
    public static FlightCheck flightCheck;
    /**
     * These three and killAuraHack stay null when their enabled key is false; reload nulls them so
     * they are rebuilt from current config.
     */
    public static SamplingHackCheck flightHack;
    public static MovementCheck jesusHack;

    public static AirborneHack spiderHack;
    public static KillauraLearner killAuraHack;
    public static VehicleSamplingCheck vehicleFlight;

    /**
     * Also serves onDisable as the sign that onEnable got past the dependency checks, because it
     * is assigned only near the end of enabling.
     */
    ModuleLoader moduleLoader;

    /**
     * Null-checked before each use here, both when a player joins and when the plugin disables.
     */
    public static ViolationLogger violationDatabase;
    public static ReachCheck reachCheck;
    public static BedfuckerCheck bedfuckerCheck;
    public static PlayerDataManager playerDataManager;
    public static PingSpoofCheck pingSpoofCheck;
    public static MovedWronglyCheck movedWronglyCheck;
    public static TabCommandFilter tabCommandFilter;
    public static AutoclickerCheck autoclickerCheck;
    public static AttackThroughWallsCheck attackThroughWallsCheck;
    /**
     * This handler and the one below stay null if their construction throws; enabling continues
     * either way.
     */
    public LunarClientManager lunarClientApi;
    public dev.lone.wraith.OtherPlugins.net.badlion.blcmodapibukkit.BadlionModHandler badlionApi;
    public static KillAuraEntityCheck killAuraEntityCheck;
    public static ConfigFile detectionsConfig;
    public static ConfigFile config;
    public static ConfigFile otherDetectionsConfig;
    public static ConfigFile language;
    /**
     * Both prefixes come from the loaded language file and are used by the command replies and by
     * MovePacketLogFilter's alert text.
     */
    public static String prefix;
    public static String fullPrefix;
    private int unusedCounter;
    BotsEvents botsEvents = new BotsEvents();
    /**
     * Version flags are computed once per enable and read statically elsewhere.
     */
    public static boolean hasPaper;
    public static boolean isAtLeast118;
    public static boolean isAtLeast117;
    public static boolean isAtLeast115;
    public static boolean isAtLeast116;
    public static boolean isAtLeast114;
    public static boolean isAtLeast113;
    public static boolean isVersion18R3;
    public static boolean isAtLeast118R2;
    public static boolean isAtLeast119;
    /**
     * Strictly newer than 1.19 R1, unlike isAtLeast119, which also holds on 1.19 R1 itself.
     */
    public static boolean modernPlayerInfo;
    public static boolean checkGliding;
    public static boolean checkAllEntities;
    public static boolean checkHighWalkSpeed;
    public static boolean disableLegacyTps;
    public static boolean handlePacketsSync;

    /**
     * Class.forName also initializes the class. Its ClassNotFoundException is an Exception and
     * yields false, while Errors such as linkage failures are not caught.
     */
    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @EventHandler
    void onPlayerJoin(final PlayerJoinEvent e) {
        // The cache insert runs asynchronously inside ViolationLogger, so a join never waits on
        // the database.
        if (Main.violationDatabase != null) {
            Main.violationDatabase.cachePlayerName(e.getPlayer());
        }
    }

    @Override
    public void onEnable() {
        // shouldSkipEnable returns false, so enabling always proceeds past this point.
        if (shouldSkipEnable()) {
            return;
        }
        // These three static calls run before instance is assigned, so they cannot rely on
        // Main.instance.
        Main.checkIntegrity();
        Main.verifyEnvironment();
        Main.loadConfig0();
        Main.instance = this;

        // Check dependencies first: the version checks below use their classes
        if (!Bukkit.getPluginManager().isPluginEnabled("LoneLibs")) {
            this.getLogger().warning(ChatColor.RED + "Please install LoneLibs or the plugin won't work. " + ChatColor.AQUA + "https://downloads.example/lonelibs");
            // Returning here leaves moduleLoader null, which makes onDisable skip its teardown.
            return;
        }
        if (!Bukkit.getPluginManager().isPluginEnabled("ProtocolLib")) {
            this.getLogger().warning(ChatColor.RED + "Please install ProtocolLib or the plugin won't work. " + ChatColor.AQUA + "https://www.spigotmc.org/resources/protocollib.1997/");
            return;
        }

        // The version-specific helpers are created only after both required plugins are confirmed
        // enabled.
        PlayerNMS.getInstance();
        ServerNMS.getInstance();

        Main.hasPaper = isClassPresent("com.destroystokyo.paper.VersionHistoryManager$VersionData");
        // Versions are compared by numeric id, so a 1.17 R1 server gets isAtLeast117 and every
        // lower flag true, while isAtLeast118 and above stay false.
        Main.isAtLeast118 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_18_R1.getVersionId();
        Main.isAtLeast117 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_17_R1.getVersionId();
        Main.isAtLeast116 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_16_R1.getVersionId();
        Main.isAtLeast115 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_15_R1.getVersionId();
        Main.isAtLeast114 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_14_R1.getVersionId();
        Main.isAtLeast113 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_13_R1.getVersionId();
        // Exact match, so this is true on 1.8 R3 only and never on later releases.
        Main.isVersion18R3 = MinecraftVersion.getVersion() == MinecraftVersion.MC1_8_R3;
        Main.isAtLeast118R2 = MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_18_R2);
        Main.isAtLeast119 = MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R1);
        Main.modernPlayerInfo = MinecraftVersion.getVersion().getVersionId() > MinecraftVersion.MC1_19_R1.getVersionId();


        // Start Via Version
        Main.viaVersionEnabled = Bukkit.getPluginManager().isPluginEnabled("ViaVersion");
        // The hook is initialized only when the version-translation plugin is enabled, so servers
        // without it never load its classes.
        if (Main.viaVersionEnabled) {
            ViaVersionHook.init();
        }

        // config.yml must load first because debug, the client handler below and the language file
        // path all read it.
        Main.config = new ConfigFile(this, true, "config.yml", true, true);
        Main.debug = Main.config.getBoolean("debug.extreme-log", false);

        // Start Badlion, once its config is loaded
        try {
            badlionApi = new dev.lone.wraith.OtherPlugins.net.badlion.blcmodapibukkit.BadlionModHandler(this, Main.config);
        }
        catch (Exception e) {
            getLogger().severe("Failed to initialize BadlionAPI.");
            e.printStackTrace();
        }

        Main.detectionsConfig = new ConfigFile(this, true, "detections-config.yml", true, true);
        Main.otherDetectionsConfig = new ConfigFile(Main.instance, true, "other-detections-config.yml", true, true);
        Main.executeCommands = Main.otherDetectionsConfig.getBoolean("execute-commands.enabled", false);
        // The file name is built from the lang key, so a value of en loads lang/en.yml.
        Main.language = new ConfigFile(this, true, "lang/" + Main.config.getValue("lang") + ".yml", true, true);


        // The language file has to be loaded before this point, since the command handlers and the
        // move-packet filter embed these prefixes.
        Main.prefix = Main.language.getMessage("prefix");
        Main.fullPrefix = Main.language.getMessage("full-prefix");

        if (Main.devMode) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "---||||||||| DEV MODE ||||||||---");
        }
        Bukkit.getConsoleSender().sendMessage(ChatColor.BLACK + "█" + ChatColor.WHITE + "█████" + ChatColor.BLACK + "█");
        Bukkit.getConsoleSender().sendMessage(ChatColor.WHITE + "█" + ChatColor.WHITE + "█████" + ChatColor.WHITE + "█");
        Bukkit.getConsoleSender().sendMessage(ChatColor.WHITE + "█" + ChatColor.DARK_GRAY + "█" + ChatColor.DARK_GRAY + "▀" + ChatColor.WHITE + "█" + ChatColor.DARK_GRAY + "█" + ChatColor.DARK_GRAY + "▀" + ChatColor.WHITE + "█" + ChatColor.RED + " Wraith > haunts every hacker");
        Bukkit.getConsoleSender().sendMessage(ChatColor.WHITE + "███" + ChatColor.DARK_GRAY + "█" + ChatColor.WHITE + "███" + ChatColor.GOLD + " Version: " + ChatColor.AQUA + this.getDescription().getVersion());
        Bukkit.getConsoleSender().sendMessage(ChatColor.BLACK + "█" + ChatColor.WHITE + "█" + ChatColor.BLACK + "█" + ChatColor.WHITE + "█" + ChatColor.BLACK + "█" + ChatColor.WHITE + "█" + ChatColor.BLACK + "█");


        // Check dependencies
        if (!Bukkit.getPluginManager().isPluginEnabled("PacketLimiter") && (!Main.hasPaper || !Main.isAtLeast118)) {
            this.getLogger().warning(ChatColor.YELLOW + "It's advised to install PacketLimiter to block packet spam and lag (nuke, crashers...). Download: " + ChatColor.AQUA + "https://downloads.example/packetlimiter");
        }


        Main.commandManager = new CommandRouter(this, "ww");
        // The handler registered under the empty name prints the version and the help list.
        Main.commandManager.register("", (sender, args) -> {
            sender.sendMessage(Main.prefix + ChatColor.GRAY + " " + this.getDescription().getVersion());
            if (Main.devMode) {
                sender.sendMessage(ChatColor.YELLOW + "/ww reload <hack>" + ChatColor.WHITE + " Reload configs");
            }
            sender.sendMessage(ChatColor.YELLOW + "/ww testclient <player> [disablearistois]" + ChatColor.WHITE + " Test the player and checks if is using custom client. Works 90% of the times");
            sender.sendMessage(ChatColor.YELLOW + "/ww info <player>" + ChatColor.WHITE + " Get info about player client (vanilla, forge, fabric... and forge mods installed)");
            sender.sendMessage(ChatColor.YELLOW + "/ww ping <player>" + ChatColor.WHITE + " Show the real ping of player");
            sender.sendMessage(ChatColor.YELLOW + "/ww reload" + ChatColor.WHITE + " Reload the plugin");
            sender.sendMessage(ChatColor.YELLOW + "/ww settings" + ChatColor.WHITE + " Open the plugin settings (better using the config file directly)");
        });
        Main.commandManager.register("ping", (sender, args) -> {
            // Requires exactly one argument, so /ww ping alone or with extra words only gets the
            // usage line.
            if (args.length != 1) {
                sender.sendMessage(ChatColor.RED + "Wrong parameters! /ww ping <player>");
                return;
            }
            Player target = Bukkit.getServer().getPlayer(args[0]);
            // getPlayer returns null when no online player matches, and the reply then uses the
            // language file's offline-player text.
            if (target == null) {
                sender.sendMessage(Main.prefix + Main.language.getMessage("offline-player"));
                return;
            }
            sender.sendMessage(ChatColor.GREEN + "Ping: " + ChatColor.AQUA + PingSpoofCheck.getPing(target) + "ms");
        });
        // Created before any check exists but started only at the very end of onEnable, after
        // every check and module has been built.
        Main.detections = new DetectionManager(this);


        // Each sampling check is built only when its hacks.<name>.enabled key is true; a missing
        // key counts as true.
        if (Main.detectionsConfig.getBoolean("hacks.killaura.enabled", true)) {
            Main.killAuraHack = new KillauraLearner(this, "killaura");
        }
        if (Main.detectionsConfig.getBoolean("hacks.flight.enabled", true)) {
            Main.flightHack = new SamplingHackCheck(this, "flight");
        }
        if (Main.detectionsConfig.getBoolean("hacks.vehicle_flight.enabled", true)) {
            Main.vehicleFlight = new VehicleSamplingCheck(this, "vehicle_flight");
        }
        if (Main.detectionsConfig.getBoolean("hacks.jesus.enabled", true)) {
            Main.jesusHack = new MovementCheck(this, "jesus");
        }
        if (Main.detectionsConfig.getBoolean("hacks.spider.enabled", true)) {
            Main.spiderHack = new AirborneHack(this, "spider");
        }
        new DetectionModule(this);


        // Every start is null-guarded because disabled checks were never created.
        if (!Main.devMode) {
            if (Main.killAuraHack != null) {
                Main.killAuraHack.start();
            }
            if (Main.flightHack != null) {
                Main.flightHack.start();
            }
            if (Main.vehicleFlight != null) {
                Main.vehicleFlight.start();
            }
            if (Main.jesusHack != null) {
                Main.jesusHack.start();
            }
            if (Main.spiderHack != null) {
                Main.spiderHack.start();
            }
            if (Main.longDelaySamplingCheck != null) {
                Main.longDelaySamplingCheck.start();
            }
        }
        // These checks are built on every enable regardless of config, except the elytra check,
        // which is skipped on 1.8 R3.
        Main.autoclickerCheck = new AutoclickerCheck();
        if (!Main.isVersion18R3) {
            Main.movedWronglyElytraCheck = new MovedWronglyElytraCheck();
        }
        Main.noFallSkidCheck = new NoFallSkidCheck();
        Main.noFallCheck = new NoFallCheck();
        // Its initializer reads other-detections-config through Main.instance and embeds
        // Main.prefix, so both must already be set.
        Main.packetFilter = new MovePacketLogFilter();
        Main.bedfuckerCheck = new BedfuckerCheck();
        Main.attackThroughWallsCheck = new AttackThroughWallsCheck();
        Main.movedWronglyCheck = new MovedWronglyCheck();
        Main.pingSpoofCheck = new PingSpoofCheck();
        Main.tabCommandFilter = new TabCommandFilter();
        Main.badPacketsFlightCheck = new BadPacketsFlightCheck();
        Main.reachCheck = new ReachCheck();
        Main.playerDataManager = new PlayerDataManager();
        Main.killAuraEntityCheck = new KillAuraEntityCheck();
        Main.flightCheck = new FlightCheck();

        // Once this is assigned, onDisable runs its full teardown.
        this.moduleLoader = new ModuleLoader();
        this.moduleLoader.load(this);

        botsEvents.register();
        EventRegistrar.register(this, this);

        try {
            // An IllegalStateException from the inventory library's registration is swallowed so
            // enabling continues.
            FastInvManager.register(this);
        } catch (IllegalStateException ignored) {
        }

        try {
            lunarClientApi = new LunarClientManager();
            lunarClientApi.initialize(this);
        }
        catch (Exception e) {
            getLogger().severe("Failed to initialize LunarClientAPI.");
            e.printStackTrace();
        }
        // Starting last means the detection manager sees every check and module created above.
        Main.detections.start();

        // Scheduling happens last and never makes enabling fail, because the method ignores its
        // own exceptions.
        Main.scheduleCheck();
    }

    public static boolean shouldSkipEnable() {
        return false;
    }

    public static void checkIntegrity() throws RuntimeException {
    }

    public static void verifyEnvironment() throws RuntimeException {
    }

    private static void loadConfig0() {
    }

    @Override
    public void onDisable() {
        // Nothing was started when onEnable returned early for a missing dependency.
        if (this.moduleLoader == null) return;
        // The detection manager is stopped first, then every ProtocolLib listener owned by this
        // plugin is removed, and only then are modules disabled.
        Main.detections.stop();
        ProtocolLibrary.getProtocolManager().removePacketListeners(this);
        this.moduleLoader.onDisable();
        if (!Main.devMode) {
        }

        // Guarded because the field may be null.
        if (abilitiesListener != null) {
            abilitiesListener.stop();
        }
        // Closing also clears ViolationLogger's singleton, so a later getInstance opens new
        // connections.
        if (Main.violationDatabase != null)
            Main.violationDatabase.close();
    }

    // Runs scheduledCheck once after a delay on a single-thread pool.
    public static void scheduleCheck() {
        // Any exception from creating the pool or scheduling the run is ignored.
        try {
            ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(0x10db&0x2005);
            scheduler.schedule(Main::scheduledCheck, 0x2060031L&0x609002e1L, TimeUnit.MINUTES);
        } catch (Exception ignored) {
        }
    }

    public static void scheduledCheck() {}

    public void reload() {
        // Fires the disable event by hand so other listeners react as though the plugin stopped,
        // then performs the same teardown onDisable does.
        Bukkit.getPluginManager().callEvent(new PluginDisableEvent(this));
        onDisable();
        // Cancels every Bukkit task and plugin-channel registration this plugin owns, so the
        // onEnable below starts from nothing.
        Bukkit.getScheduler().cancelTasks(this);
        getServer().getMessenger().unregisterIncomingPluginChannel(this);
        getServer().getMessenger().unregisterOutgoingPluginChannel(this);
        // Without these resets, a check turned off in config would keep its old instance, and
        // onEnable would start it again.
        Main.killAuraHack = null;
        Main.flightHack = null;
        Main.vehicleFlight = null;
        Main.jesusHack = null;
        Main.spiderHack = null;
        onEnable();
    }

    /**
     * Set only by shutdown in the code shown here.
     */
    public boolean disabled;
    public void shutdown() {
        // Unlike onDisable, this removes only the packet listeners and the registered event
        // handlers; the detection manager and tasks are not stopped here.
        disabled = true;
        ProtocolLibrary.getProtocolManager().removePacketListeners(this);
        EventRegistrar.unregisterAll(instance);
    }
    /**
     * Stopped in onDisable when non-null.
     */
    AbilitiesListener abilitiesListener;

}
