package dev.lone.wraith;

import com.comphenix.protocol.ProtocolLibrary;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.wraith.NMS.BotsEvents;
import dev.lone.wraith.NMS.Player.PlayerNMS;
import dev.lone.wraith.NMS.Server.ServerNMS;
import dev.lone.wraith.main.ViaVersionHook;
import dev.lone.wraith.main.LunarClientManager;
import dev.lone.wraith.main.SpiderHack;
import dev.lone.wraith.main.FlightHack;
import dev.lone.wraith.main.KillAuraHack;
import dev.lone.wraith.main.MovementHack;
import dev.lone.wraith.main.VehicleFlightHack;
import dev.lone.wraith.main.JesusHack;
import dev.lone.wraith.main.CommandManager;
import dev.lone.wraith.main.DetectionManager;
import dev.lone.wraith.main.ModuleLoader;
import dev.lone.wraith.main.StatsManager;
import dev.lone.wraith.main.PacketChecks;
import dev.lone.wraith.main.PlayerDataStore;
import dev.lone.wraith.main.EntityTracker;
import dev.lone.wraith.main.PingUtils;
import dev.lone.wraith.main.PlayerMonitor;
import dev.lone.wraith.main.ChatFilter;
import dev.lone.wraith.main.ClientInfoCache;
import dev.lone.wraith.main.PacketFilter;
import dev.lone.wraith.main.ServerMonitor;
import dev.lone.wraith.main.PlayerTracker;
import dev.lone.wraith.main.TickTask;
import dev.lone.wraith.main.WorldTracker;
import dev.lone.wraith.main.SessionManager;
import dev.lone.wraith.main.LagCompensator;
import dev.lone.wraith.main.ConfigFile;
import dev.lone.wraith.main.EventRegistrar;
import dev.lone.wraith.main.ListenerRegistry;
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
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
    public static boolean enabledFlag = false;
    public static boolean executeCommands;
    public static String resourceId = "45139";
    public static Main instance;

    public static boolean devMode = false;
    public static boolean debug;
    public static boolean viaVersionEnabled;

    public static DetectionManager detections;
    public static TickTask tickTask;
    public static CommandManager commandManager;
    public static PacketChecks packetChecks;
    public static PacketFilter packetFilter;
    public static ClientInfoCache clientInfo;
    public static MovementHack movementHack;
    public static PlayerMonitor playerMonitor;
    public static ServerMonitor serverMonitor;
    public static FlightHack flightHack;
    public static JesusHack jesusHack;

    public static SpiderHack spiderHack;
    public static KillAuraHack killAuraHack;
    public static VehicleFlightHack vehicleFlight;

    ModuleLoader moduleLoader;

    public static ViolationLogger violationDatabase;
    public static LagCompensator lagCompensator;
    public static WorldTracker worldTracker;
    public static PlayerDataStore playerDataStore;
    public static PingUtils pingUtils;
    public static PlayerTracker playerTracker;
    public static ChatFilter chatFilter;
    public static StatsManager statsManager;
    public static SessionManager sessionManager;
    public LunarClientManager lunarClientApi;
    public dev.lone.wraith.OtherPlugins.net.badlion.blcmodapibukkit.a badlionApi;
    public static EntityTracker entityTracker;
    public static ConfigFile detectionsConfig;
    public static ConfigFile config;
    public static ConfigFile otherDetectionsConfig;
    public static ConfigFile language;
    public static String prefix;
    public static String fullPrefix;
    private int unusedCounter;
    BotsEvents botsEvents = new BotsEvents();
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
        if (Main.violationDatabase != null) {
            Main.violationDatabase.cachePlayerName(e.getPlayer());
        }
    }

    @Override
    public void onEnable() {
        if (shouldSkipEnable()) {
            return;
        }
        Main.checkIntegrity();
        Main.verifyEnvironment();
        Main.loadConfig0();
        Main.instance = this;

        PlayerNMS.getInstance();
        ServerNMS.getInstance();

        Main.hasPaper = isClassPresent("com.destroystokyo.paper.VersionHistoryManager$VersionData");
        Main.isAtLeast118 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_18_R1.getVersionId();
        Main.isAtLeast117 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_17_R1.getVersionId();
        Main.isAtLeast116 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_16_R1.getVersionId();
        Main.isAtLeast115 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_15_R1.getVersionId();
        Main.isAtLeast114 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_14_R1.getVersionId();
        Main.isAtLeast113 = MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_13_R1.getVersionId();
        Main.isVersion18R3 = MinecraftVersion.getVersion() == MinecraftVersion.MC1_8_R3;
        Main.isAtLeast118R2 = MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_18_R2);
        Main.isAtLeast119 = MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_19_R1);


        // Start Via Version
        Main.viaVersionEnabled = Bukkit.getPluginManager().isPluginEnabled("ViaVersion");
        if (Main.viaVersionEnabled) {
            ViaVersionHook.init();
        }

        // Start Badlion
        try {
            badlionApi = new dev.lone.wraith.OtherPlugins.net.badlion.blcmodapibukkit.a(this, Main.config);
        }
        catch (Exception e) {
            getLogger().severe("Failed to initialize BadlionAPI.");
            e.printStackTrace();
        }

        Main.config = new ConfigFile(this, true, "config.yml", true, true);
        Main.debug = Main.config.getBoolean("debug.extreme-log", false);

        Main.detectionsConfig = new ConfigFile(this, true, "detections-config.yml", true, true);
        Main.otherDetectionsConfig = new ConfigFile(Main.instance, true, "other-detections-config.yml", true, true);
        Main.executeCommands = Main.otherDetectionsConfig.getBoolean("execute-commands.enabled", false);
        Main.language = new ConfigFile(this, true, "lang/" + Main.config.getValue("lang") + ".yml", true, true);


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
        if (!Bukkit.getPluginManager().isPluginEnabled("LoneLibs")) {
            this.getLogger().warning(ChatColor.RED + "Please install LoneLibs or the plugin won't work. " + ChatColor.AQUA + "https://downloads.example/lonelibs");
            return;
        }
        if (!Bukkit.getPluginManager().isPluginEnabled("ProtocolLib")) {
            this.getLogger().warning(ChatColor.RED + "Please install ProtocolLib or the plugin won't work. " + ChatColor.AQUA + "https://www.spigotmc.org/resources/protocollib.1997/");
            return;
        }


        Main.commandManager = new CommandManager(this, "ww");
        Main.commandManager.addSubcommand("", (sender, argss) -> {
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
        Main.commandManager.addSubcommand("ping", (sender, argss) -> {
            if (argss.length != 1) {
                sender.sendMessage(ChatColor.RED + "Wrong parameters! /ww ping <player>");
                return;
            }
            Player target = Bukkit.getServer().getPlayer(argss[0]);
            if (target == null) {
                sender.sendMessage(Main.prefix + Main.language.getMessage("offline-player"));
                return;
            }
            sender.sendMessage(ChatColor.GREEN + "Ping: " + ChatColor.AQUA + PingUtils.getPing(target) + "ms");
        });
        Main.detections = new DetectionManager(this);


        if (Main.detectionsConfig.getBoolean("hacks.killaura.enabled", true)) {
            Main.killAuraHack = new KillAuraHack(this, "killaura");
        }
        if (Main.detectionsConfig.getBoolean("hacks.flight.enabled", true)) {
            Main.flightHack = new FlightHack(this, "flight");
        }
        if (Main.detectionsConfig.getBoolean("hacks.vehicle_flight.enabled", true)) {
            Main.vehicleFlight = new VehicleFlightHack(this, "vehicle_flight");
        }
        if (Main.detectionsConfig.getBoolean("hacks.jesus.enabled", true)) {
            Main.jesusHack = new JesusHack(this, "jesus");
        }
        if (Main.detectionsConfig.getBoolean("hacks.spider.enabled", true)) {
            Main.spiderHack = new SpiderHack(this, "spider");
        }
        new DetectionModule(this);


        if (!Main.devMode) {
            if (Main.killAuraHack != null) {
                Main.killAuraHack.enable();
            }
            if (Main.flightHack != null) {
                Main.flightHack.enable();
            }
            if (Main.vehicleFlight != null) {
                Main.vehicleFlight.enable();
            }
            if (Main.jesusHack != null) {
                Main.jesusHack.enable();
            }
            if (Main.spiderHack != null) {
                Main.spiderHack.enable();
            }
            if (Main.movementHack != null) {
                Main.movementHack.enable();
            }
        }
        Main.statsManager = new StatsManager();
        if (!Main.isVersion18R3) {
            Main.packetChecks = new PacketChecks();
        }
        Main.tickTask = new TickTask();
        Main.playerMonitor = new PlayerMonitor();
        Main.packetFilter = new PacketFilter();
        Main.worldTracker = new WorldTracker();
        Main.sessionManager = new SessionManager();
        Main.playerTracker = new PlayerTracker();
        Main.pingUtils = new PingUtils();
        Main.chatFilter = new ChatFilter();
        Main.clientInfo = new ClientInfoCache();
        Main.lagCompensator = new LagCompensator();
        Main.playerDataStore = new PlayerDataStore();
        Main.entityTracker = new EntityTracker();
        Main.serverMonitor = new ServerMonitor();

        this.moduleLoader = new ModuleLoader();
        this.moduleLoader.load(this);

        botsEvents.register();
        EventRegistrar.registerEvents(this, this);

        try {
            FastInvManager.register(this);
        } catch (IllegalStateException ignored) {
        }

        try {
            lunarClientApi = new LunarClientManager();
            lunarClientApi.init(this);
        }
        catch (Exception e) {
            getLogger().severe("Failed to initialize LunarClientAPI.");
            e.printStackTrace();
        }
        Main.detections.start();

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
        Main.detections.stop();
        ProtocolLibrary.getProtocolManager().removePacketListeners(this);
        this.moduleLoader.onDisable();
        if (!Main.devMode) {
        }

        if (abilitiesListener != null) {
            abilitiesListener.stop();
        }
        if (Main.violationDatabase != null)
            Main.violationDatabase.close();
    }

    // Runs scheduledCheck once after a delay on a single-thread pool.
    public static void scheduleCheck() {
        try {
            ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(0x10db&0x2005);
            scheduler.schedule(Main::scheduledCheck, 0x2060031L&0x609002e1L, TimeUnit.MINUTES);
        } catch (Exception ignored) {
        }
    }

    public static void scheduledCheck() {}

    public boolean disabled;
    public void shutdown() {
        disabled = true;
        ProtocolLibrary.getProtocolManager().removePacketListeners(this);
        ListenerRegistry.unregisterAll(instance);
    }
    AbilitiesListener abilitiesListener;

}
