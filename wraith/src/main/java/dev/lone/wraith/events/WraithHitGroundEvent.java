/*
 * A Bukkit event that carries a player and an integer fall height. Every instance shares one
 * static handler list, which both handler methods return.
 */
package dev.lone.wraith.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class WraithHitGroundEvent extends Event {
    /**
     * Listeners registered through getHandlerList land in this shared list.
     */
    private static final HandlerList handlers = new HandlerList();
    private final int fallHeight;
    private Player player;

    public WraithHitGroundEvent(Player player, int fall) {
        // Passing false marks the event as synchronous, so Bukkit requires it to be called from
        // the main server thread.
        super(false);
        this.player = player;
        fallHeight = fall;
    }

    public Player getPlayer() {
        return player;
    }

    public int getFallHeight() {
        return fallHeight;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * This method is required by bukkit
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

}
