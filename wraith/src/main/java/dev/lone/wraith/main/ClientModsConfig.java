/*
 * Reads one client-mod profile from a Bukkit configuration section into flags and lists that other
 * code reads through the getters. Everything is read once in the constructor and never re-read
 * afterwards. Brand and channel rules are built from every direct child key together with its
 * boolean. The four mod lists go through loadModList, which keeps only keys set to true.
 * loadModList resolves its paths against the config field, so that field must be assigned before
 * the first loadModList call.
 */
package dev.lone.wraith.main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class ClientModsConfig
{
    boolean enabled;
    String name;
    /**
     * Assigned before the early return and before any loadModList call, because loadModList reads
     * its sections from here.
     */
    private final ConfigurationSection config;
    String description;
    boolean brandsEnabled;
    List<BrandRule> brands;
    boolean channelsEnabled;
    List<ChannelRule> channels;
    /**
     * Read from channels.block-empty on its own, separately from channelsEnabled; both default to
     * false.
     */
    boolean blockEmptyChannels;

    boolean forgeEnabled;
    /**
     * Holds only mod ids whose key is true. Example: a list of {a: true, b: false} yields [a].
     */
    List<String> forgeMods;

    boolean fiveZigBlock;
    List<String> fiveZigMods;

    boolean lunarBlock;
    List<String> lunarMods;
    boolean lunarBlockStaffModules;

    boolean badlionBlock;
    List<String> badlionMods;

    /**
     * Reads one client-mod profile from its configuration section. The check defaults to enabled
     * when enabled-check is absent.
     */
    public ClientModsConfig(String name, ConfigurationSection config)
    {
        this.name = name;
        this.config = config;
        this.enabled = config.getBoolean("enabled-check", true);
        // A disabled profile returns here. The description and every list stay null, and their
        // getters return null.
        if (!enabled)
        {
            return;
        }
        // Falls back to the profile name when no description is set. Example: a profile named
        // forge with no description gets the description forge.
        this.description = config.getString("description", name);
        // Each group switch defaults to false, so an enabled profile turns on no group until that
        // group's switch is set, although its lists are still loaded.
        this.brandsEnabled = config.getBoolean("brands.enabled-check", false);

        this.brands = new ArrayList<>();

        // A missing list section leaves an empty list. getKeys(false) takes only direct children,
        // not nested paths.
        ConfigurationSection section = config.getConfigurationSection("brands.list");
        if (section != null)
        {
            for (String key : section.getKeys(false))
            {
                // Brand and channel rules keep every key with its boolean, whether true or false.
                this.brands.add(new BrandRule(key, section.getBoolean(key)));
            }
        }

        this.channelsEnabled = config.getBoolean("channels.enabled-check", false);
        this.blockEmptyChannels = config.getBoolean("channels.block-empty", false);

        this.channels = new ArrayList<>();

        section = config.getConfigurationSection("channels.list");
        if (section != null)
        {
            for (String key : section.getKeys(false))
            {
                this.channels.add(new ChannelRule(key, section.getBoolean(key)));
            }
        }

        // forge
        this.forgeEnabled = config.getBoolean("forge-mods.enabled-check", false);
        this.forgeMods = new ArrayList<>();
        // The list is filled in place, so the return value of loadModList is not needed here.
        loadModList("forge-mods.list", forgeMods);

        // 5zig
        this.fiveZigBlock = config.getBoolean("5zig-mods.block", false);
        this.fiveZigMods = new ArrayList<>();
        loadModList("5zig-mods.list", fiveZigMods);

        // lunar
        this.lunarBlock = config.getBoolean("lunarclient-mods.block", false);
        // Read independently of lunarBlock, so it can be true while lunarBlock is false.
        this.lunarBlockStaffModules = config.getBoolean("lunarclient-mods.block-staff-modules", false);
        this.lunarMods = new ArrayList<>();
        loadModList("lunarclient-mods.list", lunarMods);

        // badlion
        this.badlionBlock = config.getBoolean("badlion-mods.block", false);
        this.badlionMods = new ArrayList<>();
        loadModList("badlion-mods.list", badlionMods);
    }

    /**
     * Fills the given list in place and returns it. Only keys set to true are added, so false
     * entries are dropped.
     */
    private List<String> loadModList(String path, List<String> mods)
    {
        ConfigurationSection section = config.getConfigurationSection(path);
        if (section == null)
        {
            return mods;
        }

        for (String key : section.getKeys(false))
        {
            // A key whose value is not a boolean reads as false here, so it is skipped just like
            // an explicit false.
            if (section.getBoolean(key))
            {
                mods.add(key);
            }
        }
        return mods;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isBrandsEnabled()
    {
        return brandsEnabled;
    }

    public List<BrandRule> getBrands()
    {
        // Returns the field itself, not a copy, so a caller that changes the list changes this
        // profile.
        return brands;
    }

    public boolean isChannelsEnabled()
    {
        return channelsEnabled;
    }

    public List<ChannelRule> getChannels()
    {
        return channels;
    }

    public boolean isBlockEmptyChannels()
    {
        return blockEmptyChannels;
    }

    public boolean isForgeEnabled()
    {
        return forgeEnabled;
    }

    public List<String> getForgeMods()
    {
        return forgeMods;
    }

    public boolean isFiveZigBlock()
    {
        return fiveZigBlock;
    }

    public List<String> getFiveZigMods()
    {
        return fiveZigMods;
    }

    public boolean isLunarBlock()
    {
        return lunarBlock;
    }

    public List<String> getLunarMods()
    {
        return lunarMods;
    }

    public boolean isLunarBlockStaffModules()
    {
        return lunarBlockStaffModules;
    }

    public boolean isBadlionBlock()
    {
        return badlionBlock;
    }

    public List<String> getBadlionMods()
    {
        return badlionMods;
    }
}
