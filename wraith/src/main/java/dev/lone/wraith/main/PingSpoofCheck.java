/*
 * Measures each player's round trip on servers older than 1.17. A repeating async task sends a
 * transaction packet with a fresh random id to every non-bypassed player. The outbound listener
 * stores that id and the send time in the player's PingTracker. The inbound listener matches the
 * client's reply, updates the smoothed ping and may count a violation in the player's
 * PingSpoofPlayerCheck. The static pingByPlayer map is shared by the task, both listeners and the
 * static getters, while violationMap holds entries created at construction and on join and removed
 * on quit.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import dev.lone.wraith.Main;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Measures each player's round-trip time with transaction packets. From 1.17 on no listeners or
 * tasks are set up, and ping lookups go to PingReader.
 */
public class PingSpoofCheck extends HackCheck
{
    /**
     * Stay null unless the check is enabled and the server is older than 1.17, since only that
     * branch assigns them.
     */
    private PacketListener inboundListener;
    private PacketListener outboundListener;

    public PingSpoofCheck()
    {
        super("pingspoof");
        // A disabled check returns before any alert text, task or listener is set up.
        if (!enabled) return;
        if (!Main.isAtLeast117)
        {
            // The {player} and {data} placeholders are filled per alert by PingSpoofPlayerCheck.
            alertMessage = Main.prefix + ChatColor.RED + actionName + " " + ChatColor.WHITE + "{player} " + ChatColor.RED + "probably used pingspoof hack: {data}";
            // Players already online when the check is built get entries here; the join handler
            // covers only later joins.
            for (Player player : Bukkit.getOnlinePlayers())
            {
                if (!violationMap.containsKey(player.getName()))
                    violationMap.put(player.getName(), new PingSpoofPlayerCheck(player.getName(), this));
            }

            inboundListener = new PingSpoofInboundListener(this,
                    Main.instance,
                    ListenerPriority.NORMAL,
                    PacketType.Play.Client.TRANSACTION);

            outboundListener = new PingSpoofOutboundListener(this,
                    Main.instance,
                    ListenerPriority.NORMAL,
                    PacketType.Play.Server.TRANSACTION);

            // Sends a transaction with a random id to every player each second; the reply measures the ping
            Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(Main.instance, () -> {
                // One packet container serves the whole round, and every player in it receives the
                // same transaction id.
                PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.TRANSACTION);
                short transactionId = (short) CommonUtils.randomInt(0, Short.MAX_VALUE);
                for (Player player : Bukkit.getOnlinePlayers())
                {
                    // Bypassed players are skipped before a tracker is made, so unless tracked
                    // earlier they have no entry and getPing returns -1 for them.
                    if (player.hasPermission("w.hacks.bypass." + checkName))
                        continue;
                    try
                    {
                        packet.getShorts().write(0, transactionId);
                        // The tracker is created before sending so the outbound listener finds it
                        // when the packet leaves.
                        if (!pingByPlayer.containsKey(player.getName()))
                        {
                            pingByPlayer.put(player.getName(), new PingTracker());
                        }
                        ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
                    }
                    catch (Throwable x)
                    {
                        // A failed write or send skips only this player; the rest of the round
                        // continues.
                        continue;
                    }
                }
            }, 0, 20);

            registerListeners();
        }
        else Main.instance.getLogger().warning("Minecraft 1.17 doesn't support pingspoof detection. Now disabled.");
    }

    /**
     * Keyed by player name and synchronized because the async sender task and the packet listener
     * callbacks both use it.
     */
    public static Map<String, PingTracker> pingByPlayer = Collections.synchronizedMap(new HashMap<String, PingTracker>());

    /**
     * From 1.17 on this delegates to PingReader; otherwise a null or untracked player yields -1,
     * else the tracker's smoothed ping in milliseconds.
     */
    public static int getPing(Player p)
    {
        if (Main.isAtLeast117)
            return PingReader.getInstance().getPing(p);
        else
            if (p == null || !pingByPlayer.containsKey(p.getName())) return -1;
        return pingByPlayer.get(p.getName()).getPing();
    }

    /**
     * Same as getPing, but keyed by name, for callers without a Player object.
     */
    public static int getPingByName(String playerName)
    {
        if (Main.isAtLeast117)
            return PingReader.getInstance().getPingByName(playerName);
        else
            if (playerName == null || !pingByPlayer.containsKey(playerName)) return -1;
        return pingByPlayer.get(playerName).getPing();
    }

    private void registerListeners()
    {
        ProtocolLibrary.getProtocolManager().addPacketListener(inboundListener);
        ProtocolLibrary.getProtocolManager().addPacketListener(outboundListener);
    }

    /**
     * Detaches both packet listeners; the repeating sender task is not cancelled here.
     */
    public void stop()
    {
        ProtocolLibrary.getProtocolManager().removePacketListener(inboundListener);
        ProtocolLibrary.getProtocolManager().removePacketListener(outboundListener);
    }

    @EventHandler
    void onPlayerJoin(PlayerJoinEvent event)
    {
        if (!violationMap.containsKey(event.getPlayer().getName()))
            violationMap.put(event.getPlayer().getName(), new PingSpoofPlayerCheck(event.getPlayer().getName(), this));
    }

    @EventHandler
    void onPlayerQuit(PlayerQuitEvent event)
    {
        // Only the violation entry is dropped; the player's tracker stays in pingByPlayer.
        violationMap.remove(event.getPlayer().getName());
    }
}
