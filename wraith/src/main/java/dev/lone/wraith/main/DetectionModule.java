package dev.lone.wraith.main;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * The anti-dupe module: zero-tick farms, and carpet/rail dupe machines, naming their builder
 * through CoreProtect when it is enabled.
 */
public class DetectionModule
{
    public DetectionModule(Plugin plugin)
    {
        new ZeroTickFarmListener(plugin).register();
        if (Bukkit.getPluginManager().isPluginEnabled("CoreProtect"))
            new CoreProtectCarpetRailListener(plugin);
        else
            new CarpetRailDupeListener(plugin);
    }
}
