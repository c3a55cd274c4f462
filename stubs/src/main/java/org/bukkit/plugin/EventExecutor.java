// Stand-in for the Bukkit API's org.bukkit.plugin.EventExecutor: calls one listener method for an event.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

public interface EventExecutor
{
    void execute(Listener listener, Event event) throws EventException;

    /** An executor that invokes the (possibly private) handler method when the event is of its type. */
    static EventExecutor create(Method method, Class<? extends Event> eventClass)
    {
        method.setAccessible(true);
        return (listener, event) ->
        {
            if (!eventClass.isInstance(event))
                return;
            try
            {
                method.invoke(listener, event);
            } catch (InvocationTargetException e)
            {
                throw new EventException(e.getCause());
            } catch (Throwable t)
            {
                throw new EventException(t);
            }
        };
    }
}
