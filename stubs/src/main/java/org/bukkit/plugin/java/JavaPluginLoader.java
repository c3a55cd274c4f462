// Stand-in for the Bukkit API's org.bukkit.plugin.java.JavaPluginLoader: reads a plugin's plugin.yml, loads its main
// class (from its jar, or from a given class loader), creates it, and enables/disables it (the disable event first).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null)
                throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            try (InputStream stream = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(stream);
            }
        } catch (IOException ex) {
            // Malformed YAML escapes here as an unchecked snakeyaml exception, while Bukkit also
            // turns YAMLException into InvalidDescriptionException.
            throw new InvalidDescriptionException(ex, "Cannot read plugin.yml");
        }
    }

    /** Loads the plugin of a jar, in its own class loader (parent: the server's). */
    public Plugin loadPlugin(File file, PluginDescriptionFile description) throws InvalidPluginException {
        PluginClassLoader loader;
        try {
            loader = new PluginClassLoader(new java.net.URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        } catch (MalformedURLException ex) {
            throw new InvalidPluginException(ex);
        }
        return create(description, file, loader);
    }

    /** Loads a plugin whose classes and plugin.yml are already reachable from the given class loader. */
    public Plugin loadPlugin(PluginDescriptionFile description, ClassLoader classLoader) throws InvalidPluginException {
        return create(description, null, classLoader);
    }

    /** Gives an already created plugin object (a stand-in library plugin) its server, description and folder. */
    public Plugin initPlugin(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(server, description, new File(new File(server.getWorldContainer(), "plugins"), description.getName()), null, plugin.getClass().getClassLoader());
        return plugin;
    }

    private Plugin create(PluginDescriptionFile description, File file, ClassLoader loader) throws InvalidPluginException {
        Class<?> jarClass;
        try {
            jarClass = Class.forName(description.getMain(), true, loader);
        } catch (ClassNotFoundException | NoClassDefFoundError ex) {
            throw new InvalidPluginException("main class " + description.getMain() + " not found", ex);
        }
        if (!JavaPlugin.class.isAssignableFrom(jarClass))
            throw new InvalidPluginException("main class " + description.getMain() + " does not extend JavaPlugin");
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) jarClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError ex) {
            Throwable cause = ex instanceof java.lang.reflect.InvocationTargetException ? ex.getCause() : ex;
            throw new InvalidPluginException("main class " + description.getMain() + " could not be created: " + cause, cause);
        }
        File dataFolder = new File(file == null ? new File(server.getWorldContainer(), "plugins") : file.getParentFile(), description.getName());
        plugin.init(server, description, dataFolder, file, loader);
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled())
            return;
        // Bukkit calls a PluginEnableEvent after enabling; this stub calls none.
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled())
            return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        server.getPluginManager().callEvent(new org.bukkit.event.server.PluginDisableEvent(plugin));
        // Bukkit then removes the plugin's classes and closes its PluginClassLoader; this stub
        // leaves the class loader open.
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }
}
