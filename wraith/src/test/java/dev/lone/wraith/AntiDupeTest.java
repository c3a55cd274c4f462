/*
 * Drives a test server through scripted commands to check two piston pushes: one that would feed a
 * zero-tick farm and one that would feed a carpet duplication machine. Each push must be
 * cancelled, reported to an online operator and to the console, and logged to a file under logs.
 * Each test then reads block types from the world to see whether the push moved anything.
 */
package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class AntiDupeTest extends ServerTest
{
    /**
     * The block type at these coordinates in the test world, read after run has returned.
     */
    private Material at(int x, int y, int z)
    {
        return server.getCraftWorld().getBlockAt(x, y, z).getType();
    }

    @Test
    void zeroTickFarmPushIsCancelledAndReported() throws Exception
    {
        String out = run("join Alex", "op Alex", "setblock 3 64 5 PISTON", "setblock 4 64 5 DIRT", "setblock 4 65 5 SUGAR_CANE",
                "piston 3 64 5 east extend");
        String report = "[Wraith] 0-tick machine found made by Alex at Location{world=CraftWorld{name=world},x=3.0,y=64.0,z=5.0";
        assertTrue(out.contains("[to Alex] " + report), out);
        assertTrue(out.contains("INFO]: " + report), out);
        // The push was cancelled, so the dirt is still at x=4 and x=5 is empty; a push that went
        // through would have moved it to x=5.
        assertEquals(Material.DIRT, at(4, 64, 5));
        assertEquals(Material.AIR, at(5, 64, 5));
        assertTrue(Files.readString(dataFile("logs/0tick-farm.log").toPath()).contains(report));

        // a push with no farm block above or beside the moved block goes through
        out = run("setblock 3 64 9 PISTON", "setblock 4 64 9 DIRT", "setblock 4 64 11 SUGAR_CANE", "piston 3 64 9 east extend");
        assertFalse(out.contains("0-tick"), out);
        // The sugar cane is two blocks away at z=11, so nothing counts as a farm and the dirt
        // moves from x=4 to x=5.
        assertEquals(Material.DIRT, at(5, 64, 9));
    }

    @Test
    void carpetDupePushIsCancelledAndNamesTheBuilder() throws Exception
    {
        // Alex is made an operator so the report reaches him. Bob places the carpet and quits
        // before the push, yet the report still names Bob as the builder.
        String out = run("join Alex", "op Alex", "join Bob", "place Bob 2 64 0 WHITE_CARPET", "quit Bob",
                "setblock 1 64 0 PISTON", "piston 1 64 0 east extend");
        String report = "[Wraith] Duplication machine found made by Bob at Location{world=CraftWorld{name=world},x=2.0,y=64.0,z=0.0";
        assertTrue(out.contains("[to Alex] " + report), out);
        assertTrue(out.contains("INFO]: " + report), out);
        // The carpet is still at x=2 because the push was cancelled.
        assertEquals(Material.WHITE_CARPET, at(2, 64, 0));
        assertTrue(Files.readString(dataFile("logs/carpet-rail-dupe.log").toPath()).contains(report));
    }
}
