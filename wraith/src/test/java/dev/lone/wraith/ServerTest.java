package dev.lone.wraith;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder with the plugin, as the README start does, and
 * types console lines into it.
 */
public abstract class ServerTest
{
    @TempDir
    protected File folder;
    protected CraftServer server;

    /** Runs before the server starts: a test may write the plugin's files here. */
    protected void beforeStart() throws Exception
    {
    }

    @BeforeEach
    void startServer() throws Exception
    {
        beforeStart();
        server = CraftServer.start(folder);
    }

    @AfterEach
    void stopServer()
    {
        server.stop();
    }

    /** Types the console lines and returns what was printed meanwhile. */
    protected String run(String... lines)
    {
        server.mark();
        for (String line : lines)
            server.console(line);
        return server.output();
    }

    protected File dataFile(String name)
    {
        return new File(folder, "plugins/Wraith/" + name);
    }

    /** Writes the plugin's default file with one value changed, before the server starts. */
    protected void setDefault(String file, String path, Object value) throws Exception
    {
        File target = dataFile(file);
        YamlConfiguration yaml = target.exists() ? YamlConfiguration.loadConfiguration(target) : new YamlConfiguration();
        if (!target.exists())
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(file))
            {
                yaml.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        yaml.set(path, value);
        target.getParentFile().mkdirs();
        yaml.save(target);
    }
}
