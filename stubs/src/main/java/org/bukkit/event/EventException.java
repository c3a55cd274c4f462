// Stand-in for the Bukkit API's org.bukkit.event.EventException: wraps what a listener threw.
package org.bukkit.event;

public class EventException extends Exception
{
    public EventException(Throwable cause)
    {
        super(cause);
    }

    public EventException()
    {
    }

    public EventException(Throwable cause, String message)
    {
        super(message, cause);
    }

    public EventException(String message)
    {
        super(message);
    }
}
