/*
 * Reads player ping and decides whether a player's ping is high or extreme. On 1.17 and later the
 * constructor only looks up Player.getPing; on older servers it finds CraftPlayer.getHandle and
 * the ping field of EntityPlayer by reflection. getPing uses whichever set of members the
 * constructor filled in. The high and extreme checks read ping from PingSpoofCheck, not from this
 * reader.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.wraith.Main;
import dev.lone.wraith.NMS.Server.ServerNMS;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang.reflect.MethodUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PingReader {
    private static PingReader instance;
    /**
     * These statics are written by the constructor, so each new instance sets them again.
     */
    private static String nmsVersion;
    private static Class craftPlayerClass;
    private static Class entityPlayerClass;
    private Method getHandleMethod;
    private Field pingField;
    private static Class minecraftServerClass;
    private Method getServerMethod;
    private Field recentTpsField;

    private Method getPingMethod;  // 1.17

    public PingReader() {
        // Returns early, so on 1.17+ all legacy reflection members stay null.
        if (MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_17_R1.getVersionId()) {
            getPingMethod = MethodUtils.getAccessibleMethod(Player.class, "getPing", new Class[0]);
            return;
        }


        nmsVersion = Bukkit.getServer().getClass().getPackage().getName();
        // Keeps the text after the last dot of the CraftBukkit package, the version segment used
        // to build class names below.
        nmsVersion = nmsVersion.substring(nmsVersion.lastIndexOf(".") + 1);

        try {
            craftPlayerClass = Class.forName("org.bukkit.craftbukkit." + nmsVersion + ".entity.CraftPlayer");
            entityPlayerClass = Class.forName("net.minecraft.server." + nmsVersion + ".EntityPlayer");
            getHandleMethod = craftPlayerClass.getMethod("getHandle");
            pingField = entityPlayerClass.getField("ping");

            minecraftServerClass = Class.forName("net.minecraft.server." + nmsVersion + ".MinecraftServer");
            getServerMethod = minecraftServerClass.getDeclaredMethod("getServer");
            recentTpsField = minecraftServerClass.getField("recentTps");
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException e) {
            Main.instance.getLogger().severe(ChatColor.RED + "Error loading Ping/TPS related classes. Please check if you are using latest Spigot/Paper build before reporting this.");
            e.printStackTrace();
        }
    }

    public static PingReader getInstance() {
        if (instance == null) instance = new PingReader();
        return instance;
    }

    @Deprecated
    public int getPing(Player p) {
        // Uses Main.isAtLeast117, not the constructor's check, to pick a branch; only the members
        // of the branch the constructor took are set.
        if (Main.isAtLeast117) {
            try {
                // Any reflection failure makes the method return -1 instead of a ping.
                return (Integer)getPingMethod.invoke(p);
            } catch (IllegalAccessException | InvocationTargetException ignored) {
                return -1;
            }
        }

        try {
            // A Player that is not a CraftPlayer throws ClassCastException here; that exception is
            // not caught.
            Object craftplayer = craftPlayerClass.cast(p);
            Object entityplayer = getHandleMethod.invoke(craftplayer);
            return pingField.getInt(entityplayer);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return -1;
        }
    }

    @Deprecated
    public int getPingByName(String playerName) {
        Player p = Bukkit.getPlayer(playerName);

        // Returns -1 when no player has that name or the player is offline.
        if (p != null && p.isOnline()) {
            return getPing(p);
        } else return -1;
    }

    public boolean hasHighPing(Player p) {
        // Strictly above 190: a ping of 190 is not high, 191 is.
        return PingSpoofCheck.getPing(p) > 190;
    }

    public boolean hasHighPingByName(String playerName) {
        Player p = Bukkit.getPlayer(playerName);

        if (p != null && p.isOnline()) {
            return hasHighPing(p);
        } else return false;
    }

    public boolean hasExtremePing(Player p) {
        // Strictly above 500, so 500 itself does not count as extreme.
        return PingSpoofCheck.getPing(p) > 500;
    }

    public boolean hasExtremePingByName(String playerName) {
        Player p = Bukkit.getPlayer(playerName);

        if (p != null && p.isOnline()) {
            return hasExtremePing(p);
        } else return false;
    }

    public boolean isLegacyTpsServer() {
        // The config flag turns this off for every version.
        if (Main.disableLegacyTps) return false;

        // Version numbers up to and including 18.6 count as legacy TPS servers.
        return ServerNMS.getVersionNumber() <= 18.6;
    }

    public boolean isPre17Server() {
        return ServerNMS.getVersionNumber() < 17;
    }
}
