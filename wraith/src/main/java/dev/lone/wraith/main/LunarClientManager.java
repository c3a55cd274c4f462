/*
 * Tracks which players use the lunarclient:pm plugin-message protocol and routes typed messages to
 * them. initialize must run first: it stores the plugin, publishes the static instance, and
 * registers the channel and a join listener. All outgoing traffic passes through sendLunarMessage,
 * which sends at once to confirmed players, queues per player for those neither confirmed nor
 * blocked, and drops messages for blocked players. handshakeReceived confirms a player and flushes
 * that queue, while blockPlayer and setLunarEnabled(false) stop queuing. Incoming channel data is
 * decoded, announced as an event, then handed to the current listener.
 */
package dev.lone.wraith.main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.util.Vector;

public final class LunarClientManager implements Listener
{
    public static final String CHANNEL = "lunarclient:pm";

    /**
     * Set by initialize, not the constructor, so getInstance returns null until initialize has
     * run; a later initialize call replaces it.
     */
    private static LunarClientManager instance;

    /**
     * The channel handler reads this field for every message, so a listener swapped in by
     * setListener takes effect from the next incoming message.
     */
    private LunarListener listener = new EmptyLunarListener();

    /**
     * UUIDs confirmed by handshakeReceived; only these players get bytes written to the channel.
     * It is backed by a ConcurrentHashMap, unlike the other collections here.
     */
    private final Set<UUID> lunarPlayers;
    /**
     * UUIDs for which sendLunarMessage neither sends nor queues; handshakeReceived and
     * setLunarEnabled(true) remove them again.
     */
    private final Set<UUID> blockedPlayers;
    /**
     * Messages held in call order for players who are neither confirmed nor blocked;
     * handshakeReceived flushes them and blockPlayer discards them.
     */
    private final Map<UUID, List<LunarMessage>> pendingMessages;
    /**
     * Optional per-world overrides, keyed by world UID, for the id that getWorldId returns.
     */
    private final Map<UUID, Function<World, String>> worldIdProviders;

    public Plugin plugin;

    public LunarClientManager()
    {
        this.lunarPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.blockedPlayers = new HashSet<>();
        this.pendingMessages = new HashMap<>();
        this.worldIdProviders = new HashMap<>();
    }

    public void initialize(Plugin plugin)
    {
        this.plugin = plugin;
        LunarClientManager.instance = this;

        registerChannel(LunarClientManager.CHANNEL);

        plugin.getServer().getPluginManager().registerEvents(new LunarJoinListener(this), plugin);
    }

    private void registerChannel(String channelName)
    {
        Messenger messenger = plugin.getServer().getMessenger();
        messenger.registerOutgoingPluginChannel(plugin, channelName);
        // Each payload is decoded together with the sending player, announced as a
        // LunarMessageReceivedEvent, and only then passed to the listener, so event handlers see
        // it first.
        messenger.registerIncomingPluginChannel(plugin, channelName, (channel, player, data) -> {
            LunarMessage message = LunarMessage.decode(data, player);
            Bukkit.getPluginManager().callEvent(new LunarMessageReceivedEvent(player, message));
            message.handle(this.listener);
        });
    }

    public void blockPlayer(Player player)
    {
        this.blockedPlayers.add(player.getUniqueId());
        // Blocking discards anything already queued; later messages are neither sent nor queued
        // until the player is unblocked.
        this.pendingMessages.remove(player.getUniqueId());
    }

    public void handshakeReceived(Player player)
    {
        this.blockedPlayers.remove(player.getUniqueId());
        // The player is unblocked and confirmed before the flush, because the flush goes through
        // sendLunarMessage, which writes to the channel only for confirmed players; in the other
        // order the queued messages would be queued again.
        this.lunarPlayers.add(player.getUniqueId());

        if (this.pendingMessages.containsKey(player.getUniqueId())) {
            // Queued messages go out in the order they were queued, and each fires its own
            // LunarMessageSentEvent.
            this.pendingMessages.get(player.getUniqueId()).forEach(message -> sendLunarMessage(player, message));
            this.pendingMessages.remove(player.getUniqueId());
        }
    }

    public void setLunarEnabled(Player player, boolean enabled)
    {
        // Either way the player loses confirmed status, so later messages are queued (enabled) or
        // dropped (disabled) until another handshake arrives.
        this.lunarPlayers.remove(player.getUniqueId());
        if (enabled) {
            this.blockedPlayers.remove(player.getUniqueId());
        } else {
            this.blockedPlayers.add(player.getUniqueId());
            plugin.getServer().getPluginManager().callEvent(new LunarDisabledEvent(player));
        }
    }

    public boolean isLunarClient(Player player)
    {
        return isLunarClient(player.getUniqueId());
    }

    public boolean isLunarClient(UUID uuid)
    {
        return this.lunarPlayers.contains(uuid);
    }

    public Set<Player> getLunarPlayers()
    {
        // Resolves each UUID with Bukkit.getPlayer at call time and wraps the result read-only;
        // later changes to the confirmed set do not show in a set already returned.
        return Collections.unmodifiableSet(this.lunarPlayers.stream().map(Bukkit::getPlayer).collect(Collectors.toSet()));
    }

