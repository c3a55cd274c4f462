// Stand-in for the legacy ViaVersion's us.myles.ViaVersion.protocols.protocol1_13to1_12_2.Protocol1_13To1_12_2:
// the translation between 1.12.2 and 1.13 clients, with its mapping data (plugin channel renames).
package us.myles.ViaVersion.protocols.protocol1_13to1_12_2;

import us.myles.ViaVersion.api.protocol.Protocol;
import us.myles.ViaVersion.protocols.protocol1_13to1_12_2.data.MappingData;

public class Protocol1_13To1_12_2 extends Protocol
{
    private final MappingData mappingData = new MappingData();

    public MappingData getMappingData()
    {
        return mappingData;
    }
}
