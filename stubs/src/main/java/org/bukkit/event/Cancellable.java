// Stand-in for the Bukkit API's org.bukkit.event.Cancellable: an event the server does not carry out once cancelled.
package org.bukkit.event;

public interface Cancellable
{
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
