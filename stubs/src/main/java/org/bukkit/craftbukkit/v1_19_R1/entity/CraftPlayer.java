// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer: a connected player of the stand-in
// server. What the server sends the player's client is printed: "[to <name>] <text>" for messages (colour codes
// removed), "[kick <name>] <reason>", "[payload to <name>] <channel> <size>", "[inventory to <name>] <title>" with the
// slots, and "[packet to <name>] POSITION ..." when the server moves the player.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Statistic;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.StandardMessenger;

/**
 * Routes chat and commands to the server, prints what would go to the client, and on death
 * broadcasts the message and schedules the respawn itself instead of waiting for the client's
 * respawn request. Connection state lives in the online flag, which disconnect clears and which
 * silences messages, payloads and teleports.
 */
public class CraftPlayer extends CraftHumanEntity implements Player {
    private final long joinTick;
    private final InetSocketAddress address;
    private final Set<String> channels = Collections.synchronizedSet(new LinkedHashSet<>());
    private volatile boolean online = true;
    private volatile InventoryView openView;
    private String displayName;
    private volatile boolean sneaking, sprinting, flying, allowFlight;
    private volatile float walkSpeed = 0.2f, flySpeed = 0.1f;
    private volatile int ping;
    private volatile int replyDelay = -1;

    public CraftPlayer(CraftServer server, CraftWorld world, Location location, String name) {
        super(server, world, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)), name);
        this.joinTick = server.getCurrentTick();
        this.displayName = name;
        InetAddress loopback;
        try {
            loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        } catch (java.net.UnknownHostException e) {
            loopback = InetAddress.getLoopbackAddress();
        }
        // A made-up loopback address: entity id 12345 gives port 50000 + 2345 = 52345.
        this.address = new InetSocketAddress(loopback, 50000 + getEntityId() % 10000);
    }

    @Override
    public net.minecraft.server.level.EntityPlayer getHandle() {
        return new net.minecraft.server.level.EntityPlayer(this);
    }

    private void print(String prefix, String text) {
        for (String line : ChatColor.stripColor(text).split("\n", -1))
            server.print("[" + prefix + " " + getName() + "] " + line);
    }

    @Override
    public void sendMessage(String message) {
        if (message != null && online)
            print("to", message);
    }

    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public InetSocketAddress getRawAddress() {
            return address;
        }

        @Override
        public void sendMessage(BaseComponent component) {
            CraftPlayer.this.sendMessage(component.toPlainText());
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            CraftPlayer.this.sendMessage(BaseComponent.toPlainText(components));
        }

        /** Chat, system and action bar messages all reach the player as text. */
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            sendMessage(component);
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            sendMessage(components);
        }
    };

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (source != null)
            StandardMessenger.validatePluginMessage(server.getMessenger(), source, channel, message);
        // Printed whether or not the client registered the channel, where CraftBukkit only sends
        // on channels the client listens to.
        if (online)
            server.print("[payload to " + getName() + "] " + channel + " " + message.length);
    }

    @Override
    public Set<String> getListeningPluginChannels() {
        synchronized (channels) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(channels));
        }
    }

    /** A channel the client registered (minecraft:register); false if it was already known. */
    public boolean addChannel(String channel) {
        return channels.add(channel);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? getName() : name;
    }

    /**
     * Gives the display name, where CraftBukkit gives the plain name until a list name is set.
     */
    @Override
    public String getPlayerListName() {
        return displayName;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public void kickPlayer(String message) {
        if (!online)
            return;
        print("kick", message == null ? "" : message);
        server.removePlayer(this, message);
    }

    /** Marks the connection closed (the server removes the player). */
    public void disconnect() {
        online = false;
    }

    @Override
    public void chat(String msg) {
        server.chat(this, msg);
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight)
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        this.flying = value;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        if (flying && !flight)
            flying = false;
        this.allowFlight = flight;
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    /**
     * No range check here or in setFlySpeed; CraftBukkit rejects speeds outside -1 to 1.
     */
    @Override
    public void setWalkSpeed(float value) {
        this.walkSpeed = value;
    }

    @Override
    public float getFlySpeed() {
        return flySpeed;
    }

    @Override
    public void setFlySpeed(float value) {
        this.flySpeed = value;
    }

    @Override
    public double getHeight() {
        return isGliding() || isSwimming() ? 0.6 : sneaking ? 1.5 : 1.8;
    }

    @Override
    public double getEyeHeight() {
        return isGliding() || isSwimming() ? 0.4 : sneaking ? 1.27 : 1.62;
    }

    /** PLAY_ONE_MINUTE counts ticks played (since the player joined this server); the others are not counted. */
    @Override
    public int getStatistic(Statistic statistic) {
        if (statistic == Statistic.PLAY_ONE_MINUTE)
            return (int) (server.getCurrentTick() - joinTick);
        return 0;
    }

    @Override
    public int getPing() {
        return ping;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    /** How long the client takes to answer the server (ms); by default its ping. */
    public int getReplyDelay() {
        return replyDelay < 0 ? ping : replyDelay;
    }

    public void setReplyDelay(int replyDelay) {
        this.replyDelay = replyDelay;
    }

    /** Called when a server packet reaches this player's client (the stand-in client answers what a client answers). */
    public void receivePacket(com.comphenix.protocol.events.PacketContainer packet) {
        server.clientReceived(this, packet);
    }

    /**
     * Does nothing here; CraftBukkit resends the whole inventory to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public boolean teleport(Location location) {
        if (isDead() || !online)
            return false;
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone(), PlayerTeleportEvent.TeleportCause.PLUGIN);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null)
            return false;
        moveTo(event.getTo());
        return true;
    }

    /** Moves the player and tells the client (the server's position packet). */
    public void moveTo(Location to) {
        if (isInsideVehicle())
            leaveVehicle();
        setPosition(to);
        setFallDistance(0);
        onGround = computeOnGround();
        server.print("[packet to " + getName() + "] POSITION doubles=[" + to.getX() + ", " + to.getY() + ", " + to.getZ() + "] floats=[" + to.getYaw() + ", " + to.getPitch() + "]");
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    @Override
    public boolean isOp() {
        return server.isOp(getName());
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(getName(), value);
    }

    @Override
    public boolean hasPermission(String name) {
        return server.hasPermission(isOp(), name);
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (openView != null)
            closeInventory();
        String title = inventory instanceof CraftInventory ? ((CraftInventory) inventory).getTitle() : inventory.getType().toString();
        InventoryView view = new CraftInventoryView(this, inventory, title);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return null;
        openView = view;
        if (inventory instanceof CraftInventory)
            ((CraftInventory) inventory).onOpen(this);
        server.print("[inventory to " + getName() + "] " + ChatColor.stripColor(title));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType().isAir())
                continue;
            String name = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? " " + ChatColor.stripColor(item.getItemMeta().getDisplayName()) : "";
            server.print(slot + ": " + item.getType() + name);
        }
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null)
            return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        openView = null;
        if (view.getTopInventory() instanceof CraftInventory)
            ((CraftInventory) view.getTopInventory()).onClose(this);
    }

    /** Death: the death event, its message to everyone, then the respawn at the world spawn on the next tick. */
    @Override
    protected void die() {
        dead = true;
        String deathMessage = getName() + " died";
        Object cause = getLastDamageCause() == null ? null : getLastDamageCause().getCause();
        if ("FALL".equals(String.valueOf(cause)))
            deathMessage = getName() + " fell from a high place";
        PlayerDeathEvent event = new PlayerDeathEvent(this, new java.util.ArrayList<ItemStack>(), 0, deathMessage);
        server.getPluginManager().callEvent(event);
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty())
            server.broadcastMessage(event.getDeathMessage());
        closeInventory();
        server.runNextTick(this::respawn);
    }

    private void respawn() {
        if (!online)
            return;
        Location spawn = getCraftWorld().getSpawnLocation();
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, spawn, false);
        server.getPluginManager().callEvent(event);
        dead = false;
        setHealth(getMaxHealth());
        setRemainingAir(getMaximumAir());
        moveTo(event.getRespawnLocation());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftPlayer && ((CraftPlayer) obj).getUniqueId().equals(getUniqueId())
                && ((CraftPlayer) obj).getEntityId() == getEntityId();
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + getName() + '}';
    }
}
