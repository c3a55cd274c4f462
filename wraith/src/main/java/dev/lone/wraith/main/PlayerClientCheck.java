/*
 * Gathers what one player's client reveals and turns matches against the configured client rules
 * into detections that lead to a kick, a ban or staff notices. The client data is its brands, its
 * plugin channels, the Forge mods answered to a login-time query and the result of a Fabric probe.
 * One instance per player name lives in the static instances map and is fetched through
 * getOrCreate. scheduleCheck queues processJoin, which waits again (longer when no brand has
 * arrived), feeds channels and mods through checkChannel, flagMatchingMods and addDetection, and
 * leaves notifyResult to act on the shared modifications list and shouldKick flag. A separate
 * client test, started by startClientTest, freezes the player and repeats a clickable message,
 * then kicks on timeout unless passClientTest receives the click text first.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.MinecraftKey;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.wraith.Main;
import dev.lone.wraith.NMS.PacketDataSerializerNMS;
import dev.lone.wraith.NMS.Player.PlayerNMS;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class PlayerClientCheck
{
    /**
     * Keyed by player name, not UUID, so a rejoin under the same name finds the earlier object and
     * keeps its collected data.
     */
    public static HashMap<String, PlayerClientCheck> instances = new HashMap<>();
    Player player;
    List<String> channels;
    public List<StringPair> mods;
    public List<String> brands;
    /**
     * Bukkit scheduler task ids; -1 means no task was ever scheduled in that slot.
     */
    int clientCheckTask = -1;
    int kickTask = -1;
    int messageTask = -1;
    int freezeTask = -1;
    /**
     * Incremented nowhere in this class.
     */
    public int checkCount = 0;
    public boolean checked = false;
    /**
     * Set only by the completion callback of the Fabric probe chain in checkFabric.
     */
    public boolean mayHaveFabric;
    @Deprecated
    public boolean lastChannelWasRegister;
    /**
     * Set by any blocking detection and never cleared here; notifyResult kicks only when it is
     * true.
     */
    boolean shouldKick;
    /**
     * Detection texts in the order found, duplicates included until notifyResult collapses them.
     */
    List<String> modifications = new ArrayList<>();
    /**
     * Target the freeze task teleports the player back to every 5 ticks; null whenever no freeze
     * is active.
     */
    public Location frozenLocation;
    /**
     * Guards the delayed body of processJoin so it runs at most once per instance, even when
     * scheduleCheck is called again.
     */
    private boolean processed;
    /**
     * The click text of the running client test, null when no test runs.
     */
    public String testCommand;
    /**
     * Whoever started the current client test; gets the pass or fail message.
     */
    CommandSender testSender;

    public PlayerClientCheck(Player player)
    {
        this.player = player;
        this.channels = new ArrayList<>();
        this.mods = new ArrayList<>();
        this.brands = new ArrayList<>();
    }
    
    @Nullable
    private static PlayerClientCheck find(Player player)
    {
        return instances.get(player.getName());
    }
    
    /**
     * Reassigning player after the lookup keeps a stored instance pointing at the Player handle
     * passed in now, which may be a new object after a rejoin.
     */
    public static PlayerClientCheck getOrCreate(Player p)
    {
        PlayerClientCheck r;
        if (! hasInstance(p))
        {
            r = new PlayerClientCheck(p);
            instances.put(p.getName(), r);
        }
        else
        {
            r = find(p);
        }
        r.player = p;
        return r;
    }

    /**
     * Does nothing unless send-forge-packets is enabled and the channel the client named matches
     * the forge channel pattern; then three empty payloads go out on the FML channel.
     */
    public void sendForgePackets(String ch)
    {
        if (!Main.config.getBoolean("anti-hacks.advanced.send-forge-packets"))
        {
            return;
        }

        if (!ClientBlocker.instance.forgeChannel.matches(ch))
        {
            return;
        }

        PacketDataSerializerNMS.sendCustomPayload(player, ClientBlocker.instance.fmlChannel.getChannelKey(), new byte[]
        {});
        PacketDataSerializerNMS.sendCustomPayload(player, ClientBlocker.instance.fmlChannel.getChannelKey(), new byte[]
        {});
        PacketDataSerializerNMS.sendCustomPayload(player, ClientBlocker.instance.fmlChannel.getChannelKey(), new byte[]
        {});
    }

    /**
     * Handles both halves of a login-phase query. On login start it sends one custom payload with
     * id 1337 and key handshake. On the client's answer with the same id it cancels that packet
     * and stores the decoded mod list under the player's address string for processJoin to read
     * after join.
     */
    public void handleLoginPacket(PacketEvent event)
    {
        if (!Main.config.getBoolean("anti-hacks.advanced.send-forge-packets"))
        {
            return;
        }

        if (MinecraftVersion.getVersion().getVersionId() < MinecraftVersion.MC1_13_R1.getVersionId())
        {
            return; //only tested on 1.13+
        }

        if (event.getPacket().getType() == PacketType.Login.Client.START)
        {
            // The address entry doubles as a "request sent" marker, so a second login start from
            // the same address sends no new query.
            if (ClientBlocker.loginModsByAddress.containsKey(event.getPlayer().getAddress().toString()))
            {
                return; //already sent
            }

            // The empty list is stored before sending so the marker exists even if the client
            // never answers.
            ClientBlocker.loginModsByAddress.put(event.getPlayer().getAddress().toString(), new ArrayList<>());

            PacketContainer handshakeRequest = ProtocolLibrary.getProtocolManager()
                    .createPacket(PacketType.Login.Server.CUSTOM_PAYLOAD);
            // Transaction id that the reply branch below checks before touching a packet.
            handshakeRequest.getIntegers().write(0, 1337);
            handshakeRequest.getMinecraftKeys().write(0, new MinecraftKey("", "handshake"));

            Object data = PacketDataSerializerNMS.newPacketDataSerializer(Unpooled.wrappedBuffer(new byte[]
            {}));
            // Field 2 of the packet carries the payload; an empty serializer means the request
            // itself holds no data.
            handshakeRequest.getModifier().write(2, data);

            try
            {
                ProtocolLibrary.getProtocolManager().sendServerPacket(event.getPlayer(), handshakeRequest);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
            return;
        }

        try
        {
            // Replies with any other transaction id pass through untouched and uncancelled.
            if (!(event.getPacket().getIntegers().read(0) == 1337))
            {
                return;
            }

            event.setCancelled(true); //cancel event

            Object payloadData = event.getPacket().getModifier().read(1); //read the data from the packet

            // A null payload leaves the empty list from login start in place, so the player later
            // shows no Forge mods from this path.
            if (payloadData != null)
            {

                List<String> modList = ClientBlocker.decodeStringList(PacketDataSerializerNMS.readBytes(payloadData), true); //decode our forge list
                ClientBlocker.loginModsByAddress.put(event.getPlayer().getAddress().toString(), modList); //cache the mod list by address, processed later on join
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Sends blockedClientMask on the zig channel; processJoin calls it only when blockFiveZigMods
     * is on.
     */
    public void sendRegisterPacket()
    {
        PacketDataSerializerNMS.sendCustomPayload(player, ClientBlocker.instance.zigChannel.getChannelKey(), ClientBlocker.instance.blockedClientMask);
    }

    /**
     * Probes for Fabric with a TaskChain of payloads 15 ticks apart. It skips the probe when the
     * config switch is off, when the player is offline or when a fabric brand was already
     * reported. Each probe step returns false after sending and true once the player is offline.
     * The final zero-delay step only reports whether the player left, and the callback given to
     * run records a blocking "Probably using Fabric." detection.
     */
    public void checkFabric()
    {
        if (!Main.config.getBoolean("anti-hacks.advanced.send-fabric-packets"))
        {
            return;
        }

        if (!player.isOnline())
        {
            return;
        }

        if (brands.contains("fabric")) //player already sent fabric brand packet -> don't bother testing fabric
        {
            return;
        }

        // p is captured so the lambdas can test the player's online state when each step runs.
        Player p = player;

        TaskChain chain = new TaskChain();
        chain.addStep(new ChainStep(15L, () ->
        {
            // The first probe skips the online check; the check at the top of the method has just
            // passed.
            Object payload = PacketDataSerializerNMS.newPacketDataSerializer(Unpooled.wrappedBuffer(new byte[]{}));
            byte[] payloadBytes = PacketDataSerializerNMS.readBytes(payload);
            PacketDataSerializerNMS.sendCustomPayload(player, ClientBlocker.instance.fabricRegistryChannel.getChannelKey(), payloadBytes);
            return false;
        }));
        chain.addStep(new ChainStep(15L, () ->
        {
            if (!p.isOnline())
            {
                return true;
            }
            Object data = PacketDataSerializerNMS.newPacketDataSerializer(Unpooled.buffer());
            PacketDataSerializerNMS.writeNbt(data, null);
            byte[] payloadBytes = PacketDataSerializerNMS.readBytes(data);
            PacketDataSerializerNMS.sendCustomPayload(player, ClientBlocker.instance.fabricRegistryChannel.getChannelKey(), payloadBytes);
            return false;
        }));

        // The screen-channel probe is added only when the server version or, with ViaVersion, the
        // player's own protocol is past 1.12, the case supportsFabricPackets decides.
        if (supportsFabricPackets())
        {
            chain.addStep(new ChainStep(15L, () ->
            {
                if (!p.isOnline())
                {
                    return true;
                }
                Object data = PacketDataSerializerNMS.newPacketDataSerializer(Unpooled.buffer());
                PacketDataSerializerNMS.writeNbt(data, null);
                byte[] payloadBytes = PacketDataSerializerNMS.readBytes(data);
                PacketDataSerializerNMS.sendCustomPayload(player, ClientBlocker.instance.fabricScreenChannel.getChannelKey(), payloadBytes);
                return false;
            }));
        }

        chain.addStep(new ChainStep(0L, () -> !p.isOnline()));
        chain.run(() ->
        {
            mayHaveFabric = true;
            addDetection("Probably using Fabric.", true);
        });
    }

    private boolean supportsFabricPackets()
    {
        // Without ViaVersion the server version alone decides, 1.13 or newer; with ViaVersion the
        // hook is asked about this player's client.
        return (!Main.viaVersionEnabled && MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_13_R1.getVersionId())
                || (Main.viaVersionEnabled && ViaVersionHook.isPost1_12(player));
    }

    public static boolean hasInstance(Player p)
    {
        return find(p) != null;
    }

    public static void removeInstance(Player p)
    {
        instances.remove(p.getName());
    }

    /**
     * Entries named minecraft, forge or the empty string never count as mods; any other name is
     * appended, duplicates included.
     */
    public void addMod(StringPair mod)
    {
        if (mod.getFirst().equals("minecraft") || mod.getFirst().equals("") || mod.getFirst().equals("forge"))
        {
            return;
        }

        mods.add(mod);
    }

    public void addChannel(String channel)
    {
        channels.add(channel);
    }

    public void addBrands(List<String> brands)
    {
        // Duplicates are removed only within the given list, so a brand already stored can be
        // added again by a later call; the display methods collapse such repeats.
        this.brands.addAll(new HashSet<>(brands)); //remove duplicates
    }

    /**
     * Players holding the bypass permission are never checked. A repeated call cancels the pending
     * task first, so processJoin runs once, 20 ticks (one second) after the last call.
     */
    public void scheduleCheck()
    {
        if (player.hasPermission("w.hacks.bypass.clientcheck"))
        {
            return;
        }

        if (clientCheckTask != -1)
        {
            Bukkit.getScheduler().cancelTask(clientCheckTask);
        }

        clientCheckTask = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.instance, this::processJoin, 20L);
    }

    /**
     * Freezes the player when configured and repeats a banner whose click runs a test text. If
     * passClientTest is not given that text before the timeout, the player is kicked, the failure
     * counted and, past the configured threshold, banned.
     */
    public void startClientTest(CommandSender sender, boolean isModHold)
    {
        freezePlayer();

        // On 1.19 and newer the player's public key is stripped for the test; both the timeout and
        // passClientTest restore it.
        if (Main.isAtLeast119)
        {
            PlayerNMS.stripPublicKey(player);
        }

        TextComponent message = ClientBlocker.instance.banner.duplicate();
        // The click text is ".unload" for a mod hold, otherwise "./command" plus a random padding
        // entry, so consecutive tests use different texts.
        message.setClickEvent(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        isModHold ? ".unload" : "./command" + ClientBlocker.instance.padding.get(CommonUtils.randomInt(0, ClientBlocker.instance.padding.size() - 1))));
        // Stored so passClientTest can compare incoming messages against exactly this value.
        testCommand = message.getClickEvent().getValue();
        testSender = sender;

        // Async repeating task that resends the banner every 5 ticks, starting at once, until a
        // pass or timeout cancels it.
        messageTask = Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(Main.instance, () ->
        {
            player.sendMessage(ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "----------------------------------------------------");
            player.sendMessage(" ");
            player.sendMessage(" ");
            player.sendMessage(" ");

            player.spigot().sendMessage(message);

            player.sendMessage(Main.language.getMessage("cheat-check-seconds")
                    .replace("{value}", Main.config.getInt("anti-hacks.testclient.duration-seconds") + ""));
            player.sendMessage(ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + "----------------------------------------------------");
        }, 0, 5L);

        // Timeout after 20 ticks per configured second; for example duration-seconds 30 gives 600
        // ticks.
        kickTask = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.instance, () ->
        {
            // Cleared first so the click text no longer passes once the timeout has fired.
            testCommand = null;
            if (Main.isAtLeast119)
            {
                PlayerNMS.restorePublicKey(player);
            }

            unfreezePlayer();
            Bukkit.getScheduler().cancelTask(messageTask);
            cancelMessageTask();

            // failedTestCounts is keyed by name and kept across tests, so the threshold counts
            // repeated failures: with after-fails 3, the third timed-out test runs the ban
            // command.
            if (!ClientBlocker.failedTestCounts.containsKey(player.getName()))
            {
                ClientBlocker.failedTestCounts.put(player.getName(), 0);
            }
            ClientBlocker.failedTestCounts.put(player.getName(), ClientBlocker.failedTestCounts.get(player.getName()) + 1);

            if (Main.config.getBoolean("anti-hacks.testclient.ban.enabled"))
            {
                if (ClientBlocker.failedTestCounts.get(player.getName())
                        >= Main.config.getInt("anti-hacks.testclient.ban.after-fails"))
                {
                    String command = Main.config.getString("anti-hacks.testclient.ban.command")
                            .replace("{player}", player.getName())
                            .replace("{ban-message}", Main.language.getMessage("ban-message"));
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                    ClientBlocker.instance.modLog.log("Banned player " + player.getName()
                            + " | Failed client check command", true);
                }
            }

            // The kick happens whether or not the ban command ran.
            player.kickPlayer(
                    Main.language.getMessage("cheat-check-kick-message")
                            .replace("{prefix}", Main.prefix)
            );
            sender.sendMessage(Main.language.getMessage("prefix") + Main.language.getMessage("cheat-check-fail-admin-message"));
        }, 20L * Main.config.getInt("anti-hacks.testclient.duration-seconds"));
    }

    /**
     * Ends the running client test as passed when the message is its click text: a client that
     * lets the text through to the server does not take it as one of its own commands.
     */
    public boolean passClientTest(String message)
    {
        if (testCommand == null || !testCommand.equals(message))
        {
            return false;
        }
        // Cleared before anything else so a second identical message returns false.
        testCommand = null;

        if (Main.isAtLeast119)
        {
            PlayerNMS.restorePublicKey(player);
        }
        // cancelTasks stops the freeze and the kick timer; the banner task needs its own cancel
        // call.
        cancelTasks();
        cancelMessageTask();
        testSender.sendMessage(Main.prefix + ChatColor.GREEN + player.getName() + " passed the client test.");
        return true;
    }

    /**
     * Does nothing unless freeze-player is enabled. Otherwise it records the current location and
     * teleports the player back to it every 5 ticks, after a 5-tick delay; an exception during a
     * teleport ends the freeze.
     */
    private void freezePlayer()
    {
        if (!Main.config.getBoolean("anti-hacks.testclient.freeze-player"))
        {
            return;
        }

        frozenLocation = player.getLocation();
        freezeTask = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(Main.instance, () ->
        {
            try
            {
                if (player == null || !player.isOnline())
                {
                    unfreezePlayer();
                }
                player.teleport(frozenLocation);
            }
            catch (Exception ex)
            {
                unfreezePlayer();
            }
        }, 5L, 5L);
    }

    private void unfreezePlayer()
    {
        // Nulling the location first means a freeze tick that still runs teleports to null and
        // lands in the catch.
        frozenLocation = null;
        if (freezeTask != -1)
        {
            Bukkit.getScheduler().cancelTask(freezeTask);
        }
    }

    /**
     * Stops the freeze and the kick timer but not the banner task, which cancelMessageTask
     * handles.
     */
    public void cancelTasks()
    {
        unfreezePlayer();
        if (kickTask != -1)
        {
            Bukkit.getScheduler().cancelTask(kickTask);
        }
    }

    public void cancelMessageTask()
    {
        if (messageTask != -1)
        {
            Bukkit.getScheduler().cancelTask(messageTask);
        }
    }

    /**
     * Builds one &-coded summary line. It has the name, brands (green when "vanilla", red
     * otherwise), a Fabric flag, Forge mod names and the account status when fastLogin is set.
     * Detailed mode adds game mode, world, a spectate hint, UUID and address.
     */
    public String getDescription(boolean detailed)
    {
        List<String> modNames = getModNames();

        String name = player.getName();
        List<String> coloredBrand = new ArrayList<>();
        for (String s : brands)
        {
            coloredBrand.add(s.equals("vanilla") ?
                    ChatColor.GREEN + s :
                    ChatColor.RED + s);
        }
        // Going through a HashSet drops duplicate brands but loses their order.
        List<String> cleanBrand = new ArrayList<String>(new HashSet<>(coloredBrand)); //remove duplicates just in case
        // List.toString gives "[a, b]"; turning "]" into "&6]" recolors the closing bracket, so it
        // does not take the last brand's color.
        String bounds = name
                + " &3| " + "&6Brands: "
                + cleanBrand.toString().replace("]", "&6]");

        if (mayHaveFabric)
        {
            bounds += " &3| &cMay have Fabric";
        }

        // Mods drop the opening bracket, whereas brands keep it.
        if (modNames != null && modNames.size() > 0)
        {
            bounds += " &3| &6ForgeMods: "
                    + getModNames().toString()
                    .replace("]", "&6]") //color
                    .replace("[", "");
        }

        if (ClientBlocker.instance.fastLogin != null)
        {
            String status = ClientBlocker.instance.fastLogin.getStatus(player.getUniqueId()).toString();
            bounds += " &3| &6Account: " + (status.equals("PREMIUM") ? "" : "") + status;
        }

        if (detailed)
        {
            //don't include so much info by default
            bounds += " &3| &6GameMode: " + (player.getGameMode() != GameMode.CREATIVE ? "" : "")
                    + player.getGameMode();
            bounds += " &3| &6World: " + player.getWorld().getName();
            bounds += " &3| &6/ww spectate " + player.getName();
            bounds += "" + player.getUniqueId().toString();
            bounds += "" + (player.getAddress() != null ? player.getAddress().toString() : "unknown");
        }

        return bounds;
    }

    public void logToConsole(String messagePrefix, String messageSuffix, boolean detailed)
    {
        Bukkit.getConsoleSender().sendMessage(CommonUtils.colorize(
                messagePrefix + getDescription(detailed) + " " + messageSuffix));
    }

    /**
     * Sends a short clickable line with the name and brands. Hovering shows the full report, and
     * clicking runs /ww spectate for this player. text is the colored label put in front, such as
     * "Joined ".
     */
    public void sendDetailsTo(Player recipient, String text, boolean detailed)
    {
        String message = Main.language.getMessage("click-to-spectate").replace("\n", "") + "\n";

        message += "\n";

        List<String> coloredBrand = new ArrayList<>();
        for (String s : brands)
        {
            coloredBrand.add(s.equals("vanilla") ?
                    ChatColor.GREEN + s :
                    ChatColor.RED + s);
        }
        List<String> cleanBrand = new ArrayList<String>(new HashSet<>(coloredBrand)); //remove duplicates just in case
        TextComponent textComponent
                = new TextComponent(CommonUtils.colorize(text + this.player.getName() + " &3| " + "Brands: "
                + cleanBrand.toString()
                .replace("]", "&6]") //color
                .replace("[", ""))
                + " " + Main.language.getMessage("hover-for-info"));

        message += "&6Brands: " + cleanBrand.toString().replace("]", "&6]");

        // Unsafe channels appear in the hover only in detailed mode.
        List<String> unsafeChannels = getUnsafeChannels();
        if (detailed && unsafeChannels.size() > 0)
        {
            message += "\n&6UnsafeChannels: " + unsafeChannels.toString()
                    .replace("]", "&6]") //color
                    .replace("[", "");
        }

        if (mayHaveFabric)
        {
            message += "\n&cMay have Fabric";
        }

        List<String> modNames = getModNames();
        if (modNames != null && modNames.size() > 0)
        {
            message += "\n&6ForgeMods: "
                    + getModNames().toString()
                    .replace("]", "&6]") //color
                    .replace("[", "");
        }
        if (ClientBlocker.instance.fastLogin != null)
        {
            String status = ClientBlocker.instance.fastLogin.getStatus(this.player.getUniqueId()).toString();
            message += "\n&6Account: " + (status.equals("PREMIUM") ? "" : "") + status;
        }

        if (detailed)
        {
            //don't include so much info by default
            message += "\n&6GameMode: " + (this.player.getGameMode() != GameMode.CREATIVE ? "" : "")
                    + this.player.getGameMode();
            message += "\n&6World: " + this.player.getWorld().getName();
        }


        // The HashSet shows each modification once, in no fixed order; the stored list is not
        // changed here.
        if (modifications.size() > 0)
        {
            message += "\n&cDetected Modifications: "
                    + ChatColor.YELLOW + new HashSet<>(modifications)
                    ;
        }

        message = CommonUtils.colorize(message);
        textComponent.setHoverEvent(
                new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(message).create()));
        textComponent.setClickEvent(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        String.format("/ww spectate %s", this.player.getName())));

        recipient.spigot().sendMessage(textComponent);
    }

    //unsafe = channels other than the register and ignored channels
    public List<String> getUnsafeChannels()
    {
        List<String> r = new ArrayList<>();

        for (String channel : channels)
        {
            if (ClientBlocker.instance.registerChannel.matches(channel))
            {
                continue;
            }
            if (ClientBlocker.instance.ignoredChannel.matches(channel))
            {
                continue;
            }

            // With the ViaVersion hook loaded, a channel that has a translation entry is listed by
            // that description instead of its raw name.
            if (ViaVersionHook.instance != null)
            {
                String descr = ViaVersionHook.instance.translations.get(channel);
                if (descr != null)
                {
                    r.add(descr);
                }
                else
                {
                    r.add(channel);
                }
            }
            else
            {
                r.add(channel);
            }
        }
        // The final HashSet pass also merges two channels that translate to the same description;
        // order is not kept.
        return new ArrayList<>(new HashSet<>(r));
    }

    /**
     * Keeps only the first part of each pair, the mod id; returns an empty list, never null, when
     * no mods were added.
     */
    public List<String> getModNames()
    {
        List<String> r = new ArrayList<>();
        for (StringPair kv : mods)
        {
            r.add(kv.getFirst());
        }
        return r;
    }

    /**
     * Sends the applyRules output and the optional register packet at once, then waits before
     * judging. The wait is 20 ticks, or brandWaitTicks when brand-missing kicks are on and no
     * brand has arrived yet, which gives the client time to send one. The delayed body merges
     * login-time Forge mods, checks channels and mods, adds the missing-brand detection, starts
     * the optional Fabric probe, sends join notices and hands off to notifyResult.
     */
    public void processJoin()
    {
        applyRules();
        if (ClientBlocker.instance.blockFiveZigMods)
        {
            sendRegisterPacket();
        }

        long delayTicks = 20;
        if (ClientBlocker.instance.kickIfBrandMissing && brands.size() == 0)
        {
            delayTicks = ClientBlocker.instance.brandWaitTicks;
        }

        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.instance, () ->
        {
            // Set at the start of the body, so a second scheduled run of this body, from a
            // repeated scheduleCheck, returns at once.
            if (processed)
            {
                return;
            }
            processed = true;

            if (ClientBlocker.loginModsByAddress.size() > 0)
            {
                // Looked up by the same address string handleLoginPacket used; the version part of
                // each pair is filled with "unknown".
                List<String> forgeMods = ClientBlocker.loginModsByAddress.get(player.getAddress().toString());
                if (forgeMods != null)
                {
                    for (String mod : forgeMods)
                    {
                        addMod(new StringPair(mod, "unknown"));
                    }

                }
            }

            for (String channel : channels)
            {
                checkChannel(channel);
            }

            flagMatchingMods();

            // Checked again after the wait, so a brand that arrived in the meantime avoids the
            // detection.
            if (ClientBlocker.instance.kickIfBrandMissing && brands.size() == 0)
            {
                addDetection("Unknown brand, probably custom client.", true);
            }

            if (ClientBlocker.instance.kickFabricSilently)
            {
                checkFabric();
            }


            if (Main.config.getBoolean("anti-hacks.testclient.notification.console.join"))
            {
                logToConsole("&a" + "Joined: " + "&b", "", true);
            }

            if (Main.config.getBoolean("anti-hacks.testclient.notification.permission.join"))
            {
                for (Player p : Bukkit.getOnlinePlayers())
                {
                    if (p.hasPermission("w.admin.notification.client-log"))
                    {
                        sendDetailsTo(p, "&a" + "Joined " + "&b", true);
                    }
                }
            }

            ClientBlocker.instance.modLog.log(ChatColor.stripColor(CommonUtils.colorize("&a" + "Joined: " + "&b") + getDescription(true)), true);


            // Runs after the join notices, so those notices show channels and mods, while the
            // verdict comes 20 ticks later.
            notifyResult();

        }, delayTicks);
    }


    /**
     * Acts on the collected detections 20 ticks later. With none, it may send an unknown-client
     * report. When shouldKick is set, it may run the ban command, sends notices and kicks.
     * Otherwise it only notifies and logs. Only the two detection branches raise detectionCounts.
     */
    private void notifyResult()
    {
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.instance, () ->
        {
            // Duplicates collapse here once and for all, so later messages and the kick text list
            // each detection once.
            modifications = new ArrayList<>(new HashSet<>(modifications)); //remove duplicates

            if (modifications.size() == 0) //no detections
            {
                if (Main.config.getBoolean("anti-hacks.testclient.notification.permission.join-unknown-client", false))
                {
                    boolean report = false;

                    // A report is due unless the brands are exactly ["vanilla"] and there are at
                    // most two channels; for example ["vanilla"] with three channels is reported.
                    if (brands.size() == 1 && !brands.get(0).equals("vanilla"))
                    {
                        report = true;
                    }
                    else if (brands.size() > 1)
                    {
                        report = true;
                    }
                    else if (brands.size() == 0)
                    {
                        report = true; //unknown client -> probably means it's a custom client
                    }

                    if (channels.size() > 2)
                    {
                        report = true;
                    }

                    if (report)
                    {
                        for (Player p : Bukkit.getOnlinePlayers())
                        {
                            if (p.hasPermission("w.admin.notification.client-log"))
                            {
                                sendDetailsTo(p, "&e" + "UnknownClient " + "&b", true);
                            }
                        }
                    }
                }

                return;
            }

            // The count is read before the increment at the end, so with after-join-attempts 2 the
            // ban fires on the third join that has detections, if that join also kicks.
            if (!ClientBlocker.detectionCounts.containsKey(player.getName()))
            {
                ClientBlocker.detectionCounts.put(player.getName(), 0);
            }

            if (this.shouldKick)
            {
                if (Main.config.getBoolean("anti-hacks.ban.enabled"))
                {
                    if (ClientBlocker.detectionCounts.get(player.getName()) >= Main.config.getInt("anti-hacks.ban.after-join-attempts"))
                    {
                        String command = Main.config.getString("anti-hacks.testclient.ban.command")
                                .replace("{player}", player.getName())
                                .replace("{ban-message}", Main.language.getMessage("ban-message"));
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                        ClientBlocker.instance.modLog.log("BANNED player " + player.getName()
                                + " | Mods: "
                                + modifications
                                + "(command: " + command + " )"
                                , true);
                    }

                }

                if (Main.config.getBoolean("anti-hacks.testclient.notification.console.kick"))
                {
                    logToConsole("&c" + "Kicked: " + "&b", ChatColor.RED + "| Modifications: " + ChatColor.YELLOW + modifications, false);
                    if (mayHaveFabric)
                    {
                        Bukkit.getConsoleSender().sendMessage("(Kicked using blank message since it cannot be customized. "
                                + "Client MAY be using Fabric, but this check is not 100% accurate.)");
                    }
                }

                if (Main.config.getBoolean("anti-hacks.testclient.notification.permission.kick"))
                {
                    for (Player p : Bukkit.getOnlinePlayers())
                    {
                        if (p.hasPermission("w.admin.notification.client-log"))
                        {
                            sendDetailsTo(p, "&c" + "Kicked " + "&b", true);
                            if (mayHaveFabric)
                            {
                                p.sendMessage("(Kicked using blank message since it cannot be customized. "
                                        + "Client MAY be using Fabric, but this check is not 100% accurate.)");
                            }
                        }
                    }
                }

                // The kick text is the configured message followed by the deduplicated list, e.g.
                // "[EmptyChannel!]".
                player.kickPlayer(Main.language.getMessage("kick-message")
                        + modifications);

                ClientBlocker.instance.modLog.log("Kicked " + player.getName()
                        + " | Modifications: "
                        + modifications
                        , true);
            }
            else
            {
                if (Main.config.getBoolean("anti-hacks.testclient.notification.console.detected"))
                {
                    logToConsole("&e" + "Detected: " + "&b", ChatColor.RED + "| Modifications: " + ChatColor.YELLOW + modifications, false);
                }
                if (Main.config.getBoolean("anti-hacks.testclient.notification.permission.detected"))
                {
                    for (Player p : Bukkit.getOnlinePlayers())
                    {
                        if (p.hasPermission("w.admin.notification.client-log"))
                        {
                            sendDetailsTo(p, "&e" + "Detected " + "&b", true);
                        }
                    }
                }
                ClientBlocker.instance.modLog.log("Detected " + player.getName()
                        + " | Modifications: "
                        + modifications
                        , true);
            }

            // Non-kicking detections also raise the count, so they bring a later ban closer.
            ClientBlocker.detectionCounts.put(player.getName(), ClientBlocker.detectionCounts.get(player.getName()) + 1);
        }, 20L);
    }

    /**
     * For each client config with isLunarBlock set, every listed mod maps to one shared RuleNode
     * built with false and an empty map. The rule set is sent only when the list is non-empty and
     * the API object exists. Staff modules are handled by a separate call behind its own flag.
     */
    public void applyRules()
    {
        for (ClientModsConfig clientMod : ClientBlocker.instance.getClients())
        {
            if (!clientMod.isLunarBlock())
            {
                continue;
            }
            RuleBuilder rulesFile = new RuleBuilder();
            RuleNode node = new RuleNode(false, new HashMap<>());
            for (String mod : clientMod.getLunarMods())
            {
                rulesFile.addRule(mod, node);
            }

            if (clientMod.getLunarMods().size() > 0)
            {
                if (Main.instance.lunarClientApi != null)
                {
                    Main.instance.lunarClientApi.applyRules(player, new RuleMessage(rulesFile));
                }
            }

            if (clientMod.isLunarBlockStaffModules())
            {
                if (Main.instance.lunarClientApi != null)
                {
                    Main.instance.lunarClientApi.applyStaffRules(player);
                }
            }
        }
    }

    /**
     * Compares reported mod ids exactly, case included, against each Forge-enabled config. Every
     * match adds a blocking detection named after the mod, so a mod listed in two configs is added
     * twice until notifyResult collapses it.
     */
    public void flagMatchingMods()
    {
        for (ClientModsConfig clientMod : ClientBlocker.instance.getClients())
        {
            if (!clientMod.isForgeEnabled())
            {
                continue;
            }

            for (String forgeMod : clientMod.getForgeMods())
            {
                for (StringPair key : mods)
                {

                    if (key.getFirst().equals(forgeMod))
                    {
                        addDetection(forgeMod, true);
                    }
                }
            }
        }
    }

    /**
     * Ignored and register channels are skipped. The first config rule that matches, or an empty
     * channel under a config that blocks empty channels, ends the whole scan. Later configs are
     * then never consulted for this channel.
     */
    public void checkChannel(String channel)
    {
        // Updated before the early returns, so it reflects every channel passed in, ignored ones
        // included.
        lastChannelWasRegister = ClientBlocker.instance.registerChannel.matches(channel);

        if (ClientBlocker.instance.ignoredChannel.matches(channel))
        {
            return;
        }
        if (ClientBlocker.instance.registerChannel.matches(channel))
        {
            return;
        }

        checkChannelLoop:
        for (ClientModsConfig clientMod : ClientBlocker.instance.getClients())
        {
            // An empty channel under such a config gives one blocking detection and stops the
            // scan, even for configs that come later.
            if (clientMod.isBlockEmptyChannels() && channel.isEmpty())
            {
                addDetection("EmptyChannel!", true);
                break;
            }

            if (!clientMod.isChannelsEnabled())
            {
                continue;
            }
            for (ChannelRule channelRule : clientMod.getChannels())
            {
                if (channelRule.matches(channel))
                {
                    // The config's description becomes the detection text, and the rule's blocked
                    // flag alone decides whether it kicks.
                    addDetection(clientMod.getDescription(), channelRule.blocked);

                    if (channelRule.blocked)
                    {
                        if (ClientBlocker.instance.debugLog)
                        {
                            Bukkit.getConsoleSender().sendMessage(player.getName() + " -> found blocked channel: " + channel);
                        }

                    }

                    break checkChannelLoop;
                }
            }
        }
    }

    /**
     * Matches stored brands against each brand-enabled config, first exactly and then, for rules
     * ending in "^", by prefix.
     */
    public void checkModRules()
    {
        // stops after the first client config that matched a brand
        boolean found = false;
        for (ClientModsConfig clientMod : ClientBlocker.instance.getClients())
        {
            // found is tested only here, between configs; inside one config the remaining rules
            // still run after a prefix match and can add further detections.
            if (found)
            {
                break;
            }
            if (!clientMod.isBrandsEnabled())
            {
                continue;
            }
            for (BrandRule brandRule : clientMod.getBrands())
            {
                // Exact test uses the rule text as written, so a "^" rule matches exactly only a
                // brand that ends with "^" itself.
                if (brands.contains(brandRule.brand))
                {
                    addDetection(clientMod.getDescription(), brandRule.blocked);
                    found = true;
                    break;
                }

                //startsWith search
                if (!brandRule.brand.endsWith("^"))
                {
                    continue;
                }
                for (String brand : brands)
                {
                    if (brand.startsWith(brandRule.brand.substring(0, brandRule.brand.length() - 1)))
                    {
                        addDetection(clientMod.getDescription(), brandRule.blocked);
                        found = true;
                        // Leaves only the loop over brands, so at most one prefix detection comes
                        // from each rule.
                        break;
                    }
                }
            }
        }
    }

    /**
     * shouldKick only ever goes from false to true, so a later non-blocking detection never undoes
     * an earlier blocking one.
     */
    public void addDetection(String msg, boolean blocking)
    {
        if (blocking)
        {
            this.shouldKick = true;
        }

        this.modifications.add(msg);
    }
}
