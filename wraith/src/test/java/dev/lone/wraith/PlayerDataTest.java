package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lone.wraith.main.PlayerAction;
import dev.lone.wraith.main.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * The player state the checks read: one PlayerData per online player, fed by the join, the client's move packets and
 * the server's ticks, gone after the quit.
 */
class PlayerDataTest extends ServerTest
{
    @Test
    void dataFedFromJoinToQuit()
    {
        run("join Alex", "move Alex 1.5 64 0.5 ground");
        Player alex = server.getPlayerExact("Alex");
        PlayerData data = Main.playerDataManager.get(alex);
        assertSame(data, Main.playerDataManager.getByName("Alex"));
        assertTrue(data.isActionRecent(PlayerAction.JOIN, 1000));
        // Moves in the 5 s after the join are not fed.
        assertNull(data.getLastLocation());

        run("wait 120", "move Alex 2.5 64 0.5 ground", "move Alex 3.5 64 0.5 ground", "move Alex 4.5 65 0.5 air", "wait 1");
        // The last position is where the server had the player when the last packet came; on-ground is the packet's.
        assertEquals(new Vector(3.5, 64, 0.5), data.getLastLocation().toVector());
        assertFalse(data.isClientOnGround());
        assertTrue(data.isActionRecent(PlayerAction.JOIN, 10000) && !data.isActionRecent(PlayerAction.JOIN, 5000));
        // From the ticks: the last move, and one block above the ground.
        assertEquals(new Vector(1, 1, 0), data.getVelocity());
        assertEquals(1, data.getGroundDistance(), 1e-9);
        run("move Alex 5.5 64 0.5 ground", "wait 2");
        assertTrue(data.isClientOnGround() && data.isOnGround());
        // Straight up: a vertical speed and no horizontal one.
        run("move Alex 5.5 66 0.5 air", "wait 1");
        assertTrue(data.getVerticalSpeed() > 0 && data.getHorizontalSpeed() == 0, data.getVerticalSpeed() + " " + data.getHorizontalSpeed());

        // Players online when the plugin (re)loads get their data; none after the quit.
        run("ww reload");
        assertNotNull(Main.playerDataManager.get(alex));
        run("quit Alex");
        assertNull(Main.playerDataManager.get(alex));
        assertTrue(Main.playerDataManager.playerDataMap.isEmpty());
    }
}
