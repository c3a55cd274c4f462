/*
 * Records each outgoing transaction packet in the recipient's PingTracker, storing its id and the
 * send time. The inbound listener compares these with the client's reply. Recipients without a
 * tracker are ignored, so only players the sender task has reached are timed.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class PingSpoofOutboundListener extends PacketAdapter
{
    final PingSpoofCheck check;


    PingSpoofOutboundListener(PingSpoofCheck check, Plugin plugin, ListenerPriority listenerPriority, PacketType... packets)
    {
        super(plugin, listenerPriority, packets);
        this.check = check;
    }

    @Override
    public void onPacketSending(PacketEvent event)
    {
        final Player player = event.getPlayer();
        if (!PingSpoofCheck.pingByPlayer.containsKey(player.getName())) return;
        final short transactionId = event.getPacket().getShorts().read(0);
        final PingTracker pingTracker = PingSpoofCheck.pingByPlayer.get(player.getName());
        // Both values are overwritten on every send, so a reply to an earlier transaction no
        // longer matches the stored id.
        pingTracker.setTransactionId(transactionId);
        pingTracker.markSent();
    }
}
