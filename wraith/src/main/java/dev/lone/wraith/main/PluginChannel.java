/*
 * Holds a plugin channel's legacy name and the key that incoming channel names are compared with.
 * The key is chosen once, at construction, from the server version and through ViaVersionHook when
 * one exists. After that, matches is a plain string comparison.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

public class PluginChannel
{
    String rawName;
    String channelKey;

    public PluginChannel(String rawName, String channel)
    {
        this.rawName = rawName;
        // With namespaced channels and a ViaVersionHook, a name without a colon is translated. Otherwise
        // the namespaced key is used, and the mapping is registered with the hook when one is
        // present.
        if (Main.isAtLeast113)
        {
            if (ViaVersionHook.instance != null && !rawName.contains(":"))
            {
                channelKey = ViaVersionHook.instance.mapName(rawName, channel);
            } else
            {
                channelKey = channel;
                if (ViaVersionHook.instance != null)
                    ViaVersionHook.instance.addMapping(rawName, channel);
            }
        } else
        {
            // Before 1.13 the legacy name itself is the key, and the namespaced name is not used.
            channelKey = rawName;
        }
    }

    public PluginChannel(String rawName)
    {
        this.rawName = rawName;
        if (Main.isAtLeast113)
        {
            if (!rawName.contains(":"))
            {
                // A name without a colon is lower-cased, stripped of everything but letters and
                // digits, and put under legacy:. So "Some-Name" becomes "legacy:somename" before
                // any ViaVersion mapping.
                channelKey = rawName.toLowerCase();
                channelKey = channelKey.replaceAll("[^a-zA-Z0-9]", "");
                channelKey = "legacy:" + channelKey;
                if (ViaVersionHook.instance != null)
                {
                    channelKey = ViaVersionHook.instance.mapName(rawName, channelKey);
                }
            } else
            {
                channelKey = rawName;
                if (ViaVersionHook.instance != null)
                    ViaVersionHook.instance.addMapping(rawName, channelKey);
            }
        } else
        {
            channelKey = rawName;
        }
    }


    public boolean matches(String channel)
    {
        // Exact, case-sensitive comparison with the chosen key.
        return channelKey.equals(channel);
    }

    public String getChannelKey()
    {
        return channelKey;
    }
}
