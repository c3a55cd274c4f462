// Stand-in for the Bukkit API's org.bukkit.configuration.MemorySection: a section whose values live in an
// insertion-ordered map; nested sections are MemorySections, paths are split on '.'.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds a section's own values in an insertion-ordered map and resolves dotted paths one section
 * at a time, with defaults read from the root's defaults.
 */
public class MemorySection implements ConfigurationSection
{
    /**
     * Fixed here; Bukkit takes the separator from the root's options, so a configuration set to
     * another separator is not imitated.
     */
    private static final char SEPARATOR = '.';

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection()
    {
        if (!(this instanceof Configuration))
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        this.path = "";
        this.fullPath = "";
        this.parent = null;
        this.root = (Configuration) this;
    }

    /**
     * Nothing is checked here: Bukkit rejects a null parent or path, and a parent without a root,
     * with IllegalArgumentException, while here a null parent fails with NullPointerException and
     * a rootless one is accepted.
     */
    protected MemorySection(ConfigurationSection parent, String path)
    {
        this.path = path;
        this.parent = parent;
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    /** The path of key inside section, from the root. */
    public static String createPath(ConfigurationSection section, String key)
    {
        String base = section.getCurrentPath();
        return base == null || base.isEmpty() ? key : base + SEPARATOR + key;
    }

    @Override
    public Set<String> getKeys(boolean deep)
    {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep)
    {
        Map<String, Object> result = new LinkedHashMap<>();
        if (root != null && root.options().copyDefaults())
        {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null)
                result.putAll(defaults.getValues(deep));
        }
        collect(this, "", deep, result);
        return result;
    }

    private static void collect(ConfigurationSection section, String prefix, boolean deep, Map<String, Object> out)
    {
        Map<String, Object> own = section instanceof MemorySection ? ((MemorySection) section).map : section.getValues(false);
        for (Map.Entry<String, Object> entry : own.entrySet())
        {
            String key = prefix + entry.getKey();
            // A key both defaulted and set keeps the default's place in the order here; Bukkit
            // removes it first, so the set value moves after the default-only keys.
            out.put(key, entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection)
                collect((ConfigurationSection) entry.getValue(), key + SEPARATOR, true, out);
        }
    }

    @Override
    public boolean contains(String path)
    {
        return contains(path, false);
    }

    @Override
    public boolean contains(String path, boolean ignoreDefault)
    {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public boolean isSet(String path)
    {
        if (root == null)
            return false;
        if (root.options().copyDefaults())
            return contains(path);
        return get(path, null) != null;
    }

    @Override
    public String getCurrentPath()
    {
        return fullPath;
    }

    @Override
    public String getName()
    {
        return path;
    }

    @Override
    public Configuration getRoot()
    {
        return root;
    }

    @Override
    public ConfigurationSection getParent()
    {
        return parent;
    }

    @Override
    public void addDefault(String path, Object value)
    {
        if (root == null)
            throw new IllegalStateException("Cannot add default without root");
        if (root == this)
            throw new UnsupportedOperationException("Unsupported addDefault(String, Object) implementation");
        root.addDefault(createPath(this, path), value);
    }

    @Override
    public ConfigurationSection getDefaultSection()
    {
        Configuration defaults = root == null ? null : root.getDefaults();
        return defaults == null ? null : defaults.getConfigurationSection(getCurrentPath());
    }

    protected Object getDefault(String path)
    {
        Configuration defaults = root == null ? null : root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    @Override
    public Object get(String path)
    {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def)
    {
        // A null path throws NullPointerException here; Bukkit checks it and throws
        // IllegalArgumentException.
        if (path.isEmpty())
            return this;
        int i1 = -1, i2;
        ConfigurationSection section = this;
        while ((i1 = path.indexOf(SEPARATOR, i2 = i1 + 1)) != -1)
        {
            String node = path.substring(i2, i1);
            if (!section.contains(node, true))
                return def;
            section = section.getConfigurationSection(node);
            if (section == null)
                return def;
        }
        String key = path.substring(i2);
        if (section == this)
        {
            Object result = map.get(key);
            return result == null ? def : result;
        }
        return section.get(key, def);
    }

    @Override
    public void set(String path, Object value)
    {
        if (path.isEmpty())
            throw new IllegalArgumentException("Cannot set to an empty path");
        int i1 = -1, i2;
        ConfigurationSection section = this;
        while ((i1 = path.indexOf(SEPARATOR, i2 = i1 + 1)) != -1)
        {
            String node = path.substring(i2, i1);
            ConfigurationSection subSection = section.getConfigurationSection(node);
            if (subSection == null)
            {
                if (value == null)
                    return;
                section = section.createSection(node);
            } else
            {
                section = subSection;
            }
        }
        String key = path.substring(i2);
        if (section == this)
        {
            if (value == null)
                map.remove(key);
            else
                map.put(key, value);
        } else
        {
            section.set(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path)
    {
        if (path.isEmpty())
            throw new IllegalArgumentException("Cannot create section at empty path");
        int i1 = -1, i2;
        ConfigurationSection section = this;
        while ((i1 = path.indexOf(SEPARATOR, i2 = i1 + 1)) != -1)
        {
            String node = path.substring(i2, i1);
            ConfigurationSection subSection = section.getConfigurationSection(node);
            section = subSection == null ? section.createSection(node) : subSection;
        }
        String key = path.substring(i2);
        if (section == this)
        {
            ConfigurationSection result = new MemorySection(this, key);
            map.put(key, result);
            return result;
        }
        return section.createSection(key);
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values)
    {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet())
        {
            if (entry.getValue() instanceof Map)
                section.createSection(entry.getKey().toString(), (Map<?, ?>) entry.getValue());
            else
                section.set(entry.getKey().toString(), entry.getValue());
        }
        return section;
    }

    @Override
    public String getString(String path)
    {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def)
    {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    @Override
    public int getInt(String path)
    {
        Object def = getDefault(path);
        return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    @Override
    public int getInt(String path, int def)
    {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).intValue() : def;
    }

    @Override
    public boolean getBoolean(String path)
    {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean ? (Boolean) def : false);
    }

    @Override
    public boolean getBoolean(String path, boolean def)
    {
        Object val = get(path, def);
        return val instanceof Boolean ? (Boolean) val : def;
    }

    @Override
    public double getDouble(String path)
    {
        Object def = getDefault(path);
        return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def)
    {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).doubleValue() : def;
    }

    @Override
    public List<?> getList(String path)
    {
        Object def = getDefault(path);
        return getList(path, def instanceof List ? (List<?>) def : null);
    }

    @Override
    public List<?> getList(String path, List<?> def)
    {
        Object val = get(path, def);
        return val instanceof List ? (List<?>) val : def;
    }

    @Override
    public List<String> getStringList(String path)
    {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list == null)
            return result;
        for (Object object : list)
        {
            // Any Number counts here, so a BigInteger or BigDecimal element becomes a string;
            // Bukkit keeps only the primitive wrapper types and drops those.
            if (object instanceof String || object instanceof Number || object instanceof Boolean || object instanceof Character)
                result.add(String.valueOf(object));
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path)
    {
        Object val = get(path, null);
        if (val != null)
            return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
        val = get(path, getDefault(path));
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='"
                + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
