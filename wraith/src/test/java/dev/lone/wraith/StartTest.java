package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A player comes and goes, then the server stops: the plugin keeps and drops the player's data and disables cleanly. */
class StartTest extends ServerTest
{
    @Test
    void joinWaitQuitStop()
    {
        run("join Alex");
        assertTrue(Main.playerDataManager.getByName("Alex") != null);
        run("wait 20", "quit Alex");
        assertTrue(Main.playerDataManager.playerDataMap.isEmpty());
        server.stop();
        String log = server.output();
        assertTrue(log.contains("[Wraith] Disabling Wraith v1.0"), log);
        assertFalse(log.contains("ERROR") || log.contains("Exception"), log);
    }
}
