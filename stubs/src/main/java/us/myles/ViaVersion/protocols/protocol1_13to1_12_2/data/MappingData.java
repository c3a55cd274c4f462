// Stand-in for the legacy ViaVersion's us.myles.ViaVersion.protocols.protocol1_13to1_12_2.data.MappingData: the
// same 1.13 plugin channel renames as the current tree's class.
package us.myles.ViaVersion.protocols.protocol1_13to1_12_2.data;

public class MappingData extends com.viaversion.viaversion.protocols.protocol1_13to1_12_2.data.MappingData
{
}
