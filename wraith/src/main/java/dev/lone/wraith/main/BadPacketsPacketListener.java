/*
 * Counts a violation when an incoming position packet reports coordinates more than 2000 blocks
 * from the player's server-side location on any axis. Before reading the packet it returns early
 * for players who are flight-exempt, whose last chunk is not loaded, who joined in the last 80
 * seconds, who teleported in the last 1.5 seconds, who recently took fall damage, who have extreme
 * ping or the bypass permission, and during server lag, stalls or on legacy-TPS servers. Counts
 * are kept in the owning check's violationMap.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.wraith.Main;

import org.bukkit.plugin.Plugin;

class BadPacketsPacketListener extends PacketAdapter
{
    /**
     * BadPacketsFlightCheck passes itself for both fields. badPacketsCheck supplies the name and
     * the violation map, and sourceCheck is the check handed to new Violation objects, which read
     * their threshold and window from it.
     */
    final BadPacketsFlightCheck sourceCheck;
    final BadPacketsFlightCheck badPacketsCheck;

    BadPacketsPacketListener(BadPacketsFlightCheck check, Plugin plugin, ListenerPriority listenerPriority, PacketType[] packets, BadPacketsFlightCheck sourceCheck)
    {
        super(plugin, listenerPriority, packets);
        this.badPacketsCheck = check;
        this.sourceCheck = sourceCheck;
    }

    /**
     * Only client packet types are registered, so nothing arrives here.
     */
    @Override
    public void onPacketSending(PacketEvent event)
    {
    }

    @Override
    public void onPacketReceiving(PacketEvent event)
    {
        // ProtocolLib's temporary players exist before login completes, and this check skips them
        // along with events that have no player.
        if(event.getPlayer() == null || event.isPlayerTemporary()) return;
        {
            if(PlayerData.isFlightExempt(event.getPlayer())) return;
    
            PlayerData playerData = Main.playerDataManager.get(event.getPlayer());
            if(!playerData.isLastChunkLoaded())
            {
                return;
            }
            if(playerData.isActionRecent(PlayerAction.JOIN, 80000L))
            {
                return;
            }
            if(playerData.isActionRecent(PlayerAction.TELEPORT, 1500L))
            {
                return;
            }
            if(playerData.isActionRecentByDefault(PlayerAction.FALL_DAMAGE))
            {
                return;
            }
    
            if(PingReader.getInstance().hasExtremePing(event.getPlayer())) return;
            if(PingReader.getInstance().isLegacyTpsServer()) return;
            if(Main.playerDataManager.isServerLagging() || Main.playerDataManager.isServerStalled()) return;

            PacketContainer packet = event.getPacket();
            
            if(event.getPlayer().hasPermission("w.hacks.bypass." + badPacketsCheck.checkName)) return;
    
            // Doubles 0 to 2 are read as the packet's x, y and z. For example, a packet x of 2500
            // against a server x of 100 gives 2400, which is over 2000 and is counted.
            double movementX = Math.abs(packet.getDoubles().read(0) -  event.getPlayer().getLocation().getX());
            double movementY = Math.abs(packet.getDoubles().read(1) -  event.getPlayer().getLocation().getY());
            double movementZ = Math.abs(packet.getDoubles().read(2) -  event.getPlayer().getLocation().getZ());
    
            if(movementX > 2000 || movementY > 2000 || movementZ > 2000)
            {
                // A jump is counted only once the player has moved a block, according to
                // PlayerData.
                if(!playerData.hasMovedBlock()) return;
                if(!badPacketsCheck.violationMap.containsKey(event.getPlayer().getName()))
                    badPacketsCheck.violationMap.put(event.getPlayer().getName(), new Violation(event.getPlayer().getName(), sourceCheck));
                badPacketsCheck.violationMap.get(event.getPlayer().getName()).incrementAndCheck();
            }
        }
    }
}
