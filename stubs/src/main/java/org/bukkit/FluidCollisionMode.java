// Stand-in for the Bukkit API's org.bukkit.FluidCollisionMode: whether ray traces stop at fluids.
package org.bukkit;

public enum FluidCollisionMode {
    NEVER, SOURCE_ONLY, ALWAYS
}
