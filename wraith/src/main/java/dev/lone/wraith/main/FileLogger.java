package dev.lone.wraith.main;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

/**
 * Appends lines to a text file under the plugin's data folder, for example "logs/0tick-farm.log".
 * Colour codes (section-sign and &-style) are removed from each line.
 */
public class FileLogger
{
    private final Plugin plugin;
    private final File file;

    public FileLogger(Plugin plugin, String path)
    {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), path);
    }

    /**
     * With timestamp true the line starts with the date and time, e.g. "[2024-01-31 18:05:09] ".
     */
    public synchronized void log(String line, boolean timestamp)
    {
        if (timestamp)
            line = "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "] " + line;

        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true)))
        {
            out.println(ChatColor.stripColor(CommonUtils.colorize(line)));
        } catch (IOException e)
        {
            plugin.getLogger().severe("Failed to write to " + file.getPath());
            e.printStackTrace();
        }
    }
}
