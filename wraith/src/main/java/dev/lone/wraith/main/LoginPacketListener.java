/*
 * Hands login-phase packets to the sender's PlayerClientCheck, skipping events that have no player
 * or only ProtocolLib's temporary player.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

class LoginPacketListener extends PacketAdapter
{
    final ClientBlocker owner;

    LoginPacketListener(ClientBlocker clientBlocker, AdapterParameteters params)
    {
        super(params);
        this.owner = clientBlocker;
    }

    @Override
    public void onPacketReceiving(PacketEvent event)
    {
        if (event.getPlayer() == null || event.isPlayerTemporary())
            return;
        PlayerClientCheck.getOrCreate(event.getPlayer()).handleLoginPacket(event);
    }

}
