package dev.lone.wraith.OtherPlugins.net.badlion.blcmodapibukkit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.lone.wraith.main.BadlionModSender;
import dev.lone.wraith.main.ClientBlocker;
import dev.lone.wraith.main.ClientModsConfig;
import dev.lone.wraith.main.ConfigFile;

import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * Registers the Badlion mods channel and collects the mods that are marked as disabled.
 */
public class BadlionModHandler
{
    public static final Gson gson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create();

    public static final Gson prettyGson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().setPrettyPrinting().create();

    private final ConfigFile settings;
    private ModRegistry mods;
    public final Plugin plugin;

    public BadlionModHandler(Plugin plugin, ConfigFile settings)
    {
        this.plugin = plugin;
        this.settings = settings;

        // A failed mkdir is only logged; construction still completes.
        if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdir()) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create plugin directory.");
        }
    }

    /**
     * Must run before getMods, which returns null until the registry is created here.
     */
    public void loadMods(ClientBlocker provider)
    {
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, "badlion:mods");

        // Register events
        plugin.getServer().getPluginManager().registerEvents(new BadlionModSender(this), plugin);

        // Each call replaces the registry, so entries from an earlier call are dropped.
        mods = new ModRegistry();

        // Only the mods of profiles that block Badlion mods are added, and each is added as disabled.
        for (ClientModsConfig profile : provider.getClients()) {
            if (profile.isBadlionBlock()) {
                // A profile can list several mod names, and each one becomes its own key; a repeated name
                // overwrites the previous entry.
                for (String name : profile.getBadlionMods()) {
                    mods.getMods().put(name, new BadlionMod(true));
                }
            }
        }
    }

    public ModRegistry getMods()
    {
        return mods;
    }
}
