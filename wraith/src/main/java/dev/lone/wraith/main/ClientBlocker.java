/*
 * Loads the client-blocking settings from the config and builds the plugin channels. It also hooks
 * the packet listeners, the brand listener and the Bukkit events that feed each player's
 * PlayerClientCheck. The constructor only reads settings and registers packet listeners; enable()
 * must run before the Bukkit events and the testclient and info subcommands are registered. Joins,
 * chat, quits and channel registrations go to the per-player check, which reads its settings back
 * through the static instance. The static helpers decode the one-byte-length and VarInt-prefixed
 * string formats found in payload bytes.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerOptions;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.wraith.Main;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRegisterChannelEvent;
import org.bukkit.plugin.Plugin;

import net.md_5.bungee.api.chat.TextComponent;

public class ClientBlocker implements Listener
{
    /**
     * The running client blocker, which every PlayerClientCheck reads its settings from.
     */
    public static ClientBlocker instance;
    BrandMessageListener brandListener;
    public List<StringPair> customPayloads = new ArrayList<>();
    public List<String> forbiddenMods = new ArrayList<>();

    public boolean blockFabricFlag;
    public boolean kickFabricSilently;
    public boolean blockFiveZigMods;//5zig

    /**
     * Holds one bit per 5zig mod, taken from getBlockBit and set for each mod enabled under
     * 5zig-mods.list. With PotionEffects and Armor enabled, the byte is 1 | 4 = 5.
     */
    public byte[] blockedClientMask = new byte[1];
    public boolean kickIfBrandMissing;
    public long brandWaitTicks;

    Plugin plugin;
    ConfigFile config;
    ConfigFile messages;
    /**
     * Keyed by the child key under anti-hacks.block-clients; only configs whose isEnabled is true
     * are kept.
     */
    public HashMap<String, ClientModsConfig> clients = new HashMap<>();
    Map<String, List<String>> playerMods;
    public static LinkedHashMap<String, Integer> detectionCounts = new LinkedHashMap<>();
    public static LinkedHashMap<String, Integer> failedTestCounts = new LinkedHashMap<>();
    public static HashMap<String, List<String>> loginModsByAddress = new HashMap<>();
    public boolean trackBrand;
    public boolean trackRegister;
    public boolean trackFml;
    public boolean trackForge;
    public boolean trackFiveZig;
    public PluginChannel registerChannel;
    public PluginChannel ignoredChannel;

    @Deprecated
    public PluginChannel brandChannel;
    public PluginChannel fmlChannel;
    public PluginChannel forgeChannel;
    public PluginChannel zigChannel;
    public PluginChannel fabricScreenChannel;
    public PluginChannel fabricRegistryChannel;
    public boolean debugLog;
    /**
     * Log of joins, kicks, bans and detections.
     */
    public FileLogger modLog;
    /**
     * The clickable text of the client test; each test uses a copy.
     */
    public TextComponent banner = new TextComponent(ChatColor.GREEN + "" + ChatColor.BOLD + "[Click here]");
    /**
     * Random suffixes for the client test's click text, so that no client can expect it.
     */
    public List<String> padding = new ArrayList<>();
    public FastLoginHook fastLogin;


    public ClientBlocker(Plugin plugin, ConfigFile config, ConfigFile messages)
    {
        this.plugin = plugin;
        this.config = config;
        this.messages = messages;
        // Assigned before any settings are read. Each new ClientBlocker replaces the previous one
        // as the blocker that PlayerClientCheck reads from.
        instance = this;
        modLog = new FileLogger(plugin, "logs/client-check.log");
        // Ten suffixes, each a random number between 1000 and 9999 turned into text.
        for (int i = 0; i < 10; i++)
            padding.add(String.valueOf(CommonUtils.randomInt(1000, 9999)));

        playerMods = new HashMap<>();
        debugLog = Main.config.getBooleanOrDefault("debug.log-custompayload", false);
        kickFabricSilently = Main.config.getBooleanOrDefault("anti-hacks.block-clients.fabric.try-kick-fabric-silently", false);
        blockFiveZigMods = Main.config.getBooleanOrDefault("anti-hacks.block-clients.5zig.5zig-mods.block", false);
        kickIfBrandMissing = Main.config.getBooleanOrDefault("anti-hacks.block-clients.Various.brands.kick-if-not-received.enabled", false);
        // Read as an int, widened to long, and counted in ticks; the default is 60.
        brandWaitTicks = Main.config.getIntOrDefault("anti-hacks.block-clients.Various.brands.kick-if-not-received.max-wait-ticks", 60);

        // Only entries set to true add their bit. Names getBlockBit does not know return -1 and
        // are skipped, because OR-ing a byte of -1 would set every bit of the mask.
        for (String mod : Main.config.getChildKeys("anti-hacks.block-clients.5zig.5zig-mods.list"))
        {
            if (Main.config.getBoolean("anti-hacks.block-clients.5zig.5zig-mods.list." + mod))
            {
                byte bit = getBlockBit(mod);
                if (bit == -1)
                    continue;
                blockedClientMask[0] |= bit;
            }
        }

        // Each child of anti-hacks.block-clients is wrapped in a ClientModsConfig, including
        // sections such as fabric, 5zig and Various that were read above. Those whose isEnabled is
        // false are left out of clients.
        for (String clientName : Main.config.getChildKeys("anti-hacks.block-clients"))
        {
            ClientModsConfig clientConfig = new ClientModsConfig(clientName,
                    Main.config.getConfig().getConfigurationSection
                            ("anti-hacks.block-clients." + clientName));
            if (!clientConfig.isEnabled())
                continue;
            clients.put(clientName, clientConfig);
            if (Main.debug) System.out.println("Loaded client: " + clientName);
        }

        // Called only after clients has been filled by the loop above.
        if (Main.instance.badlionApi != null)
            Main.instance.badlionApi.loadMods(this);

        // Each channel gets a legacy name and a namespaced key. PluginChannel picks the key to
        // match depending on Main.isAtLeast113.
        brandChannel = new PluginChannel("MC|Brand", "minecraft:brand");
        registerChannel = new PluginChannel("REGISTER", "minecraft:register");
        ignoredChannel = new PluginChannel("BungeeCord", "bungeecord:main");
        fmlChannel = new PluginChannel("FML|HS", "fml:hs");
        forgeChannel = new PluginChannel("FORGE", "l:forge");
        zigChannel = new PluginChannel("5zig_Set", "the5zigmod:5zig_set");
        // A name that already contains a colon, like these two, is used as the key unchanged on
        // 1.13 and later.
        fabricScreenChannel = new PluginChannel("fabric-screen-handler-api-v1:open_screen");
        fabricRegistryChannel = new PluginChannel("fabric:registry/sync");


        // Must follow the channel setup above, because the listener's constructor registers itself
        // using the brandChannel and fmlChannel keys.
        brandListener = new BrandMessageListener(this);
        // Each play-phase custom payload from a client goes to CustomPayloadListener at low
        // priority. Because of optionAsync, it is handled off the main server thread.
        ProtocolLibrary.getProtocolManager().addPacketListener(new CustomPayloadListener(this, PacketAdapter
                .params(Main.instance,
                        PacketType.Play.Client.CUSTOM_PAYLOAD)
                .listenerPriority(ListenerPriority.LOW)
                .optionAsync()
                .options(ListenerOptions.SKIP_PLUGIN_VERIFIER)));

        // Login-phase START and CUSTOM_PAYLOAD packets are listened to only on 1.13 and later.
        if (MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_13_R1.getVersionId())
            ProtocolLibrary.getProtocolManager().addPacketListener(new LoginPacketListener(this, PacketAdapter.params(Main.instance,
                            PacketType.Login.Client.START,
                            PacketType.Login.Client.CUSTOM_PAYLOAD
                    )
                    .listenerPriority(ListenerPriority.LOW)
                    .optionAsync()
                    .options(ListenerOptions.SKIP_PLUGIN_VERIFIER)));
    }

    public Collection<ClientModsConfig> getClients()
    {
        return clients.values();
    }

    /**
     * Maps a 5zig mod name to its bit in blockedClientMask. Each known name has a different power
     * of two, and any other name gives -1.
     */
    private byte getBlockBit(String name)
    {
        switch (name)
        {
            case "PotionEffects":
                return 1;
            case "PotionIndicator":
                return 2;
            case "Armor":
                return 4;
            case "Saturation":
                return 8;
            case "EntityHealth":
                return 16;
            case "AutoReconnect":
                return 32;
            default:
                return -1;
        }
    }

    /**
     * Does nothing unless anti-hacks.enabled is set. Otherwise it registers the handlers, creates
     * a check for every player already online and adds the /ww testclient and info subcommands.
     */
    public void enable()
    {
        if (!config.getBoolean("anti-hacks.enabled"))
            return;

        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);

        // Players already online fire no join event, so their checks are created here.
        for (Player player : Bukkit.getOnlinePlayers())
            PlayerClientCheck.getOrCreate(player);

        // The router passes only the words after testclient, so args[0] is the target player's
        // name.
        Main.commandManager.register("testclient", (sender, args) ->
        {
            if (!sender.hasPermission("w.admin.testclient"))
                return;
            // Accepts the player name alone or followed by one more word. Only disablearistois, in
            // any letter case, turns that option on; any other second word is ignored.
            if (args.length < 1 || args.length > 2)
            {
                sender.sendMessage(ChatColor.RED + "Wrong parameters! /ww testclient <player> [disablearistois]");
                return;
            }
            // Bukkit's getPlayer also accepts a unique start of an online player's name.
            Player target = Bukkit.getServer().getPlayer(args[0]);
            if (target == null)
            {
                sender.sendMessage(Main.prefix + Main.language.getMessage("offline-player"));
                return;
            }
            // getOrCreate reuses an existing check, so the test runs on the same per-player state
            // the listeners fill.
            PlayerClientCheck.getOrCreate(target).startClientTest(sender, args.length == 2 && args[1].equalsIgnoreCase("disablearistois"));
        });
        Main.commandManager.register("info", (sender, args) ->
        {
            if (!sender.hasPermission("w.admin.info"))
                return;
            if (args.length != 1)
            {
                sender.sendMessage(ChatColor.RED + "Wrong parameters! /ww info <player>");
                return;
            }
            Player target = Bukkit.getServer().getPlayer(args[0]);
            if (target == null)
            {
                sender.sendMessage(Main.prefix + Main.language.getMessage("offline-player"));
                return;
            }
            // A player gets the hover message of the alerts, the console the same details in one line.
            PlayerClientCheck clientcheck = PlayerClientCheck.getOrCreate(target);
            if (sender instanceof Player)
                clientcheck.sendDetailsTo((Player) sender, "&b", true);
            else
                clientcheck.logToConsole("", "&3| &6Channels: " + clientcheck.getUnsafeChannels(), true);
        });
    }

    /**
     * Does nothing unless auto-onjoin is enabled. Otherwise it goes through the testclient
     * subcommand as the console, so the permission check there is made against the console, not
     * against the joining player.
     */
    public void sendAutoTest(Player player)
    {
        if (!config.getBoolean("anti-hacks.testclient.auto-onjoin.enabled"))
            return;
        String disableAris = config.getConfig().getBoolean("anti-hacks.testclient.auto-onjoin.disable-aristois", false) ? " disablearistois" : "";
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "ww testclient " + player.getName() + disableAris);
    }

    /**
     * LOWEST priority makes this run before join handlers of higher priority.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event)
    {
        sendAutoTest(event.getPlayer());
        PlayerClientCheck.getOrCreate(event.getPlayer()).scheduleCheck();
    }

    /**
     * The client test's click text reaching the server means the client let it through: the test
     * ends as passed and the text is not shown in chat.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event)
    {
        // hasInstance is tested first, so chat from a player without a check does not create one.
        if (PlayerClientCheck.hasInstance(event.getPlayer())
                && PlayerClientCheck.getOrCreate(event.getPlayer()).passClientTest(event.getMessage()))
            event.setCancelled(true);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event)
    {
        // Drops the player's check, so a rejoin starts from a new one made by getOrCreate.
        PlayerClientCheck.removeInstance(event.getPlayer());
    }

    @EventHandler
    public void onRegisterChannel(PlayerRegisterChannelEvent event)
    {
        if (debugLog)
            Bukkit.getConsoleSender().sendMessage(
                    ChatColor.AQUA + event.getPlayer().getName()
                            + ChatColor.GREEN + " -> onRegisterChannel: "
                            + ChatColor.GOLD + event.getChannel());

        // BungeeCord's channel, under both its legacy and its namespaced name, is not counted as a
        // client channel.
        if (event.getChannel().equals("BungeeCord") || event.getChannel().equals("bungeecord:main"))
            return;

        // Nothing is recorded while the shared instance map is null.
        if (PlayerClientCheck.instances == null)
            return;

        PlayerClientCheck clientcheck = PlayerClientCheck.getOrCreate(event.getPlayer());
        clientcheck.addChannel(event.getChannel());
        clientcheck.sendForgePackets(event.getChannel());
        clientcheck.scheduleCheck();
    }

    private List<String> splitChannelList(String channelResponse)
    {
        return Arrays.asList(channelResponse.trim().split(","));
    }

    /**
     * Decodes as UTF-8, trims the ends and splits on commas, so "fabric,vanilla" gives two names.
     * An empty payload gives a list holding one empty string.
     */
    public List<String> decodeCsv(byte[] data)
    {
        return Arrays.asList(new String(data, StandardCharsets.UTF_8).trim().split(","));
    }

    private List<StringPair> parsePairs(byte[] data)
    {
        List<StringPair> result = new ArrayList<>();
        int readPos = 2; // Skip protocol number
        boolean key = true;
        String lastStr = null;

        while (readPos < data.length)
        {
            int size = data[readPos];
            if (size < 0 || size > data.length - readPos - 1)
                break;
            int len = size + readPos + 1;
            byte[] encoded = Arrays.copyOfRange(data, readPos + 1, len);
            String str = new String(encoded, StandardCharsets.UTF_8);
            if (!key)
            {
                result.add(new StringPair(lastStr, str));
            } else
                lastStr = str;

            readPos = len;
            key = !key;
        }
        return result;
    }


    /**
     * Skips two bytes, then reads strings that each start with a one-byte length, joining them two
     * at a time as key:value. For bytes 2, 0, 3, 'a', 'b', 'c', 1, '1' the result is ["abc:1"]. A
     * negative length, or one running past the end, stops parsing and keeps the pairs read so far.
     * A trailing key without a value is dropped.
     */
    public static List<String> parseChannelIds(byte[] data)
    {
        List<String> result = new ArrayList<>();
        int readPos = 2; // Skip protocol number
        boolean key = true;
        String lastStr = null;

        while (readPos < data.length)
        {
            int size = data[readPos];
            if (size < 0 || size > data.length - readPos - 1)
                break;
            int len = size + readPos + 1;
            byte[] encoded = Arrays.copyOfRange(data, readPos + 1, len);
            String str = new String(encoded, StandardCharsets.UTF_8);
            if (!key)
            {
                result.add(lastStr + ":" + str);
            } else
                lastStr = str;

            readPos = len;
            key = !key;
        }
        return result;
    }

    /**
     * Reads a VarInt protocol number and returns null unless it is 2, then reads a VarInt count
     * and that many entries. When withParams is false, a second string after each entry is read
     * and discarded. A payload shorter than its counts makes the Netty reads throw.
     */
    public static List<String> decodeStringList(byte[] data, boolean withParams)
    {
        ByteBuf buf = Unpooled.wrappedBuffer(data);
        int protocol = readVarInt(buf);
        if (protocol != 2)
            return null;
        List<String> result = new ArrayList<>();
        int size = readVarInt(buf);
        for (int i = 0; i < size; i++)
        {
            result.add(readString(buf));
            if (!withParams)
                readString(buf);
        }

        return result;
    }

    /**
     * Reads a VarInt byte length, decodes that many bytes as UTF-8 and moves the reader past them.
     * The byte length may be at most 63 << 2 = 252, which allows four bytes per character, and the
     * decoded text at most 63 characters. Anything outside these limits throws DecoderException.
     */
    private static String readString(ByteBuf byteBuf)
    {
        int maxLength = 63;
        int size = readVarInt(byteBuf);
        if (size > maxLength << 2)
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + size + " > " + (maxLength << 2) + ")");
        if (size < 0)
            throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");

        String s = byteBuf.toString(byteBuf.readerIndex(), size, StandardCharsets.UTF_8);
        byteBuf.readerIndex(byteBuf.readerIndex() + size);
        if (s.length() > maxLength)
            throw new DecoderException("The received string length is longer than maximum allowed (" + size + " > " + maxLength + ")");

        return s;
    }


    /**
     * Each byte adds its low 7 bits, lowest group first, and a set high bit means another byte
     * follows. Bytes 0xAC, 0x02 give 44 | (2 << 7) = 300. A sixth byte throws.
     */
    private static int readVarInt(ByteBuf byteBuf)
    {
        int value = 0;
        int position = 0;
        byte currentByte;

        do
        {
            currentByte = byteBuf.readByte();
            value |= (currentByte & 127) << position++ * 7;
            if (position > 5)
                throw new RuntimeException("VarInt too big");
        }
        while ((currentByte & 128) == 128);

        return value;
    }

    private boolean playerHasMod(Player player, String... names)
    {
        for (String name : names)
            if (playerMods.get(player.getName()).contains(name))
                return true;
        return false;
    }

}
