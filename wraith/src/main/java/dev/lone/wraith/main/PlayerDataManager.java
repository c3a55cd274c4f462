package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;
import dev.lone.wraith.NMS.Player.PlayerNMS;
import dev.lone.wraith.NMS.Server.ServerNMS;
import dev.lone.wraith.events.AttackPacketData;
import dev.lone.wraith.events.FakeEntityDamageEvent;
import dev.lone.wraith.events.WraithAttackWhitelistedEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps a PlayerData for each online player from join to quit and feeds it: movement packets go
 * through MovementPacketListener and KillAuraPacketListener, attack and arm swing packets are
 * handled here, a task updates movement, water state and clicks per second every tick, and the
 * Bukkit events below record the action times.
 */
public class PlayerDataManager implements Listener
{
    public final Map<UUID, PlayerData> playerDataMap = new ConcurrentHashMap<>();
    private final List<PacketListener> packetListeners = new ArrayList<>();
    private BukkitTask tickTask;
    private int tickCount;
    private long lastTick;
    private long lastStall;

    public void start()
    {
        for (Player player : Bukkit.getOnlinePlayers())
            getPlayerData(player);
        EventRegistrar.register(this, Main.instance);

        packetListeners.add(new MovementPacketListener(this, PacketAdapter.params(Main.instance,
                PacketType.Play.Client.POSITION, PacketType.Play.Client.POSITION_LOOK, PacketType.Play.Client.STEER_VEHICLE)));
        packetListeners.add(new KillAuraPacketListener(this, PacketAdapter.params(Main.instance, PacketType.Play.Client.LOOK)));
        packetListeners.add(new PacketAdapter(Main.instance, ListenerPriority.NORMAL, PacketType.Play.Client.USE_ENTITY, PacketType.Play.Client.ARM_ANIMATION)
        {
            @Override
            public void onPacketReceiving(PacketEvent event)
            {
                if (event.getPlayer() == null || event.isPlayerTemporary()) return;
                if (event.getPacketType() == PacketType.Play.Client.ARM_ANIMATION)
                {
                    // Each swing is a click: clicks are counted per second in PlayerData's clicks.
                    getPlayerData(event.getPlayer()).setActionNow(PlayerAction.ARM_SWING_ANIMATION);
                    getPlayerData(event.getPlayer()).incrementClicks();
                }
                else if (CommonUtils.isAttackPacket(event))
                    onAttack(event);
            }
        });
        for (PacketListener listener : packetListeners)
            ProtocolLibrary.getProtocolManager().addPacketListener(listener);

        lastTick = System.nanoTime();
        tickTask = Bukkit.getScheduler().runTaskTimer(Main.instance, this::tick, 1L, 1L);
    }

    public void stop()
    {
        for (PacketListener listener : packetListeners)
            ProtocolLibrary.getProtocolManager().removePacketListener(listener);
        packetListeners.clear();
        if (tickTask != null)
            tickTask.cancel();
    }

    /**
     * Creates the player's data on first use.
     */
    public PlayerData getPlayerData(Player player)
    {
        return playerDataMap.computeIfAbsent(player.getUniqueId(), uuid -> new PlayerData(player));
    }

    /**
     * Null when the player has no data (not online).
     */
    public PlayerData get(Player player)
    {
        return playerDataMap.get(player.getUniqueId());
    }

    public PlayerData getByName(String name)
    {
        Player player = Bukkit.getPlayerExact(name);
        return player == null ? null : get(player);
    }

    /**
     * Below 18 ticks per second.
     */
    public boolean isServerLagging()
    {
        return ServerNMS.getTps() < 18;
    }

    /**
     * The main thread has not ticked for more than a second.
     */
    public boolean isServerStalled()
    {
        return System.nanoTime() - lastTick > TimeUnit.SECONDS.toNanos(1);
    }

    /**
     * During a stall and for 3 seconds after it, while the packets that piled up arrive.
     */
    public boolean isSuspended()
    {
        return isServerStalled() || System.nanoTime() - lastStall < TimeUnit.SECONDS.toNanos(3);
    }

