/*
 * Wraps one YAML file on disk as an in-memory FileConfiguration and offers typed,
 * colour-translating reads plus writes back to it. Each constructor loads the file and then calls
 * loadOrCreate. loadOrCreate copies the same-named resource bundled in the plugin when the file is
 * missing, or, with mergeDefaults, adds the bundled keys the file lacks. Reads and set() act only
 * on the in-memory copy. save() writes that copy to the file, and reload() replaces it with what
 * is on disk, dropping unsaved changes and any merged keys that were not saved.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ConfigFile
{
    private FileConfiguration config;
    private Plugin plugin;
    private String fileName;
    private File file;

    private boolean mergeDefaults = false;
    private boolean copyDefaults = true;
    private boolean saveMerged = true;

    /**
     * Takes fileName without the extension; copyDefaults and saveMerged keep their field values of
     * true.
     */
    public ConfigFile(Plugin plugin, String fileName, boolean mergeDefaults)
    {
        this.plugin = plugin;
        this.fileName = fileName;
        this.mergeDefaults = mergeDefaults;
        // The path is relative to the process working directory, not to the plugin's data folder.
        this.file = new File("plugins/Wraith/" + fileName + ".yml");
        config = YamlConfiguration.loadConfiguration(file);
        loadOrCreate();
    }

    /**
     * fileName includes the extension and may name a subfolder, e.g. "lang/en.yml"; the file lives
     * in the plugin's data folder. copyDefaults copies the bundled file when it is missing,
     * mergeDefaults adds the bundled keys the file lacks, and saveMerged writes those keys back to
     * the file.
     */
    public ConfigFile(Plugin plugin, boolean copyDefaults, String fileName, boolean mergeDefaults, boolean saveMerged)
    {
        this.plugin = plugin;
        // Stored without ".yml" so that fileName + ".yml" names both the file on disk and the
        // bundled resource, e.g. "lang/en.yml" becomes "lang/en".
        this.fileName = fileName.endsWith(".yml") ? fileName.substring(0, fileName.length() - 4) : fileName;
        this.copyDefaults = copyDefaults;
        this.mergeDefaults = mergeDefaults;
        this.saveMerged = saveMerged;
        this.file = new File(plugin.getDataFolder(), this.fileName + ".yml");
        // Loaded before loadOrCreate because the merge step checks which keys this copy already
        // contains.
        config = YamlConfiguration.loadConfiguration(file);
        loadOrCreate();
    }

    public void reload()
    {
        // Rereads the file only; the bundled defaults are not merged again.
        config = YamlConfiguration.loadConfiguration(file);
    }

    public void loadOrCreate()
    {
        // Copy the bundled file if missing, otherwise optionally add the missing default keys
        try
        {
            if (!file.exists())
            {
                // With copyDefaults off, a missing file stays missing and the configuration keeps
                // what the constructor loaded.
                if (!copyDefaults) return;
                FileUtils.copyInputStreamToFile(plugin.getResource(fileName + ".yml"), file);
            } else if (mergeDefaults)
            {
                InputStreamReader reader = new InputStreamReader(plugin.getResource(fileName + ".yml"));
                FileConfiguration defaults = YamlConfiguration.loadConfiguration(reader);
                reader.close();

                // getKeys(true) lists every nested path, sections included. If the defaults hold
                // a.b and a.c and the file holds only a.b, then "a" and "a.b" are found and only
                // a.c is set. If "a" were missing, the whole default section would be set at "a",
                // and its children would then count as contained.
                for (String key : defaults.getKeys(true))
                {
                    if (!config.contains(key))
                    {
                        config.set(key, defaults.get(key));
                    }
                }
                // Without saveMerged the added keys stay in memory only.
                if (!saveMerged) return;
                config.save(file);
            }
            // Rereads the file so memory matches disk after a copy, after a saved merge, or when
            // nothing changed.
            config.load(file);
        } catch (IOException | InvalidConfigurationException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the string at path with colours applied by CommonUtils.colorize. If that throws
     * NullPointerException, the trace is printed, an error naming the file and path goes to the
     * console and to every online operator, and a red placeholder is returned instead.
     */
    public String getMessage(String path)
    {
        try
        {
            return CommonUtils.colorize(this.config.getString(path));
        } catch (NullPointerException e)
        {
            e.printStackTrace();
            Bukkit.getServer().getConsoleSender().sendMessage(Main.language.getMessage("prefix") + ChatColor.RED + "Error in file " + fileName + ".yml, please check its integrity or delete it and reload the plugin. '" + path + "' not found.");
            for (Player player : Bukkit.getOnlinePlayers())
            {
                if (player.isOp())
                {
                    player.sendMessage(Main.language.getMessage("prefix") + ChatColor.RED + "Error in file " + fileName + ".yml, please check its integrity or delete it and reload the plugin. '" + path + "' not found.");
                }
            }
            return ChatColor.RED + "ErrorInLangFile " + fileName + ".yml";
        }
    }

    /**
     * Colours each line of the string list at path; a missing path gives an empty list from
     * getStringList, so it returns an empty list. A NullPointerException is reported as in
     * getMessage, and the lines coloured so far are returned.
     */
    public List getColoredStringList(String path)
    {
        ArrayList list = new ArrayList();
        try
        {
            for (String line : this.config.getStringList(path))
            {
                list.add(CommonUtils.colorize(line));
            }
        } catch (NullPointerException e)
        {
            e.printStackTrace();
            Bukkit.getServer().getConsoleSender().sendMessage(Main.language.getMessage("prefix") + ChatColor.RED + "Error in file " + fileName + ".yml, please check its integrity or delete it and reload the plugin. '" + path + "' not found.");
            for (Player player : Bukkit.getOnlinePlayers())
            {
                if (player.isOp())
                {
                    player.sendMessage(Main.language.getMessage("prefix") + ChatColor.RED + "Error in file " + fileName + ".yml, please check its integrity or delete it and reload the plugin. '" + path + "' not found.");
                }
            }
        }
        return list;
    }

    public FileConfiguration getConfig()
    {
        return this.config;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void set(String path, Object value)
    {
        this.config.set(path, value);
    }

    /**
     * Writes the whole in-memory configuration, including merged keys held only in memory;
     * failures are printed, not thrown.
     */
    public void save()
    {
        try
        {
            this.config.save(this.file);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public String getRawString(String path)
    {
        return config.getString(path);
    }

    public int getInt(String path)
    {
        return config.getInt(path);
    }

    public int getInt(String path, int def)
    {
        return getIntOrDefault(path, def);
    }

    /**
     * Read as a double and narrowed, so precision beyond float is lost.
     */
    public float getFloat(String path, float def)
    {
        return (float) getDoubleOrDefault(path, def);
    }

    /**
     * The string with its '&' colour codes translated, or null when the path is absent.
     */
    public String getString(String path)
    {
        return getString(path, null);
    }

    /**
     * The default is colour-translated too when it is used; the result is null only when nothing
     * is stored and def is null.
     */
    public String getString(String path, String def)
    {
        String value = config.getString(path, def);
        return value == null ? null : ChatColor.translateAlternateColorCodes('&', value);
    }

    /**
     * The raw string, without colour translation.
     */
    public String getValue(String path)
    {
        return getRawString(path);
    }

    /**
     * Falls back to def only when nothing is stored at path; a stored non-number still goes
     * through getInt, which gives 0.
     */
    public int getIntOrDefault(String path, int def)
    {
        if (this.contains(path))
        {
            return config.getInt(path);
        }else
        {
            return def;
        }
    }

    public double getDoubleOrDefault(String path, double def)
    {
        if (this.contains(path))
        {
            return config.getDouble(path);
        }else
        {
            return def;
        }
    }

    public boolean getBoolean(String path)
    {
        return config.getBoolean(path, false);
    }

    public boolean getBooleanOrDefault(String path, boolean def)
    {
        return config.getBoolean(path, def);
    }

    public boolean getBoolean(String path, boolean def)
    {
        return getBooleanOrDefault(path, def);
    }

    /**
     * Reads the switch at path + ".enabled"; a missing one reads as false.
     */
    public boolean isEnabled(String path)
    {
        return getBoolean(path + ".enabled");
    }

    /**
     * The section itself, so changes made through it are kept by save(). Null when absent.
     */
    public ConfigurationSection getSection(String path)
    {
        return config.getConfigurationSection(path);
    }

    public ConfigurationSection getHackSection(String path)
    {
        return getSection(path);
    }

    /**
     * The stored text must match a Material constant name exactly, e.g. "STONE". Enum.valueOf
     * throws IllegalArgumentException for any other text and NullPointerException when the path is
     * absent.
     */
    public Material getMaterial(String path)
    {
        return Material.valueOf(config.getString(path));
    }

    /**
     * True when any value, a section included, is stored at path.
     */
    public boolean contains(String path)
    {
        return this.config.get(path) != null;
    }

    /**
     * Returns only the direct child names, in the section's key order, in a new list; null when
     * the path is absent.
     */
    public List<String> getChildKeys(String path)
    {
        if (!contains(path)) return null;

        return new ArrayList<>(config.getConfigurationSection(path).getKeys(false));
    }
}
