/*
 * Checks that the moved-wrongly detection, fed by the server's refusals of too-quick moves, alerts
 * the console and the online op and then runs its configured command. beforeStart enables command
 * execution and sets that command to ww ping before the server starts; tooQuick builds the script
 * of refused moves.
 */
package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LogFilterTest extends ServerTest
{
    static final String ALERT = "[Wraith]  Alex sent too many move packets";
    static final String PATH = "hacks.packets.moved-wrongly.";

    @Override
    protected void beforeStart() throws Exception
    {
        setDefault("other-detections-config.yml", PATH + "command", "ww ping {player}");
        setDefault("other-detections-config.yml", "execute-commands.enabled", true);
    }

    /** The player asks, the given number of times, for a move that the server refuses as too quick. */
    static String[] tooQuick(int times)
    {
        // One extra slot for the closing wait, which lets the server tick so the alert and the
        // command are handled before the output is read.
        String[] lines = new String[times + 1];
        Arrays.fill(lines, "move Alex 0.5 64 200");
        lines[times] = "wait 2";
        return lines;
    }

    @Test
    void tooManyTooQuickMovesAlertAndRunTheCommand()
    {
        run("join Alex", "op Alex");
        String out = run(tooQuick(40));
        assertTrue(out.contains("INFO]: " + ALERT), out);
        assertTrue(out.contains("[to Alex] " + ALERT), out);
        // If "Ping: " were missing, indexOf would return -1 and the assertion would fail, so this
        // checks both that the command ran and that it ran after the alert.
        assertTrue(out.indexOf("Ping: ") > out.indexOf(ALERT), out);
    }
}
