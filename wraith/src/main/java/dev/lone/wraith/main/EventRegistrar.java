package dev.lone.wraith.main;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Registers a listener's event handlers with the server. A listener is registered once: a check
 * that registers itself after its HackCheck base already did keeps one registration, so each of
 * its handlers runs once per event.
 */
public class EventRegistrar
{
    private static final Set<Listener> registered = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static void register(Listener listener, Plugin plugin)
    {
        if (registered.add(listener))
            Bukkit.getPluginManager().registerEvents(listener, plugin);
    }

    /**
     * Removes every handler of the plugin, which may then register its listeners again.
     */
    public static void unregisterAll(Plugin plugin)
    {
        HandlerList.unregisterAll(plugin);
        registered.clear();
    }
}
