/*
 * Registers UseEntityListener with ProtocolLib so that incoming USE_ENTITY packets are handled off
 * the main thread, at LOW priority, with the plugin verifier skipped. register must run once for
 * attacks on bots to be seen.
 */
package dev.lone.wraith.NMS;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerOptions;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;

import dev.lone.wraith.Main;

public class BotsEvents
{
    public void register()
    {
        ProtocolLibrary.getProtocolManager().addPacketListener(new UseEntityListener(this, PacketAdapter.params().plugin(Main.instance)
                .listenerPriority(ListenerPriority.LOW)
                .optionAsync()
                .types(PacketType.Play.Client.USE_ENTITY)
                        .options(ListenerOptions.SKIP_PLUGIN_VERIFIER)
        ));
    }
}
