// Stand-in for the Bukkit API's org.bukkit.configuration.file.FileConfiguration: a configuration read from and
// written to text (UTF-8 files or readers); the text format is the subclass's.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration
{
    public FileConfiguration()
    {
    }

    public FileConfiguration(Configuration defaults)
    {
        super(defaults);
    }

    /** Writes saveToString() to the file, creating its parent folders. */
    public void save(File file) throws IOException
    {
        File parent = file.getCanonicalFile().getParentFile();
        if (parent != null)
            parent.mkdirs();
        String data = saveToString();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
        {
            writer.write(data);
        }
    }

    public abstract String saveToString();

    public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException
    {
        try (FileInputStream stream = new FileInputStream(file))
        {
            load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException
    {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader input = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader))
        {
            String line;
            while ((line = input.readLine()) != null)
                builder.append(line).append('\n');
        }
        loadFromString(builder.toString());
    }

    /** Replaces this configuration's values with those parsed from the text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
