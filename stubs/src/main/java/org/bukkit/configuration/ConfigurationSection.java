// Stand-in for the Bukkit API's org.bukkit.configuration.ConfigurationSection: a tree of values addressed by dotted
// paths ("a.b.c"), with typed getters that fall back to a default when the value is missing or of another type.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection
{
    /** The keys of this section; with deep, also every key below, as paths relative to this section. */
    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    /** True when the path has a value, counting the defaults. */
    boolean contains(String path);

    boolean contains(String path, boolean ignoreDefault);

    boolean isSet(String path);

    String getCurrentPath();

    String getName();

    Configuration getRoot();

    ConfigurationSection getParent();

    Object get(String path);

    Object get(String path, Object def);

    /** Sets the value, creating the sections on the way; a null value removes the path. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection createSection(String path, Map<?, ?> map);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    double getDouble(String path);

    double getDouble(String path, double def);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    /** The list's strings and boxed primitives as strings; an empty list when the path holds no list. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    ConfigurationSection getDefaultSection();

    void addDefault(String path, Object value);
}
