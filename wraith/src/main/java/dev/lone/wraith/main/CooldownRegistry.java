/*
 * Process-wide static lookup of Cooldown objects by name, compared without regard to case. A
 * cooldown must be registered before triggerCooldown or resetCooldown names it; those calls
 * lowercase the name, find the Cooldown and pass the player to its send or clear method.
 */
package dev.lone.wraith.main;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public final class CooldownRegistry
{

    private static final Map<String, Cooldown> cooldowns;

    static {
        cooldowns = new HashMap<>();
    }

    public static void register(Cooldown cooldown)
    {
        // Keys are lowercased, so registering "Fly" and then "fly" leaves a single entry, with the
        // second replacing the first.
        cooldowns.put(cooldown.getName().toLowerCase(), cooldown);
    }

    public static void unregister(Cooldown cooldown)
    {
        // Removal goes by the lowercased name, so whatever Cooldown is stored under that name is
        // removed, even if it is a different object.
        cooldowns.remove(cooldown.getName().toLowerCase());
    }

    public static void triggerCooldown(Player player, String name)
    {
        String key = name.toLowerCase();
        // An unknown name throws IllegalStateException instead of doing nothing; the message keeps
        // the caller's original casing.
        if (!cooldowns.containsKey(key)) {
            throw new IllegalStateException("Attempted to send a cooldown that isn't registered [" + name + "]");
        }

        cooldowns.get(key).send(player);
    }

    public static void resetCooldown(Player player, String name)
    {
        String key = name.toLowerCase();
        // Same check and message as triggerCooldown, even though this path clears the cooldown
        // instead of sending it.
        if (!cooldowns.containsKey(key)) {
            throw new IllegalStateException("Attempted to send a cooldown that isn't registered [" + name + "]");
        }

        cooldowns.get(key).clear(player);
    }

    private CooldownRegistry()
    {
        // Throwing here also stops reflective instantiation.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
