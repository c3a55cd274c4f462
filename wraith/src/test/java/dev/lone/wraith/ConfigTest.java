/*
 * Checks the plugin's configuration handling. FILES are first compared, after the server starts
 * from an empty data folder, with the resources bundled on the classpath. The first test also
 * checks the defaults of plugin.yml's permissions and how they apply to an op and a non-op. The
 * second edits files on disk with setDefault, reloads, and checks the translated messages, keys
 * restored from the shipped files, and keys that exist in no file.
 */
package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;

class ConfigTest extends ServerTest
{
    /**
     * Paths are relative both to the data folder and to the classpath root; the language file sits
     * in a lang subfolder.
     */
    static final String[] FILES = {"config.yml", "detections-config.yml", "other-detections-config.yml", "lang/en.yml"};

    /** From an empty folder the shipped files are written with their values; plugin.yml's permissions: admin ones to ops, bypass ones to nobody. */
    @Test
    void filesWrittenFromEmptyFolderAndPermissions() throws Exception
    {
        for (String file : FILES)
            try (InputStream shipped = getClass().getClassLoader().getResourceAsStream(file))
            {
                // Both sides are parsed and serialised the same way, so the comparison is of
                // loaded keys and values, not raw file bytes. A resource missing from the
                // classpath yields a null stream and fails here.
                YamlConfiguration yaml = new YamlConfiguration();
                yaml.load(new InputStreamReader(shipped, StandardCharsets.UTF_8));
                assertEquals(yaml.saveToString(), YamlConfiguration.loadConfiguration(dataFile(file)).saveToString(), file);
            }

        // Only the plugin's own w.* permissions are checked. For example, w.hacks.bypass.reach
        // must default to FALSE and w.admin.reload to OP.
        for (Permission perm : Bukkit.getPluginManager().getPermissions())
            if (perm.getName().startsWith("w."))
                assertEquals(perm.getName().startsWith("w.hacks.bypass.") ? PermissionDefault.FALSE : PermissionDefault.OP, perm.getDefault(), perm.getName());
        run("join Alex", "op Alex", "join Bob");
        Player alex = Bukkit.getPlayer("Alex");
        assertTrue(alex.hasPermission("w.admin.settings") && alex.hasPermission("w.admin.notification.reach"));
        // A FALSE default is withheld even from ops, so Alex gets admin rights but no bypass.
        assertFalse(alex.hasPermission("w.hacks.bypass.reach"));
        assertFalse(Bukkit.getPlayer("Bob").hasPermission("w.admin.reload"));
    }

    /**
     * Messages carry the language file's colour codes and prefix; values changed on disk are read
     * by a reload; a key removed from a file comes back with the shipped default, and a key that no
     * file holds reads as the code's default.
     */
    @Test
    void reloadReadsChangesAndMissingKeysFallBack() throws Exception
    {
        // The language file's '&' codes are already turned into '§' section signs in the stored
        // prefix.
        assertEquals("§8[§cWraith§8] §7", Main.prefix);
        String out = run("join Alex", "as Alex ww ping Nobody");
        assertTrue(out.contains("[to Alex] [Wraith] That player is not online."), out);

        setDefault("lang/en.yml", "prefix", "&9[W] ");
        setDefault("lang/en.yml", "offline-player", "&eGone.");
        // A null value removes the key, which the reload must restore.
        setDefault("lang/en.yml", "wrong-usage", null);
        setDefault("other-detections-config.yml", "hacks.packets.no-fall-skid.ms", null);
        // "ww nosuch" is an unknown subcommand, so it must answer with the wrong-usage message,
        // now taken from the restored default.
        out = run("ww reload", "as Alex ww ping Nobody", "as Alex ww nosuch");
        assertEquals("§eGone.", Main.language.getMessage("offline-player"));
        assertTrue(out.contains("[to Alex] [W] Gone."), out);
        assertTrue(out.contains("[to Alex] [W] Wrong usage."), out);
        // The restored default is also written back to disk, not only used in memory.
        assertEquals("&cWrong usage.", YamlConfiguration.loadConfiguration(dataFile("lang/en.yml")).getString("wrong-usage"));
        assertEquals(500, YamlConfiguration.loadConfiguration(dataFile("other-detections-config.yml")).getInt("hacks.packets.no-fall-skid.ms"));

        // These keys exist in no file, so each getter must return the default passed to it.
        assertEquals(7, Main.config.getInt("anti-hacks.nothing", 7));
        assertTrue(Main.detectionsConfig.getBoolean("hacks.nothing.enabled", true));
        assertEquals("Nothing", Main.otherDetectionsConfig.getString("hacks.packets.nothing.action-name", "Nothing"));
    }
}
