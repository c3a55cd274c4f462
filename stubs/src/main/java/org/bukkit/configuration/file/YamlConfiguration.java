// Stand-in for the Bukkit API's org.bukkit.configuration.file.YamlConfiguration: a configuration in YAML (through
// snakeyaml): nested maps become sections, saving writes block style in insertion order.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Reads YAML into nested sections and dumps the top-level values in block style; unlike Bukkit,
 * comments and the header are neither read nor written.
 */
public class YamlConfiguration extends FileConfiguration
{
    private static final String BLANK_CONFIG = "{}\n";

    private final Yaml yaml;

    public YamlConfiguration()
    {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setSplitLines(false);
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loaderOptions.setCodePointLimit(Integer.MAX_VALUE);
        // SafeConstructor and this representer know nothing of ConfigurationSerializable, unlike
        // Bukkit's YamlConstructor and YamlRepresenter: a map with a "==" key loads as a plain
        // section, and such objects are not written in that form.
        yaml = new Yaml(new SafeConstructor(loaderOptions), new SectionRepresenter(dumperOptions), dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString()
    {
        String dump = yaml.dump(getValues(false));
        return dump.equals(BLANK_CONFIG) ? "" : dump;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException
    {
        Object input;
        try
        {
            input = yaml.load(contents);
        } catch (YAMLException e)
        {
            throw new InvalidConfigurationException(e);
        }
        if (input != null && !(input instanceof Map))
            throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        if (input != null)
            convertMapsToSections((Map<?, ?>) input, this);
    }

    protected void convertMapsToSections(Map<?, ?> input, ConfigurationSection section)
    {
        for (Map.Entry<?, ?> entry : input.entrySet())
        {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Map)
                convertMapsToSections((Map<?, ?>) value, section.createSection(key));
            else
                section.set(key, value);
        }
    }

    /** Loads the file; a missing file gives an empty configuration, an unreadable one is logged and gives what was read. */
    public static YamlConfiguration loadConfiguration(File file)
    {
        YamlConfiguration config = new YamlConfiguration();
        try
        {
            config.load(file);
        } catch (FileNotFoundException ignored)
        {
        } catch (IOException | InvalidConfigurationException ex)
        {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader)
    {
        YamlConfiguration config = new YamlConfiguration();
        try
        {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex)
        {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }

    /** Writes sections as plain maps of their values. */
    private static class SectionRepresenter extends Representer
    {
        SectionRepresenter(DumperOptions options)
        {
            super(options);
            this.multiRepresenters.put(ConfigurationSection.class, data -> representData(((ConfigurationSection) data).getValues(false)));
        }
    }
}
