/*
 * Bridges to ViaVersion's channel-name mappings and client protocol numbers. The constructor, run
 * by init, finds the Protocol1_13To1_12_2 protocol under either the com.viaversion or the us.myles
 * package, then looks up once the reflective methods that reach its channel mappings. getMappings
 * invokes those methods on every call. mapName registers and reads mappings and records both
 * directions in translations, which addMapping also fills without touching ViaVersion. The static
 * checks compare a player's protocol number.
 */
package dev.lone.wraith.main;

import com.google.common.collect.BiMap;
import com.viaversion.viaversion.api.Via;
import com.viaversion.viaversion.protocols.protocol1_13to1_12_2.Protocol1_13To1_12_2;

import dev.lone.wraith.Main;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.commons.lang.reflect.MethodUtils;
import org.bukkit.entity.Player;

import us.myles.ViaVersion.api.protocol.ProtocolRegistry;

public class ViaVersionHook
{
    /**
     * Set by init; null until then.
     */
    public static ViaVersionHook instance;
    private Object protocol;
    private Method mappingDataMethod;
    private Method channelMappingsMethod;
    private Class mappingDataClass;
    /**
     * Two-way table kept by this class: each recorded pair is stored both as key to value and as
     * value to key.
     */
    public HashMap<String, String> translations = new HashMap<>();

    public ViaVersionHook()
    {
        try
        {
            try
            {
                // Probing by name first turns a missing newer package into a
                // ClassNotFoundException, which routes to the us.myles fallback below.
                Class.forName("com.viaversion.viaversion.protocols.protocol1_13to1_12_2.Protocol1_13To1_12_2");
                protocol = Via.getManager().getProtocolManager().getProtocol(Protocol1_13To1_12_2.class);
                mappingDataClass = Class.forName("com.viaversion.viaversion.protocols.protocol1_13to1_12_2.data.MappingData");
            } catch (ClassNotFoundException e)
            {
                // Fallback to the older package; if its MappingData class is also missing, the
                // trace is printed and mappingDataClass stays null.
                protocol = ProtocolRegistry.getProtocol(
                        us.myles.ViaVersion.protocols.protocol1_13to1_12_2.Protocol1_13To1_12_2.class);
                try
                {
                    mappingDataClass = Class.forName("us.myles.ViaVersion.protocols.protocol1_13to1_12_2.data.MappingData");
                } catch (ClassNotFoundException e1)
                {
                    e1.printStackTrace();
                }
            }
            // Looked up once on the protocol's runtime class and reused by getMappings; both
            // methods take no arguments.
            mappingDataMethod =
                    MethodUtils.getAccessibleMethod(protocol.getClass(), "getMappingData", new Class[0]);
            channelMappingsMethod =
                    MethodUtils.getAccessibleMethod(mappingDataClass, "getChannelMappings", new Class[0]);
        } catch (Exception e)
        {
            // Any other setup failure is logged and swallowed, and fields not reached by then stay
            // null.
            Main.instance.getLogger().severe("Failed to ini ViaVersion hook. Please try to update all the ViaVersion jars to DEV version: https://ci.viaversion.com/");
            e.printStackTrace();
        }
    }

    public static void init()
    {
        // Each call builds a new hook, repeats the lookups and replaces the previous instance.
        instance = new ViaVersionHook();
    }

    public String mapName(String oldName, String newName)
    {
        // Worked cases: with mappings x→z, mapName("x","y") adds nothing, records x↔z and returns
        // z; with empty mappings it adds x→y and returns y; if some other key already maps to y, y
        // is returned and x is not added.
        if (!getMappings().containsKey(oldName) && !getMappings().containsValue(newName))
            getMappings().put(oldName, newName);//register the channel mapping if neither side is known yet
        translations.put(oldName, getMappings().get(oldName));//map oldName to translated name
        translations.put(getMappings().get(oldName), oldName);//map translated name to oldName
        // A newName that is already a mapped value wins over oldName's own translation.
        if (getMappings().containsValue(newName)) return newName;
        return getMappings().get(oldName);//return translated name
    }

    public void addMapping(String oldName, String newName)
    {
        // Records the pair in both directions in translations only; ViaVersion's mappings are left
        // alone.
        translations.put(oldName, newName);
        translations.put(newName, oldName);
    }


    public BiMap<String, String> getMappings()
    {
        try
        {
            // Both reflective calls run on every invocation, so the result always comes from
            // ViaVersion's current mapping data.
            Object mappingData = mappingDataMethod.invoke(protocol);
            return (BiMap<String, String>) channelMappingsMethod.invoke(mappingData);
        } catch (IllegalAccessException | InvocationTargetException e)
        {
            Main.instance.getLogger().severe("Failed to call getMapping()");
            e.printStackTrace();
            // Only reflective access and invocation failures are caught; they are logged and yield
            // null, while other exceptions propagate.
            return null;
        }
    }

    public static boolean isPost1_12(Player player)
    {
        // True only for protocol numbers strictly above 340, so exactly 340 returns false; this
        // always queries the us.myles API, whichever package the constructor found.
        return us.myles.ViaVersion.api.Via.getAPI().getPlayerVersion(player.getUniqueId()) > 340;
    }

    public static boolean isVersion(Player player, int version)
    {
        // Exact match on the protocol number, not a range.
        return us.myles.ViaVersion.api.Via.getAPI().getPlayerVersion(player.getUniqueId()) == version;
    }
}
