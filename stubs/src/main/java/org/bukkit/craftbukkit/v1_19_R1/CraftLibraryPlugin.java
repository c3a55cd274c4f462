// Part of the stand-in CraftBukkit server: a plugin entry for a library the server carries (ProtocolLib, LoneLibs,
// ViaVersion), so that plugins find it enabled through the PluginManager.
package org.bukkit.craftbukkit.v1_19_R1;

import org.bukkit.plugin.java.JavaPlugin;

public final class CraftLibraryPlugin extends JavaPlugin {
}
