// Stand-in for LoneLibs' dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion: the server's Minecraft version,
// worked out from the CraftBukkit package the server lives in (org.bukkit.craftbukkit.v1_19_R1 -> MC1_19_R1).
// Ids grow with the version: 1000 + 10 * minor + revision (MC1_8_R3 = 1083, MC1_19_R1 = 1191).
package dev.lone.LoneLibs.nbt.nbtapi.utils;

import org.bukkit.Bukkit;

public enum MinecraftVersion
{
    MC1_8_R3(1083),
    MC1_9_R2(1092),
    MC1_13_R1(1131),
    MC1_14_R1(1141),
    MC1_15_R1(1151),
    MC1_16_R1(1161),
    MC1_17_R1(1171),
    MC1_18_R1(1181),
    MC1_18_R2(1182),
    MC1_19_R1(1191),
    MC1_20_R1(1201);

    private static MinecraftVersion version;
    private final int versionId;

    MinecraftVersion(int versionId)
    {
        this.versionId = versionId;
    }

    public int getVersionId()
    {
        return versionId;
    }

    /**
     * The server's version: the constant for its CraftBukkit package "v<major>_<minor>_R<revision>", or for a
     * version between two constants the newest one not above it.
     */
    public static MinecraftVersion getVersion()
    {
        if (version != null)
            return version;
        String pkg = Bukkit.getServer().getClass().getPackage().getName();
        String[] parts = pkg.substring(pkg.lastIndexOf('.') + 1).split("_");
        if (parts.length != 3 || !parts[0].equals("v1") || !parts[2].startsWith("R"))
            throw new IllegalStateException("Unknown server package " + pkg);
        int id = 1000 + 10 * Integer.parseInt(parts[1]) + Integer.parseInt(parts[2].substring(1));
        MinecraftVersion found = null;
        for (MinecraftVersion v : values())
            if (v.versionId <= id)
                found = v;
        if (found == null)
            throw new IllegalStateException("Unsupported server version " + pkg);
        version = found;
        return version;
    }

    public static boolean isAtLeastVersion(MinecraftVersion minimum)
    {
        return getVersion().getVersionId() >= minimum.getVersionId();
    }
}
