// Stand-in for the Bukkit API's org.bukkit.event.HandlerList: the listeners of one event type, kept per priority
// in registration order; every list is also tracked so a plugin's or listener's handlers can be removed everywhere.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * Bukkit's HandlerList also has a static bakeAll; this one has none, so a list is baked only
 * through bake or getRegisteredListeners.
 */
public class HandlerList
{
    private static final List<HandlerList> allLists = new ArrayList<>();

    private final EnumMap<EventPriority, List<RegisteredListener>> slots = new EnumMap<>(EventPriority.class);
    private volatile RegisteredListener[] handlers = null;

    public HandlerList()
    {
        for (EventPriority priority : EventPriority.values())
            slots.put(priority, new ArrayList<>());
        synchronized (allLists)
        {
            allLists.add(this);
        }
    }

    public static ArrayList<HandlerList> getHandlerLists()
    {
        synchronized (allLists)
        {
            return new ArrayList<>(allLists);
        }
    }

    public static void unregisterAll()
    {
        for (HandlerList list : getHandlerLists())
        {
            synchronized (list)
            {
                for (List<RegisteredListener> slot : list.slots.values())
                    slot.clear();
                list.handlers = null;
            }
        }
    }

    public static void unregisterAll(Plugin plugin)
    {
        for (HandlerList list : getHandlerLists())
            list.unregister(plugin);
    }

    public static void unregisterAll(Listener listener)
    {
        for (HandlerList list : getHandlerLists())
            list.unregister(listener);
    }

    public static ArrayList<RegisteredListener> getRegisteredListeners(Plugin plugin)
    {
        ArrayList<RegisteredListener> found = new ArrayList<>();
        for (HandlerList list : getHandlerLists())
            for (RegisteredListener listener : list.getRegisteredListeners())
                if (listener.getPlugin().equals(plugin))
                    found.add(listener);
        return found;
    }

    public synchronized void register(RegisteredListener listener)
    {
        List<RegisteredListener> slot = slots.get(listener.getPriority());
        if (slot.contains(listener))
            throw new IllegalStateException("This listener is already registered to priority " + listener.getPriority());
        slot.add(listener);
        handlers = null;
    }

    public void registerAll(Collection<RegisteredListener> listeners)
    {
        for (RegisteredListener listener : listeners)
            register(listener);
    }

    public synchronized void unregister(RegisteredListener listener)
    {
        if (slots.get(listener.getPriority()).remove(listener))
            handlers = null;
    }

    public synchronized void unregister(Plugin plugin)
    {
        for (List<RegisteredListener> slot : slots.values())
            if (slot.removeIf(l -> l.getPlugin().equals(plugin)))
                handlers = null;
    }

    public synchronized void unregister(Listener listener)
    {
        for (List<RegisteredListener> slot : slots.values())
            if (slot.removeIf(l -> l.getListener().equals(listener)))
                handlers = null;
    }

    public synchronized void bake()
    {
        if (handlers != null)
            return;
        List<RegisteredListener> all = new ArrayList<>();
        for (List<RegisteredListener> slot : slots.values())
            all.addAll(slot);
        handlers = all.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners()
    {
        RegisteredListener[] baked;
        while ((baked = handlers) == null)
            bake();
        return baked;
    }
}
