// Stand-in for the Bukkit API's org.bukkit.configuration.Configuration: a root section with optional defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection
{
    @Override
    void addDefault(String path, Object value);

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