    public void setOption(Player player, LunarOption option, boolean enabled)
    {
        // The message carries the option's enum constant name.
        sendLunarMessage(player, new OptionState(option.name(), enabled));
    }

    public void enableAllOptions(Player player)
    {
        // Sends one message per LunarOption constant, so with N constants the player receives N
        // separate messages.
        for (LunarOption option : LunarOption.values()) {
            setOption(player, option, true);
        }
    }

    public void disableAllOptions(Player player)
    {
        for (LunarOption option : LunarOption.values()) {
            setOption(player, option, false);
        }
    }

    /**
     * Sets the mods of a client profile's lunarclient-mods rules (PlayerClientCheck.applyRules).
     */
    public void applyRules(Player player, RuleMessage message)
    {
        sendLunarMessage(player, message);
    }

    /**
     * Turns the staff modules off (lunarclient-mods.block-staff-modules).
     */
    public void applyStaffRules(Player player)
    {
        disableAllOptions(player);
    }

    public void sendMessage(Player player, TeammateMessage message)
    {
        removeOtherWorldEntries(player, message);
        sendLunarMessage(player, message);
    }

    // Drops entries of online players that are in another world than the receiving player.
    private void removeOtherWorldEntries(Player player, TeammateMessage message)
    {
        // An entry is removed only when its UUID resolves to an online player in another world.
        // Example: receiver in world A, with teammates online in A and B and one offline, drops
        // only the B entry.
        message.getTeammates().entrySet().removeIf(entry ->
                Bukkit.getPlayer(entry.getKey()) != null &&
                        !Bukkit.getPlayer(entry.getKey()).getWorld().equals(player.getWorld()));
    }

    public void sendVectorMessage(Player player, UUID uuid, Vector vector, String[] ids)
    {
        sendLunarMessage(player, new VectorMessage(uuid, vector.getX(), vector.getY(), vector.getZ(), Arrays.asList(ids)));
    }

    public void sendUuidList(Player player, UUID uuid, String[] ids)
    {
        sendLunarMessage(player, new UuidListMessage(uuid, Arrays.asList(ids)));
    }

    public void sendUuid(Player player, UUID uuid)
    {
        sendLunarMessage(player, new UuidMessage(uuid));
    }

    public void sendPlayerList(Player player, List<UUID> list, Player target)
    {
        // The message goes to target, tagged with player's UUID; player itself receives nothing.
        sendLunarMessage(target, new PlayerListMessage(player.getUniqueId(), list));
    }

    public void sendPlayerUpdate(Player player, Player target)
    {
        // Passes a null list, whereas clearPlayerList passes an empty one, so the two calls build
        // different messages.
        sendLunarMessage(target, new PlayerListMessage(player.getUniqueId(), null));
    }

    public void clearPlayerList(Player player, Player target)
    {
        sendLunarMessage(target, new PlayerListMessage(player.getUniqueId(), Collections.emptyList()));
    }

    public String getWorldId(World world)
    {
        // Defaults to the world's UID as text; a provider set through setWorldIdProvider replaces
        // it, and the provider's return value is used as is, null included.
        String id = world.getUID().toString();

        if (this.worldIdProviders.containsKey(world.getUID())) {
            id = this.worldIdProviders.get(world.getUID()).apply(world);
        }

        return id;
    }

    public void setWorldIdProvider(World world, Function<World, String> provider)
    {
        // One provider per world; setting another replaces it.
        this.worldIdProviders.put(world.getUID(), provider);
    }

    public void sendPlayerSettings(Player player, PlayerSettings settings)
    {
        sendLunarMessage(player, new PlayerSettingsMessage(
                settings.getName(),
                settings.getWorld(),
                settings.getColor(),
                settings.getX(),
                settings.getY(),
                settings.getZ(),
                settings.isForced(),
                settings.isVisible()
        ));
    }

    public void sendPlayerInfo(Player player, PlayerSettings settings)
    {
        sendLunarMessage(player, new PlayerInfoMessage(
                settings.getName(),
                settings.getWorld()
        ));
    }

    public boolean sendLunarMessage(Player player, LunarMessage message)
    {
        UUID uuid = player.getUniqueId();

        // There are three outcomes. A confirmed player gets the encoded bytes at once and the call
        // returns true. A player who is unblocked but unconfirmed has the message appended to a
        // queue, and a blocked player gets nothing; both return false. Example: two sends before
        // the handshake leave a queue of two, which handshakeReceived then sends in order.
        if (isLunarClient(uuid)) {
            player.sendPluginMessage(plugin, CHANNEL, LunarMessage.encode(message));
            // The sent event fires only after the plugin message has been handed to the player.
            Bukkit.getPluginManager().callEvent(new LunarMessageSentEvent(player, message));
            return true;
        } else if (!this.blockedPlayers.contains(uuid)) {
            if (!this.pendingMessages.containsKey(uuid)) {
                this.pendingMessages.put(uuid, new ArrayList<>());
            }

            this.pendingMessages.get(uuid).add(message);
        }

        return false;
    }

    public static LunarClientManager getInstance()
    {
        return instance;
    }

    public void setListener(LunarListener listener)
    {
        this.listener = listener;
    }

}