    private void tick()
    {
        long now = System.nanoTime();
        if (now - lastTick > TimeUnit.SECONDS.toNanos(1))
            lastStall = now;
        lastTick = now;
        boolean newSecond = ++tickCount % 20 == 0;

        for (PlayerData data : playerDataMap.values())
        {
            data.updateMovement();
            data.updateInWater();
            if (!Main.isVersion18R3 && data.player.isGliding())
                data.setActionNow(PlayerAction.GLIDING);
            if (newSecond)
            {
                data.addCpsSample(data.getClicks());
                data.setClicks(0);
                data.trimCpsSamples();
            }
        }
    }

    private void onAttack(PacketEvent event)
    {
        Entity attacked = event.getPacket().getEntityModifier(event).read(0);
        if (attacked == null) return;
        AttackPacketData attack = new AttackPacketData(event.getPlayer(), attacked, event);
        if (Main.reachCheck != null) Main.reachCheck.onAttack(attack);
        if (Main.attackThroughWallsCheck != null) Main.attackThroughWallsCheck.checkAttack(attack);
        if (Main.checkAllEntities || KillauraConfig.getEntityTypes().contains(attacked.getType()))
            Bukkit.getPluginManager().callEvent(new WraithAttackWhitelistedEntity(event.getPlayer(), getPlayerData(event.getPlayer())));
    }

    @EventHandler(priority = EventPriority.LOWEST)
    void onJoin(PlayerJoinEvent e)
    {
        PlayerData data = getPlayerData(e.getPlayer());
        data.markJoined();
        data.setActionNow(PlayerAction.JOIN);
    }

    /**
     * Runs last, so the other quit handlers still find the data.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    void onQuit(PlayerQuitEvent e)
    {
        playerDataMap.remove(e.getPlayer().getUniqueId());
    }

    /**
     * Until the next move is handled, the checks skip the player while the destination chunk is
     * not loaded.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onTeleport(PlayerTeleportEvent e)
    {
        PlayerData data = getPlayerData(e.getPlayer());
        data.setActionNow(PlayerAction.TELEPORT);
        data.setLastChunkLocation(e.getTo());
        data.setChunkCheckEnabled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    void onRespawn(PlayerRespawnEvent e)
    {
        getPlayerData(e.getPlayer()).setActionNow(PlayerAction.TELEPORT);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    void onDeath(PlayerDeathEvent e)
    {
        getPlayerData(e.getEntity()).setActionNow(PlayerAction.DEATH);
    }

    /**
     * NoFallCheck's own FakeEntityDamageEvent is not damage the player took, so it is skipped. Fall
     * damage taken while the server sees no ground under the player is in-air fall damage.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onDamage(EntityDamageEvent e)
    {
        if (e instanceof FakeEntityDamageEvent) return;
        if (e instanceof EntityDamageByEntityEvent && ((EntityDamageByEntityEvent) e).getDamager() instanceof Player)
            getPlayerData((Player) ((EntityDamageByEntityEvent) e).getDamager()).setActionNow(PlayerAction.ATTACKED);
        if (!(e.getEntity() instanceof Player)) return;

        Player player = (Player) e.getEntity();
        PlayerData data = getPlayerData(player);
        if (e instanceof EntityDamageByEntityEvent)
            data.setActionNow(PlayerAction.GOT_ATTACKED);
        if (e.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        data.setActionNow(PlayerNMS.isOnGround(player) ? PlayerAction.FALL_DAMAGE : PlayerAction.IN_AIR_FALL_DAMAGE);
        data.setFallDistance(player.getFallDistance());
    }

    /**
     * Records the face of a block the player starts to dig, farmland trampling and water bucket
     * use.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    void onInteract(PlayerInteractEvent e)
    {
        PlayerData data = getPlayerData(e.getPlayer());
        if (e.getAction() == Action.LEFT_CLICK_BLOCK)
            data.setBlockFace(e.getBlockFace());
        if (e.getAction() == Action.PHYSICAL && e.getClickedBlock() != null && e.getClickedBlock().getType() == Mat.FARMLAND.getMaterial())
            data.setActionNow(PlayerAction.TRAMPLING);
        if (e.getItem() != null && e.getItem().getType() == Material.WATER_BUCKET)
            data.setActionNow(PlayerAction.PLACED_WATER_BUCKET);
    }
}
