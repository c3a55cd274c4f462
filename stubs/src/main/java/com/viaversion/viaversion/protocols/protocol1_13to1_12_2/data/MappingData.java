// Stand-in for ViaVersion's com.viaversion.viaversion.protocols.protocol1_13to1_12_2.data.MappingData: the
// 1.13 renames; here the plugin channel names (old name -> namespaced 1.13 name), in a two-way map others
// may add to.
package com.viaversion.viaversion.protocols.protocol1_13to1_12_2.data;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public class MappingData
{
    private final BiMap<String, String> channelMappings = HashBiMap.create();

    public MappingData()
    {
        channelMappings.put("MC|Brand", "minecraft:brand");
        channelMappings.put("REGISTER", "minecraft:register");
        channelMappings.put("UNREGISTER", "minecraft:unregister");
        channelMappings.put("BungeeCord", "bungeecord:main");
        channelMappings.put("WECUI", "worldedit:cui");
        channelMappings.put("FML|HS", "fml:hs");
        channelMappings.put("FML", "fml:fml");
        channelMappings.put("FML|MP", "fml:mp");
        channelMappings.put("FORGE", "forge:forge");
    }

    public BiMap<String, String> getChannelMappings()
    {
        return channelMappings;
    }
}
