/*
 * Exercises the plugin's /ww commands on a running server: the startup banner and help, ping, the
 * settings inventory menu with its toggles and save-and-reload button, refusal for a player
 * without permission, and repeated reloads followed by shutdown. Each test drives the server
 * through run scripts and asserts on the console text they return, and on config files read back
 * from disk with dataFile. beforeStart copies System.err into a buffer before the server starts,
 * so tests can also assert that no exception reached the error stream. restoreErr puts the
 * original stream back after each test.
 */
package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.commons.io.output.TeeOutputStream;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest
{
    /**
     * Holds a copy of everything written to System.err from beforeStart onwards, including startup
     * and shutdown.
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream originalErr;

    @Override
    protected void beforeStart()
    {
        // Kept so restoreErr can put the real stream back; without it, later test classes would
        // keep writing into this instance's buffer.
        originalErr = System.err;
        // The tee writes each byte to both the original stream and the buffer, so errors still
        // appear in the console. Autoflush makes every println reach the buffer at once.
        System.setErr(new PrintStream(new TeeOutputStream(originalErr, err), true));
    }

    @AfterEach
    void restoreErr()
    {
        System.setErr(originalErr);
    }

    private static int count(String text, String part)
    {
        // Pattern.quote makes characters such as '[' match literally, and the -1 limit keeps
        // trailing empty pieces, so a match at the very end is still counted: "a.b.a" split on "a"
        // gives ["", ".b.", ""], which is 3 pieces and so 2 matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private boolean enabledInFile(String file, String path)
    {
        // Loads the file from disk rather than the plugin's memory, so it shows only what was
        // saved; a missing key reads as false.
        return YamlConfiguration.loadConfiguration(dataFile(file)).getBoolean(path);
    }

    @Test
    void startsWithBannerAndHelp()
    {
        String log = server.output();
        assertTrue(log.contains("Wraith > haunts every hacker") && log.contains("Version: 1.0"), log);
        // The whole startup log must be free of errors, not just the banner lines.
        assertFalse(log.contains("ERROR") || log.contains("Exception"), log);
        assertFalse(err.toString().contains("Exception"), err.toString());
        String out = run("ww");
        assertTrue(out.contains("[Wraith]  1.0"), out);
        assertTrue(out.contains("/ww ping <player>") && out.contains("/ww reload") && out.contains("/ww settings"), out);
    }

    @Test
    void ping()
    {
        // Three cases: a player pinging himself, an offline name and a missing argument, each with
        // its own reply.
        String out = run("join Alex", "op Alex", "as Alex ww ping Alex", "ww ping Nobody", "ww ping");
        assertTrue(out.contains("[to Alex] Ping: "), out);
        assertTrue(out.contains("That player is not online."), out);
        assertTrue(out.contains("Wrong parameters! /ww ping <player>"), out);
    }

    /** A toggle flips in memory, "Save and reload" writes both files and reloads; the menu still works afterwards. */
    @Test
    void settingsToggleSaveAndReload()
    {
        String out = run("join Alex", "op Alex", "as Alex ww settings");
        assertTrue(out.contains("[inventory to Alex] Wraith"), out);
        assertTrue(out.contains("10: DIAMOND_SWORD killaura") && out.contains("14: FEATHER anti-flight"), out);
        assertTrue(out.contains("53: ORANGE_STAINED_GLASS_PANE Save and reload"), out);

        // Slot 10 is killaura and slot 14 is anti-flight. Clicking only flips them in memory, so
        // the file still reads true until slot 53 is clicked.
        run("click Alex 10", "click Alex 14");
        assertTrue(enabledInFile("other-detections-config.yml", "hacks.packets.anti-flight.enabled"), "a toggle alone does not write the file");
        out = run("click Alex 53");
        assertTrue(out.contains("[to Alex] Plugin reloaded."), out);
        assertFalse(enabledInFile("detections-config.yml", "hacks.killaura.enabled"));
        assertFalse(enabledInFile("other-detections-config.yml", "hacks.packets.anti-flight.enabled"));
        // A learning check turned off in the file must stay unset after the reload.
        assertNull(Main.killAuraHack, "a learning check switched off is not started again by the reload");

        // Reopening the menu shows both disabled checks as red panes; clicking 14 again turns
        // anti-flight back on and saves it.
        out = run("as Alex ww settings", "click Alex 14", "click Alex 53");
        assertTrue(out.contains("10: RED_STAINED_GLASS_PANE killaura") && out.contains("14: RED_STAINED_GLASS_PANE anti-flight"), out);
        assertTrue(out.contains("[to Alex] Plugin reloaded."), out);
        assertTrue(enabledInFile("other-detections-config.yml", "hacks.packets.anti-flight.enabled"));
    }

    @Test
    void settingsAndReloadRefusedWithoutPermission()
    {
        // Bob is never made op, so he lacks the admin permissions both commands need.
        String out = run("join Bob", "as Bob ww settings", "as Bob ww reload");
        assertFalse(out.contains("[inventory to Bob]"), out);
        assertFalse(out.contains("Plugin reloaded.") || out.contains("Version: "), out);
    }

    /**
     * The reload reads a value changed on disk, and leaves one registration of everything: a join
     * and the server's move log lines are handled once. Then the server stops cleanly.
     */
    @Test
    void reloadReadsFilesAndRegistersOnceThenStops() throws Exception
    {
        run("join Alex");
        // Written to disk before the reloads, so they are picked up only if reload really rereads
        // the file.
        setDefault("other-detections-config.yml", "hacks.packets.moved-wrongly.vl", 1);
        setDefault("other-detections-config.yml", "hacks.packets.moved-wrongly.enabled", false);
        String out = run("ww reload", "ww reload", "join Bob",
                "move Alex 0.5 64 100.5 ground", "move Alex 0.5 64 200.5 ground", "wait 2");
        // Counting instead of checking presence is what catches a listener registered a second
        // time by the second reload.
        assertEquals(2, count(out, "Plugin reloaded."), out);
        assertEquals(1, count(out, "[payload to Bob] badlion:mods"), out);
        assertEquals(2, count(out, "Alex moved too quickly!"), out);
        assertEquals(1, count(out, "INFO]: [Wraith]  Alex sent too many move packets"), out);

        server.mark();
        // Stops the server inside the test, so the disable line and any shutdown errors end up in
        // the checked log and in the err buffer.
        server.stop();
        String log = server.output();
        assertTrue(log.contains("[Wraith] Disabling Wraith v1.0"), log);
        assertFalse(log.contains("ERROR") || log.contains("Exception"), log);
        assertFalse(err.toString().contains("Exception"), err.toString());
    }
}
