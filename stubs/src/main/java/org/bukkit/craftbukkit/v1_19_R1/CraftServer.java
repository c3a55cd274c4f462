// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.CraftServer: a small Minecraft server. It runs in a
// folder: loads the plugin jars of plugins/ (and, in-process, the plugins whose plugin.yml is on the class path),
// reports the libraries it carries as enabled plugins, enables the plugins, ticks 20 times a second on one main
// thread (scheduler, entities, TPS) and runs console lines on that thread until "stop". Console lines are the server
// console's commands plus the verbs of stand-in clients ("join Alex", "move Alex 0.5 64 0.5", ...). Everything goes
// to System.out: the log (log4j, "[HH:mm:ss LEVEL]: message") and what the clients receive ("[to Alex] ...").
//
// In-process use: CraftServer server = CraftServer.start(folder); server.console("join Alex"); server.mark();
// server.console("as Alex ww"); server.output(); server.stop();
package org.bukkit.craftbukkit.v1_19_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_19_R1.boss.CraftBossBar;
import org.bukkit.craftbukkit.v1_19_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_19_R1.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_19_R1.util.ConsoleOutput;
import org.bukkit.craftbukkit.v1_19_R1.util.ForwardLogHandler;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.scheduler.BukkitScheduler;

public final class CraftServer implements Server {
    private static final String BUKKIT_VERSION = "1.19.2-R0.1-SNAPSHOT";
    private static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";
    private static final long TICK_NANOS = 50_000_000L;

    private final File folder;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
    private final SimplePluginManager pluginManager = new SimplePluginManager(this);
    private final CraftScheduler scheduler = new CraftScheduler(logger);
    private final StandardMessenger messenger = new StandardMessenger();
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final CraftWorld world;
    private final CraftClient client;
    private final Map<String, CraftPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<String> operators = ConcurrentHashMap.newKeySet();
    private final ConcurrentLinkedQueue<Runnable> mainQueue = new ConcurrentLinkedQueue<>();
    private final java.util.PriorityQueue<Object[]> delayed = new java.util.PriorityQueue<>(
            java.util.Comparator.comparingLong((Object[] o) -> (Long) o[0]).thenComparingLong(o -> (Long) o[1]));
    private long delayedCount;
    private final Object tickLock = new Object();
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final PrintStream originalOut;
    private final ConsoleOutput output;
    private Thread mainThread;
    private volatile boolean running = true;
    private volatile boolean exitWhenStopped;
    private volatile long currentTick;
    private long tickSection;

