// Stand-in for the Bukkit API's org.bukkit.plugin.java.PluginClassLoader: the class loader of one plugin jar.
package org.bukkit.plugin.java;

import java.net.URL;
import java.net.URLClassLoader;

final class PluginClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    PluginClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}
