package dev.lone.wraith.main;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class ActionBarSender
{
    /**
     * Shows the text, which may hold § colour codes, above the player's hotbar.
     */
    public static void sendActionBar(Player player, String text)
    {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(text));
    }
}