    private CraftServer(File folder) {
        this.folder = folder;
        this.originalOut = System.out;
        this.output = new ConsoleOutput(originalOut);
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        configureLogging();
        this.world = new CraftWorld(this, "world");
        this.client = new CraftClient(this);
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = start(new File("."), false);
        server.exitWhenStopped = true;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null)
            server.console(line);
        server.stop();
        System.exit(0);
    }

    /** Starts a server in the folder (plugins from folder/plugins and from the class path) and returns once the plugins are enabled. */
    public static CraftServer start(File folder) {
        return start(folder, true);
    }

    private static CraftServer start(File folder, boolean classPathPlugins) {
        CraftServer server = new CraftServer(folder);
        Bukkit.setServer(server);
        server.mainThread = new Thread(() -> server.runMain(classPathPlugins), "Server thread");
        server.mainThread.start();
        try {
            server.started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    // ---- log ----

    private static void configureLogging() {
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        builder.setConfigurationName("StandInServer");
        builder.setStatusLevel(org.apache.logging.log4j.Level.ERROR);
        AppenderComponentBuilder appender = builder.newAppender("Console", "Console")
                .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT)
                .addAttribute("follow", true);
        appender.add(builder.newLayout("PatternLayout").addAttribute("pattern", "[%d{HH:mm:ss} %level]: %msg%n"));
        builder.add(appender);
        builder.add(builder.newRootLogger(org.apache.logging.log4j.Level.INFO).add(builder.newAppenderRef("Console")));
        Configuration configuration = builder.build();
        LoggerContext context = Configurator.initialize(configuration);
        if (context.getConfiguration() != configuration)
            context.reconfigure(configuration);
        ForwardLogHandler.install();
    }

    /** Prints one line on the server's standard output. */
    public void print(String line) {
        System.out.println(line);
    }

    /** From now on, output() gives only what is printed after this call. */
    public void mark() {
        output.mark();
    }

    /** The lines printed on standard output since the last mark (or since start), joined with "\n". */
    public String output() {
        return String.join("\n", output.lines());
    }

    /** The lines printed on standard output since the last mark (or since start). */
    public List<String> outputLines() {
        return output.lines();
    }

    // ---- main thread ----

    private void runMain(boolean classPathPlugins) {
        long startTime = System.nanoTime();
        try {
            logger.info("Starting minecraft server version 1.19.2");
            loadPlugins(classPathPlugins);
            logger.info(String.format("Done (%.3fs)! For help, type \"help\"", (System.nanoTime() - startTime) / 1e9));
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Encountered an unexpected exception", t);
        } finally {
            started.countDown();
        }
        Arrays.fill(net.minecraft.server.MinecraftServer.getServer().recentTps, 20);
        tickSection = System.nanoTime();
        long next = System.nanoTime();
        while (running) {
            try {
                tick();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception ticking the server", t);
            }
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait < -2_000_000_000L)
                next = System.nanoTime();
            else if (wait > 0)
                sleep(wait);
        }
        try {
            logger.info("Stopping server");
            for (CraftPlayer player : getOnlinePlayers())
                player.kickPlayer("Server closed");
            pluginManager.disablePlugins();
            for (Plugin plugin : pluginManager.getPlugins())
                com.comphenix.protocol.ProtocolLibrary.getProtocolManager().removePacketListeners(plugin);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception stopping the server", t);
        } finally {
            scheduler.shutdown();
            stopped.countDown();
        }
        if (exitWhenStopped) {
            System.out.flush();
            System.exit(0);
        }
    }

    private static void sleep(long nanos) {
        try {
            Thread.sleep(nanos / 1_000_000L, (int) (nanos % 1_000_000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void tick() {
        long now = System.nanoTime();
        currentTick++;
        if (currentTick % 100 == 0) {
            double tps = 1E9 / (now - tickSection) * 100;
            double[] recent = net.minecraft.server.MinecraftServer.getServer().recentTps;
            recent[0] = recent[0] * 0.92 + tps * (1 - 0.92);
            recent[1] = recent[1] * 0.9835 + tps * (1 - 0.9835);
            recent[2] = recent[2] * 0.9945 + tps * (1 - 0.9945);
            tickSection = now;
        }
        scheduler.mainThreadHeartbeat(currentTick);
        // What arrived before this tick; what arrives while it runs waits for the next one, as packets do.
        for (int n = mainQueue.size(); n > 0; n--)
            mainQueue.poll().run();
        while (true) {
            Runnable job;
            synchronized (delayed) {
                if (delayed.isEmpty() || (Long) delayed.peek()[0] > currentTick)
                    break;
                job = (Runnable) delayed.poll()[2];
            }
            job.run();
        }
        for (CraftEntity entity : world.getCraftEntities())
            entity.tick();
        synchronized (tickLock) {
            tickLock.notifyAll();
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Runs the job on the main thread at the next tick. */
    public void runNextTick(Runnable job) {
        mainQueue.add(job);
    }

    /** Runs the job on the main thread after that many ticks. */
    public void runLater(long ticks, Runnable job) {
        synchronized (delayed) {
            delayed.add(new Object[]{currentTick + Math.max(1, ticks), delayedCount++, job});
        }
    }

    /** A server packet has reached the player's client (ProtocolLib's delivery calls this through CraftPlayer). */
    public void clientReceived(CraftPlayer player, com.comphenix.protocol.events.PacketContainer packet) {
        client.onServerPacket(player, packet);
    }

    /** Runs the job on the main thread and waits for it (runs it directly on the main thread). */
    private void runOnMain(Runnable job) {
        if (Thread.currentThread() == mainThread) {
            job.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(job, null);
        mainQueue.add(task);
        try {
            while (!task.isDone()) {
                if (!running && stopped.getCount() == 0)
                    return;
                try {
                    task.get(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                } catch (java.util.concurrent.TimeoutException ignored) {
                    // keep waiting while the server runs
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            logger.log(Level.SEVERE, "Exception running a console line", e.getCause());
        }
    }

    /** Waits until the server has ticked that many more times. */
    public void waitTicks(long ticks) {
        if (Thread.currentThread() == mainThread)
            throw new IllegalStateException("The main thread cannot wait for its own ticks");
        long target = currentTick + ticks;
        synchronized (tickLock) {
            while (currentTick < target && running) {
                try {
                    tickLock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Stops the server (disables the plugins), waits for it, and frees the Bukkit singleton and System.out. */
    public void stop() {
        running = false;
        if (mainThread != null && Thread.currentThread() != mainThread) {
            try {
                stopped.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (Bukkit.getServer() == this)
                Bukkit.setServer(null);
            System.out.flush();
            System.setOut(originalOut);
        }
    }

    @Override
    public void shutdown() {
        running = false;
    }

    // ---- console ----

    /** Runs one console line on the main thread and returns when it is done ("wait N": when N more ticks have passed). */
    public void console(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || !running)
            return;
        String[] args = trimmed.split("\\s+");
        if (args[0].equalsIgnoreCase("wait")) {
            waitTicks(args.length > 1 ? Long.parseLong(args[1]) : 1);
            return;
        }
        if (args[0].equalsIgnoreCase("stop")) {
            stop();
            return;
        }
        runOnMain(() -> runConsoleLine(trimmed, args));
    }

    private void runConsoleLine(String line, String[] args) {
        try {
            String verb = args[0].toLowerCase(Locale.ROOT);
            switch (verb) {
                case "join":
                    join(args[1]);
                    return;
                case "quit": {
                    CraftPlayer player = requirePlayer(args[1]);
                    if (player != null)
                        removePlayer(player, "Disconnected");
                    return;
                }
                case "as": {
                    CraftPlayer player = requirePlayer(args[1]);
                    if (player != null)
                        playerCommand(player, rest(line, 2));
                    return;
                }
                case "chat": {
                    CraftPlayer player = requirePlayer(args[1]);
                    if (player != null)
                        chat(player, rest(line, 2));
                    return;
                }
                case "op":
                case "deop":
                    if (args.length < 2) {
                        console.sendMessage("Usage: " + verb + " <player>");
                        return;
                    }
                    setOp(args[1], verb.equals("op"));
                    console.sendMessage(verb.equals("op") ? "Made " + args[1] + " a server operator" : "Made " + args[1] + " no longer a server operator");
                    return;
                default:
                    if (client.handle(verb, line, args))
                        return;
                    dispatchCommandFrom(console, line);
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            logger.warning("Bad console line '" + line + "': " + e);
        }
    }

    /** The text of the line after its first n words. */
    static String rest(String line, int n) {
        String[] parts = line.trim().split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    CraftPlayer requirePlayer(String name) {
        CraftPlayer player = (CraftPlayer) getPlayerExact(name);
        if (player == null)
            logger.warning("No player named " + name + " is online");
        return player;
    }

    /** A command as the sender types it: unknown commands and exceptions are reported to the sender as the server does. */
    private void dispatchCommandFrom(CommandSender sender, String commandLine) {
        try {
            dispatchCommand(sender, commandLine);
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Command exception: /" + commandLine, ex.getCause() == null ? ex : ex.getCause());
        }
    }

    private void playerCommand(CraftPlayer player, String commandLine) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + commandLine);
        pluginManager.callEvent(event);
        if (event.isCancelled())
            return;
        logger.info(player.getName() + " issued server command: " + event.getMessage());
        dispatchCommandFrom(player, event.getMessage().substring(1));
    }

    // ---- players ----

    private void join(String name) {
        if (!name.matches("[A-Za-z0-9_]{1,16}"))
            throw new IllegalArgumentException("invalid player name " + name);
        if (getPlayerExact(name) != null) {
            logger.warning(name + " is already online");
            return;
        }
        CraftPlayer player = new CraftPlayer(this, world, world.getSpawnLocation(), name);
        players.put(name.toLowerCase(Locale.ROOT), player);
        world.addEntity(player);
        logger.info(name + "[" + player.getAddress() + "] logged in with entity id " + player.getEntityId() + " at ([" + world.getName() + "]"
                + player.getLocation().getX() + ", " + player.getLocation().getY() + ", " + player.getLocation().getZ() + ")");
        client.onJoin(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty())
            broadcastMessage(event.getJoinMessage());
    }

    /** Disconnects the player: the quit event and message, then the player leaves the world. */
    public void removePlayer(CraftPlayer player, String reason) {
        if (Thread.currentThread() != mainThread && mainThread != null) {
            runNextTick(() -> removePlayer(player, reason));
            return;
        }
        if (!player.isOnline())
            return;
        player.closeInventory();
        player.disconnect();
        logger.info(player.getName() + " lost connection: " + ChatColor.stripColor(reason == null ? "" : reason));
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(event);
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        world.removeEntity(player);
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty())
            broadcastMessage(event.getQuitMessage());
    }

    /** What the player says in chat ("/..." is a command). */
    public void chat(CraftPlayer player, String message) {
        if (message.startsWith("/")) {
            playerCommand(player, message.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(!isPrimaryThread(), player, message, new LinkedHashSet<>(getOnlinePlayers()));
        pluginManager.callEvent(event);
        if (event.isCancelled())
            return;
        String text = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        logger.info(ChatColor.stripColor(text));
        for (Player recipient : event.getRecipients())
            recipient.sendMessage(text);
    }

    public boolean isOp(String name) {
        return operators.contains(name.toLowerCase(Locale.ROOT));
    }

    public void setOp(String name, boolean op) {
        if (op)
            operators.add(name.toLowerCase(Locale.ROOT));
        else
            operators.remove(name.toLowerCase(Locale.ROOT));
    }

    /** Those whose plugin.yml default grants them to an op or not (and the true children of those); ops also have undeclared ones. */
    public boolean hasPermission(boolean op, String name) {
        Set<String> granted = new HashSet<>();
        List<Permission> todo = new ArrayList<>();
        for (Permission perm : pluginManager.getPermissions())
            if (perm.getDefault().getValue(op))
                todo.add(perm);
        while (!todo.isEmpty()) {
            Permission perm = todo.remove(todo.size() - 1);
            if (!granted.add(perm.getName().toLowerCase(Locale.ROOT)))
                continue;
            for (Map.Entry<String, Boolean> child : perm.getChildren().entrySet())
                if (child.getValue()) {
                    Permission childPerm = pluginManager.getPermission(child.getKey());
                    if (childPerm != null)
                        todo.add(childPerm);
                    else
                        granted.add(child.getKey().toLowerCase(Locale.ROOT));
                }
        }
        return granted.contains(name.toLowerCase(Locale.ROOT)) || (op && pluginManager.getPermission(name) == null);
    }

    // ---- plugins ----

    private static final class Candidate {
        final PluginDescriptionFile description;
        final File file;
        final ClassLoader classLoader;

        Candidate(PluginDescriptionFile description, File file, ClassLoader classLoader) {
            this.description = description;
            this.file = file;
            this.classLoader = classLoader;
        }

        String source() {
            return file != null ? "plugins/" + file.getName() : "class path plugin " + description.getName();
        }
    }

    private void addLibrary(String name, String version, JavaPlugin plugin) {
        pluginManager.getLoader().initPlugin(plugin, new PluginDescriptionFile(name, version, plugin.getClass().getName()));
        pluginManager.addPlugin(plugin);
    }

    private void loadPlugins(boolean classPathPlugins) {
        List<Plugin> libraries = new ArrayList<>();
        addLibrary("ProtocolLib", "5.3.0", new CraftLibraryPlugin());
        addLibrary("LoneLibs", "1.0.0", new CraftLibraryPlugin());
        addLibrary("ViaVersion", "4.10.2", new CraftLibraryPlugin());
        try {
            addLibrary("CoreProtect", "22.2", (JavaPlugin) Class.forName("net.coreprotect.CoreProtect").getDeclaredConstructor().newInstance());
        } catch (Throwable ignored) {
            // CoreProtect is left out when its class is not there
        }
        libraries.addAll(Arrays.asList(pluginManager.getPlugins()));

        Map<String, Candidate> candidates = new LinkedHashMap<>();
        File dir = new File(folder, "plugins");
        dir.mkdirs();
        File[] jars = dir.listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    PluginDescriptionFile description = pluginManager.getLoader().getPluginDescription(jar);
                    if (candidates.containsKey(description.getName()) || pluginManager.getPlugin(description.getName()) != null)
                        logger.severe("Ambiguous plugin name `" + description.getName() + "' for file `plugins/" + jar.getName() + "'");
                    else
                        candidates.put(description.getName(), new Candidate(description, jar, null));
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Could not load 'plugins/" + jar.getName() + "': " + ex.getMessage());
                }
            }
        }
        if (classPathPlugins) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null)
                loader = getClass().getClassLoader();
            try {
                for (URL url : Collections.list(loader.getResources("plugin.yml"))) {
                    try (InputStream in = url.openStream()) {
                        PluginDescriptionFile description = new PluginDescriptionFile(in);
                        if (!candidates.containsKey(description.getName()) && pluginManager.getPlugin(description.getName()) == null)
                            candidates.put(description.getName(), new Candidate(description, null, loader));
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, "Could not load '" + url + "': " + ex.getMessage());
                    }
                }
            } catch (java.io.IOException ex) {
                logger.log(Level.SEVERE, "Could not list the class path plugins", ex);
            }
        }

        List<Plugin> loaded = new ArrayList<>();
        for (Candidate candidate : orderByDependencies(candidates)) {
            PluginDescriptionFile description = candidate.description;
            try {
                Plugin plugin = candidate.file != null
                        ? pluginManager.getLoader().loadPlugin(candidate.file, description)
                        : pluginManager.getLoader().loadPlugin(description, candidate.classLoader);
                plugin.getLogger().info("Loading " + description.getFullName());
                plugin.onLoad();
                pluginManager.addPlugin(plugin);
                loaded.add(plugin);
            } catch (InvalidPluginException ex) {
                Throwable cause = ex.getCause();
                if (cause == null || cause instanceof ClassNotFoundException || cause instanceof NoClassDefFoundError)
                    logger.severe("Could not load '" + candidate.source() + "': " + ex.getMessage());
                else
                    logger.log(Level.SEVERE, "Could not load '" + candidate.source() + "': " + ex.getMessage(), cause);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Could not load '" + candidate.source() + "': " + ex, ex);
            }
        }
        for (Plugin library : libraries)
            pluginManager.enablePlugin(library);
        for (Plugin plugin : loaded) {
            if (!pluginManager.isPluginEnabled(plugin) && Arrays.asList(pluginManager.getPlugins()).contains(plugin)) {
                List<Command> commands = PluginCommandYamlParser.parse(plugin);
                if (!commands.isEmpty())
                    commandMap.registerAll(plugin.getDescription().getName(), commands);
                pluginManager.enablePlugin(plugin);
            }
        }
        loadCustomPermissions();
    }

    /** The server folder's permissions.yml: more permission nodes (default, children) in the plugin.yml form. */
    private void loadCustomPermissions() {
        File file = new File(folder, "permissions.yml");
        if (!file.exists())
            return;
        try (InputStream in = new java.io.FileInputStream(file)) {
            Map<?, ?> perms = new org.yaml.snakeyaml.Yaml().load(in);
            if (perms != null)
                for (Map.Entry<?, ?> perm : perms.entrySet())
                    pluginManager.addPermission(Permission.loadPermission(perm.getKey().toString(), (Map<?, ?>) perm.getValue(), Permission.DEFAULT_PERMISSION));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Server permissions file permissions.yml is not valid", ex);
        }
    }

    /** Orders plugins so that each comes after its depend/softdepend (and before its loadbefore); missing hard dependencies leave a plugin out. */
    private List<Candidate> orderByDependencies(Map<String, Candidate> candidates) {
        Map<String, Set<String>> hard = new LinkedHashMap<>();
        Map<String, Set<String>> soft = new LinkedHashMap<>();
        for (Candidate c : candidates.values()) {
            hard.put(c.description.getName(), new LinkedHashSet<>(c.description.getDepend()));
            soft.computeIfAbsent(c.description.getName(), k -> new LinkedHashSet<>()).addAll(c.description.getSoftDepend());
            for (String before : c.description.getLoadBefore())
                soft.computeIfAbsent(before, k -> new LinkedHashSet<>()).add(c.description.getName());
        }
        List<Candidate> order = new ArrayList<>();
        Set<String> done = new HashSet<>();
        for (Plugin p : pluginManager.getPlugins())
            done.add(p.getName());
        Map<String, Candidate> remaining = new LinkedHashMap<>(candidates);
        while (!remaining.isEmpty()) {
            boolean progress = false;
            for (Candidate c : new ArrayList<>(remaining.values())) {
                String name = c.description.getName();
                List<String> missing = new ArrayList<>();
                for (String dep : hard.get(name))
                    if (!done.contains(dep) && !remaining.containsKey(dep))
                        missing.add(dep);
                if (!missing.isEmpty()) {
                    logger.severe("Could not load '" + c.source() + "': Unknown/missing dependency plugins: " + missing);
                    remaining.remove(name);
                    progress = true;
                    continue;
                }
                boolean ready = true;
                for (String dep : hard.get(name))
                    ready &= done.contains(dep);
                for (String dep : soft.getOrDefault(name, Collections.emptySet()))
                    ready &= done.contains(dep) || !remaining.containsKey(dep);
                if (ready) {
                    order.add(c);
                    done.add(name);
                    remaining.remove(name);
                    progress = true;
                }
            }
            if (!progress) {
                // only soft (or circular) dependencies are pending: load the first one anyway
                Candidate c = remaining.values().iterator().next();
                boolean hardPending = false;
                for (String dep : hard.get(c.description.getName()))
                    hardPending |= !done.contains(dep);
                remaining.remove(c.description.getName());
                if (hardPending) {
                    logger.severe("Could not load '" + c.source() + "': circular dependency detected");
                } else {
                    order.add(c);
                    done.add(c.description.getName());
                }
            }
        }
        return order;
    }

    // ---- Server ----

    @Override
    public String getName() {
        return "CraftBukkit";
    }

    @Override
    public String getVersion() {
        return "3584-Stand-in (MC: 1.19.2)";
    }

    @Override
    public String getBukkitVersion() {
        return BUKKIT_VERSION;
    }

    /**
     * Returns a new list copied from the player map at the time of the call, so later joins and
     * quits do not show in it and callers may change it; CraftBukkit instead returns an
     * unmodifiable live view of its player list, which throws on any change.
     */
    @Override
    public List<CraftPlayer> getOnlinePlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    /**
     * Always 20 in this stub, whereas CraftBukkit reports the max-players setting from
     * server.properties.
     */
    @Override
    public int getMaxPlayers() {
        return 20;
    }

    /**
     * Always 25565 in this stub, whereas CraftBukkit returns the configured server-port.
     */
    @Override
    public int getPort() {
        return 25565;
    }

    /**
     * Always the empty string in this stub, whereas CraftBukkit returns the configured server-ip.
     */
    @Override
    public String getIp() {
        return "";
    }

    /** Exact name (any case) first, else the online player whose name starts with it most closely. */
    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null)
            return found;
        String lower = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int curDelta = Math.abs(player.getName().length() - lower.length());
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
                if (curDelta == 0)
                    break;
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Player getPlayer(UUID id) {
        for (CraftPlayer player : getOnlinePlayers())
            if (player.getUniqueId().equals(id))
                return player;
        return null;
    }

    /**
     * Gives null for any player who is not online in this stub, unlike Bukkit, where
     * getOfflinePlayer(UUID) always returns an OfflinePlayer, even for a UUID that has never
     * joined.
     */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return getPlayer(id);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * Only the single world named "world" exists here, while CraftBukkit by default also loads a
     * nether and an end world, so getWorld with those names gives null in this stub.
     */
    @Override
    public List<World> getWorlds() {
        return Collections.singletonList(world);
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equalsIgnoreCase(name) ? world : null;
    }

    @Override
    public World getWorld(UUID uid) {
        return world.getUID().equals(uid) ? world : null;
    }

    public CraftWorld getCraftWorld() {
        return world;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException {
        if (commandMap.dispatch(sender, commandLine))
            return true;
        sender.sendMessage(UNKNOWN_COMMAND);
        return false;
    }

    @Override
    public int broadcastMessage(String message) {
        return broadcast(message, BROADCAST_CHANNEL_USERS);
    }

    @Override
    public int broadcast(String message, String permission) {
        int count = 0;
        for (CraftPlayer player : getOnlinePlayers())
            if (permission.equals(BROADCAST_CHANNEL_USERS) || player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        console.sendMessage(message);
        return count;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, "Chest");
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54)
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new CraftInventory(owner, size, title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new CraftBossBar(title, color, style, flags);
    }

    @Override
    public File getWorldContainer() {
        return folder;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * Sends to each online player without first running StandardMessenger.validatePluginMessage as
     * CraftBukkit does, so an invalid channel or message raises nothing here when no player is
     * online.
     */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        for (Player player : getOnlinePlayers())
            player.sendPluginMessage(source, channel, message);
    }

    @Override
    public Set<String> getListeningPluginChannels() {
        Set<String> result = new LinkedHashSet<>();
        for (Player player : getOnlinePlayers())
            result.addAll(player.getListeningPluginChannels());
        return result;
    }

    @Override
    public String toString() {
        return "CraftServer{serverName=" + getName() + ",serverVersion=" + getVersion() + ",minecraftVersion=1.19.2}";
    }
}
