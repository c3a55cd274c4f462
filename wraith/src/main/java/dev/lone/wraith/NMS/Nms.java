/*
 * Locates version-specific implementation classes by reflection, keyed on the server's versioned
 * package segment, and flags servers on the 1.17 package whose Bukkit version is not 1.17.1.
 * getImplementation is the non-silent form of getImplementationOptional.
 */
package dev.lone.wraith.NMS;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.wraith.Main;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.jetbrains.annotations.Nullable;

public class Nms
{
    /**
     * For example, a Bukkit version string of 1.17-R0.1-SNAPSHOT on the 1.17 package does not
     * contain 1.17.1, so the result is true and, when printing, the red notice appears twenty
     * times.
     */
    public static boolean checkUpdateRequired(boolean printMessage)
    {
        try
        {
            boolean updateRequired = false;
            String requiredVersion = null;

            // Servers on the 1.17 NMS package must be running 1.17.1
            if(MinecraftVersion.getVersion() == MinecraftVersion.MC1_17_R1 && Bukkit.getBukkitVersion().contains("1.17.1") == false)
            {
                if(printMessage)
                    requiredVersion = "1.17.1";
                updateRequired = true;
            }

            if(updateRequired && printMessage)
            {
                for (int i = 0; i < 20; i++)
                {
                    System.out.println(ChatColor.RED + "PLEASE UPDATE YOUR SERVER TO " + requiredVersion);
                }
            }
            return updateRequired;
        } catch (Error er)
        {
            // A NoSuchMethodError raised while checking is reported as no update required; every
            // other Error is rethrown.
            if (er instanceof NoSuchMethodError)
            {
                return false;
            }
            throw er;
        }
    }


    @Nullable
    public static Object getImplementation(Class classInterface, Object wrapper) {
        return getImplementationOptional(classInterface, wrapper, false);
    }

    @Nullable
    public static Object getImplementationOptional(Class classInterface, Object wrapper, boolean failSilently) {
        // For example, a server class in org.bukkit.craftbukkit.v1_17_R1 splits into four segments
        // and index 3 gives v1_17_R1. A package with fewer segments throws
        // ArrayIndexOutOfBoundsException here, outside the try.
        final String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
        try {
            // The implementation must sit in "<package of wrapper>.impl.<version>".
            Class implementationClass = Class.forName(wrapper.getClass().getPackage().getName() + ".impl." + version);
            try {
                // getDeclaredConstructor needs a parameter of exactly wrapper's runtime class; a
                // constructor declared with a supertype of it is not matched here.
                return implementationClass.getDeclaredConstructor(wrapper.getClass()).newInstance(wrapper);
            }catch (NoSuchMethodException ex){
                // Falls back to a no-argument constructor when there is none taking wrapper's exact
                // class.
                return implementationClass.getDeclaredConstructor().newInstance();
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // A silent failure returns null with no logging and leaves the server running.
            if (failSilently) {
                return null;
            }
            // A non-silent failure still returns null after requesting shutdown, so callers
            // receive null.
            Main.instance.getLogger().severe("Error getting implementation for " + wrapper.getClass() + " - NMS " + version);
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(Main.instance);
            Bukkit.shutdown();
            return null;
        }
    }
}
