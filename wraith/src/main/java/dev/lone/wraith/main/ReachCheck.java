/*
 * Flags players who act on targets too far away. onAttack counts attacks on entities 5.0 to 11
 * blocks away. ReachPacketListener counts block-dig packets 6.5 to 11 blocks away. Both paths add
 * to the same per-name Violation in violationMap through incrementAndCheck. The constructor
 * registers Bukkit events and the packet listener, and stop removes only the packet listener.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketListener;

import dev.lone.wraith.Main;
import dev.lone.wraith.events.AttackPacketData;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ReachCheck extends HackCheck
{
    private PacketListener listener;

    public ReachCheck()
    {
        super("reach");
        if (!enabled) return;
        alertMessage = Main.prefix + ChatColor.RED + actionName + " " + ChatColor.WHITE + "{player} " + ChatColor.GRAY + "probably used " + ChatColor.RED + "reach";

        listener = new ReachPacketListener(this,
                Main.instance,
                ListenerPriority.NORMAL,
                new PacketType[]{PacketType.Play.Client.BLOCK_DIG}, this);
        EventRegistrar.register(this, Main.instance);
        registerListener();
    }

    private void registerListener()
    {
        ProtocolLibrary.getProtocolManager().addPacketListener(listener);
    }

    public void stop()
    {
        ProtocolLibrary.getProtocolManager().removePacketListener(listener);
    }

    public void onAttack(AttackPacketData event)
    {
        if (!enabled) return;
        final Player player = event.player;
        final Entity attacked = event.attacked;
        final double dist = player.getLocation().distance(attacked.getLocation());
        // Distance is measured between the two entities' locations; e.g. 7.2 counts, while 4.8 and
        // 12 return early.
        if (dist < 5.0 || dist > 11) return;
        // Unless every entity type is checked, only types listed in the kill aura config count.
        if (!Main.checkAllEntities && !KillauraConfig.getEntityTypes().contains(attacked.getType())) return;

        if (Main.playerDataManager.isSuspended())
            return;
        PlayerData data = Main.playerDataManager.getPlayerData(player);
        if (data == null) return;
        // Attacks within 3000 ms of a teleport, death or join are ignored.
        if (data.isActionRecent(PlayerAction.TELEPORT, 3000)) return;
        if (data.isActionRecent(PlayerAction.DEATH, 3000)) return;
        if (data.isActionRecent(PlayerAction.JOIN, 3000)) return;
        // The violation entry is created lazily on the first counted attack.
        if (!violationMap.containsKey(player.getName()))
            violationMap.put(player.getName(), new Violation(player.getName(), this));

        violationMap.get(player.getName()).incrementAndCheck();
    }
}
