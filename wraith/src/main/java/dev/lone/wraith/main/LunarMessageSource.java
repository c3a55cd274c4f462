/*
 * Lets a type supply a LunarMessage and send it through LunarClientManager's static instance, so
 * initialize must have run; sends follow the manager's send, queue or drop rules.
 */
package dev.lone.wraith.main;

import org.bukkit.entity.Player;

public interface LunarMessageSource {

    LunarMessage getLunarMessage();

    default void sendDefault(Player player) {
        send(player, getLunarMessage());
    }

    default void send(Player player, LunarMessage message) {
        LunarClientManager.getInstance().sendLunarMessage(player, message);
    }

}
