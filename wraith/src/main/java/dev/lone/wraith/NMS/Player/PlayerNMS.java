/*
 * Gives static entry points for player movement checks and for clearing the profile public key on
 * a player's server handle. The movement checks go through a singleton, created on first use,
 * whose impl comes from Nms.getImplementation for IPlayerImpl. isCrawling combines isInWater with
 * a Blocks solidity test. stripPublicKey and restorePublicKey share savedPublicKeys: a key saved
 * by a strip is written back by a later restore, and a restore does nothing for a player that was
 * never stripped.
 */
package dev.lone.wraith.NMS.Player;

import com.comphenix.protocol.utility.MinecraftReflection;

import dev.lone.wraith.NMS.Blocks.Blocks;
import dev.lone.wraith.NMS.Nms;
import dev.lone.wraith.NMS.Player.impl.IPlayerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.WeakHashMap;

import org.bukkit.entity.Player;

public class PlayerNMS
{
    /**
     * Inclusive limit on the distance between player and boat at which the version implementations
     * report a boat as near.
     */
    public static final double boatRange = 3.0d;
    private static PlayerNMS instance;
    public IPlayerImpl impl;
    
    public static PlayerNMS getInstance()
    {
        // Built on the first call; later calls return the same instance.
        if (instance == null)
            instance = new PlayerNMS();
        return instance;
    }
    
    PlayerNMS()
    {
        impl = (IPlayerImpl) Nms.getImplementation(IPlayerImpl.class, this);
    }
    
    public static boolean isNearBoat(Player player)
    {
        return getInstance().impl.isNearBoat(player);
    }
    
    public static boolean isInWater(Player player)
    {
        return getInstance().impl.isInWater(player);
    }
    
    public static boolean isOnWater(Player player)
    {
        return getInstance().impl.isOnWater(player);
    }
    
    public static boolean isSwimming(Player player)
    {
        return getInstance().impl.isSwimming(player);
    }
    
    public static boolean isOnGround(Player player)
    {
        return getInstance().impl.isOnGround(player);
    }

    /**
     * Crawling means out of water with a solid block at head height, where only the swimming pose
     * fits.
     */
    public static boolean isCrawling(Player player)
    {
        return !isInWater(player) && Blocks.isSolidRelative(player.getLocation(), 0, 1, 0);
    }
    
    /**
     * Player keys are held weakly, so an entry can vanish once its Player is no longer reachable;
     * the stored value is the field as it was before stripping, which may itself be null.
     */
    static WeakHashMap savedPublicKeys = new WeakHashMap();

    // Clears the profile public key field of the player's handle, keeping the old value for restorePublicKey
    public static void stripPublicKey(Player player)
    {
        try
        {
            Class profilePublicKeyClass = MinecraftReflection.getProfilePublicKeyClass();
            
            Object entityPlayer = MinecraftReflection.getCraftPlayerClass().getMethod("getHandle").invoke(player);
            // Only fields declared directly on the handle's superclass are searched, and the first
            // one typed as the profile public key class is used; if none matches, nothing is saved
            // or changed.
            for (Field field : entityPlayer.getClass().getSuperclass().getDeclaredFields())
            {
                if (field.getType() == profilePublicKeyClass)
                {
                    field.setAccessible(true);
                    // Each strip overwrites the saved entry, so a second strip before a restore
                    // replaces it with the null left by the first.
                    savedPublicKeys.put(player, field.get(entityPlayer));
                    field.set(entityPlayer, null); //strip
                    return;
                }
            }
        }
        catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e)
        {
            // The exception is printed, and the handle's field keeps whatever value it held when
            // the failure occurred.
            e.printStackTrace();
            return;
        }
    }
    
    public static void restorePublicKey(Player player)
    {
        if (!savedPublicKeys.containsKey(player))
            return;
        
        try
        {
            Class profilePublicKeyClass = MinecraftReflection.getProfilePublicKeyClass();
            Object entityPlayer = MinecraftReflection.getCraftPlayerClass().getMethod("getHandle").invoke(player);
            for (Field field : entityPlayer.getClass().getSuperclass().getDeclaredFields())
            {
                if (field.getType() == profilePublicKeyClass)
                {
                    field.setAccessible(true);
                    // The entry stays in the map after restoring, so a later restore without a new
                    // strip writes the same value again.
                    field.set(entityPlayer, savedPublicKeys.get(player));
                    return;
                }
            }
        }
        catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e)
        {
            e.printStackTrace();
            return;
        }
    }
}
