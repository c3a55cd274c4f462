// Stand-in for ViaVersion's com.viaversion.viaversion.protocols.protocol1_13to1_12_2.Protocol1_13To1_12_2: the
// translation between 1.12.2 and 1.13 clients, with its mapping data (plugin channel renames).
package com.viaversion.viaversion.protocols.protocol1_13to1_12_2;

import com.viaversion.viaversion.api.protocol.Protocol;
import com.viaversion.viaversion.protocols.protocol1_13to1_12_2.data.MappingData;

public class Protocol1_13To1_12_2 implements Protocol
{
    private final MappingData mappingData = new MappingData();

    public MappingData getMappingData()
    {
        return mappingData;
    }
}
