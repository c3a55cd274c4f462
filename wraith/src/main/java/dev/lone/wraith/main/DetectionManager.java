package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import org.bukkit.plugin.Plugin;

/**
 * Starts and stops the player state that every check reads: the PlayerDataManager, with the
 * movement and kill-aura packet listeners that feed it.
 */
public class DetectionManager
{
    public DetectionManager(Plugin plugin)
    {
    }

    public void start()
    {
        Main.playerDataManager.start();
    }

    public void stop()
    {
        if (Main.playerDataManager != null)
            Main.playerDataManager.stop();
    }
}
