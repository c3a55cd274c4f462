/*
 * Gives the log filter's detection a one-second window, a vl of 5 and a ping command, then checks
 * that lines older than the window stop counting and that only the count past vl alerts.
 */
package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static dev.lone.wraith.LogFilterTest.ALERT;
import static dev.lone.wraith.LogFilterTest.PATH;
import static dev.lone.wraith.LogFilterTest.tooQuick;

import org.junit.jupiter.api.Test;

/** The log filter counts a player's lines within `seconds` only, alerts past `vl`, and runs no command while commands are off. */
class LogFilterWindowTest extends ServerTest
{
    @Override
    protected void beforeStart() throws Exception
    {
        setDefault("other-detections-config.yml", PATH + "command", "ww ping {player}");
        setDefault("other-detections-config.yml", PATH + "vl", 5);
        setDefault("other-detections-config.yml", PATH + "seconds", 1);
    }

    @Test
    void oldLinesExpireAndOnlyPastVlAlerts()
    {
        run("join Alex", "op Alex");
        // The 25-tick wait outlasts the one-second window, so the first five lines expire and the
        // second five alone stay at vl without alerting.
        String out = run(tooQuick(5)) + run("wait 25") + run(tooQuick(5));
        assertFalse(out.contains(ALERT), out);
        out = run(tooQuick(1));
        assertTrue(out.contains(ALERT), out);
        assertFalse(out.contains("Ping: "), out);
    }
}
