/*
 * Checks block-dig packets for reach. It measures the distance from the dug block's position to
 * the player's location and discards anything outside 6.5 to 11 blocks. It applies the same
 * suspension and recent-action filters as onAttack, then counts a violation in the owning
 * ReachCheck's map.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;

import dev.lone.wraith.Main;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class ReachPacketListener extends PacketAdapter
{
    final ReachCheck reachCheck;
    final ReachCheck check;

    ReachPacketListener(ReachCheck reachCheck, Plugin plugin, ListenerPriority listenerPriority, PacketType[] packets, ReachCheck check)
    {
        super(plugin, listenerPriority, packets);
        this.reachCheck = reachCheck;
        this.check = check;
    }

    @Override
    public void onPacketReceiving(PacketEvent event)
    {
        // The block position is read before any filter, so every dig packet pays for the read.
        BlockPosition pos = event.getPacket().getBlockPositionModifier().read(0);

        final Player player = event.getPlayer();
        if (PingReader.getInstance().isLegacyTpsServer()) return;
        if (PingReader.getInstance().hasHighPing(player)) return;
        if (event.getPlayer().hasPermission("w.hacks.bypass.reach")) return;

        // BlockPosition gives whole-number coordinates: a player at (0, 64, 0) digging at (7, 64,
        // 0) is 7.0 away and counts, while (6, 64, 0) is 6.0 and returns.
        final double dist = pos.toVector().distance(player.getLocation().toVector());
        if (dist < 6.5 || dist > 11) return;

        if (Main.playerDataManager.isSuspended())
            return;
        PlayerData data = Main.playerDataManager.getPlayerData(player);
        if (data == null) return;
        if (data.isActionRecent(PlayerAction.TELEPORT, 3000)) return;
        if (data.isActionRecent(PlayerAction.DEATH, 3000)) return;
        if (data.isActionRecent(PlayerAction.JOIN, 3000)) return;
        // The entry is stored in reachCheck's map but built with check; both are passed the same
        // ReachCheck by its constructor.
        if (!reachCheck.violationMap.containsKey(player.getName()))
            reachCheck.violationMap.put(player.getName(), new Violation(player.getName(), check));

        reachCheck.violationMap.get(player.getName()).incrementAndCheck();
    }

    @Override
    public void onPacketSending(PacketEvent event)
    {

    }
}
