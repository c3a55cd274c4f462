/*
 * Wraps a mutable map from mod name to BadlionMod; getMods returns the live map, so callers such
 * as BadlionModHandler.loadMods add entries straight into it.
 */
package dev.lone.wraith.OtherPlugins.net.badlion.blcmodapibukkit;

import java.util.HashMap;
import java.util.Map;

public class ModRegistry
{
    private Map<String, BadlionMod> mods;

    public ModRegistry()
    {
        mods = new HashMap<String, BadlionMod>();
    }

    public Map<String, BadlionMod> getMods()
    {
        return mods;
    }
}
