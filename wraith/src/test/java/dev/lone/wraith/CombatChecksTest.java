package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The attack and block checks: killaura-e, reach, attack-through-walls, autoclicker, bedfucker. Alex is the online op
 * who gets the alerts, Bob cheats, Carl plays normally. The checks skip a player for 3 s after a join (wait 70).
 */
class CombatChecksTest extends ServerTest
{
    private static final String JOIN = "join Alex;op Alex;join Bob;join Carl;";

    /** Alerts at 3 violations, with a command that prints; ops hold the bypass permissions (server permissions.yml). */
    @Override
    protected void beforeStart() throws Exception
    {
        setDefault("other-detections-config.yml", "execute-commands.enabled", true);
        for (String check : new String[]{"killaura-e", "reach", "attack-through-walls", "autoclicker", "bedfucker"})
        {
            setDefault("other-detections-config.yml", "hacks.packets." + check + ".vl", 3);
            setDefault("other-detections-config.yml", "hacks.packets." + check + ".command", "ww ping {player}");
        }
        Files.writeString(new File(folder, "permissions.yml").toPath(), "staff:\n  default: op\n  children:\n"
                + "    w.hacks.bypass.reach: true\n    w.hacks.bypass.attack-through-walls: true\n    w.hacks.bypass.bedfucker: true\n");
    }

    private String lines(String script)
    {
        return run(script.split(";"));
    }

    private static String times(int n, String line)
    {
        return String.join(";", Collections.nCopies(n, line)) + ";";
    }

    /** Bob is flagged: console line, the op's message (no one else's), and the command run. */
    private static void assertFlagged(String out, String headline)
    {
        assertTrue(out.contains("INFO]: [Wraith] Nothing Bob " + headline + " VL 3 (in "), out);
        assertTrue(out.contains("[to Alex] [Wraith] Nothing Bob " + headline), out);
        assertFalse(out.contains("[to Bob] [Wraith]") || out.contains("[to Carl] [Wraith]"), out);
        assertTrue(out.contains("INFO]: Ping: 0ms"), out);
    }

    private static void assertNothing(String out)
    {
        assertFalse(out.contains("[Wraith] Nothing") || out.contains("Ping:"), out);
    }

    @Test
    void killauraEFlagsAttacksWithoutSwing()
    {
        lines(JOIN + "spawn ZOMBIE 0.5 64 2.5");
        // A normal client swings with each hit; only a first hit with no swing in the last second counts.
        assertNothing(lines(times(3, "attack Carl ZOMBIE") + "wait 2"));
        // Hits without swing: each counts once, the third reaches vl 3.
        assertNothing(lines(times(2, "attack Bob ZOMBIE noswing") + "wait 2"));
        assertFlagged(lines("attack Bob ZOMBIE noswing;wait 2"), "probably used killaura-e hack");
    }

    @Test
    void reachFlagsHitsEightBlocksAway()
    {
        lines(JOIN + "spawn SKELETON 8.5 64 0.5;spawn ZOMBIE 0.5 64 2.5;wait 70");
        assertNothing(lines(times(3, "attack Carl ZOMBIE") + "wait 2"));
        assertFlagged(lines(times(3, "attack Bob SKELETON") + "wait 2"), "probably used reach");
    }

    @Test
    void reachRules()
    {
        lines("join Alex;op Alex;join Bob;spawn ZOMBIE 8.5 64 0.5;spawn SKELETON 0.5 64 4.5;spawn ENDERMAN 0.5 64 -11.5;spawn COW -7.5 64 0.5");
        // Within 3 s of the join nothing counts.
        assertNothing(lines(times(3, "attack Bob ZOMBIE") + "wait 70"));
        // 4 blocks (under 5), 12 blocks (over 11), a cow (not a killaura entity type): not counted.
        assertNothing(lines(times(3, "attack Bob SKELETON") + times(3, "attack Bob ENDERMAN") + times(3, "attack Bob COW") + "wait 2"));
        // Above 190 ms ping the count is dropped, not reported.
        assertNothing(lines("latency Bob 250;" + times(3, "attack Bob ZOMBIE") + "latency Bob 0;wait 2"));
        // The third hit comes after the 2 s window: dropped.
        assertNothing(lines("attack Bob ZOMBIE;wait 30;attack Bob ZOMBIE;wait 30;attack Bob ZOMBIE;wait 2"));
        // Digging 7.6 blocks away counts start and stop packets; the op holds w.hacks.bypass.reach.
        assertNothing(lines(times(2, "dig Alex 8 63 0") + "wait 2"));
        assertFlagged(lines(times(2, "dig Bob 8 63 0") + "wait 2"), "probably used reach");
    }

    /** The op steps two blocks back (north), out of the other players' line of sight. */
    private static final String AWAY = "move Alex 0.5 64 -0.5;move Alex 0.5 64 -1.5;";

    @Test
    void attackThroughWallsFlagsHitsBehindAWall()
    {
        // Bob looks (south) at a zombie behind a wall; Carl, a block east, looks east at a skeleton in the open.
        lines(JOIN + AWAY + "spawn ZOMBIE 0.5 64 4.5;spawn SKELETON 4.5 64 0.5;setblock 0 64 2 STONE;setblock 0 65 2 STONE;"
                + "move Carl 1.5 64 0.5 -90 0;wait 70");
        assertNothing(lines(times(3, "attack Carl SKELETON") + "wait 3"));
        assertFlagged(lines(times(3, "attack Bob ZOMBIE") + "wait 3"), "probably used attack-through-walls hack");
    }

    @Test
    void attackRulesEntityTypesBypassAndLineOfSight()
    {
        lines("join Alex;op Alex;join Bob;" + AWAY + "spawn COW 0.5 64 4.5;spawn ZOMBIE -3.5 64 0.5;setblock 0 64 2 STONE;setblock 0 65 2 STONE;wait 70");
        // A cow is no killaura entity type: hits without swing and hits through the wall on it are not counted.
        assertNothing(lines(times(3, "attack Bob COW noswing") + times(3, "attack Bob COW") + "wait 3"));
        // The op, who holds w.hacks.bypass.attack-through-walls, hits the zombie while looking up.
        assertNothing(lines("move Alex 0.5 64 -1.5 0 -90;" + times(3, "attack Alex ZOMBIE") + "wait 3"));
        // No entity on the line of sight counts too.
        assertFlagged(lines("move Bob 0.5 64 0.5 0 -90;" + times(3, "attack Bob ZOMBIE") + "wait 3"), "probably used attack-through-walls hack");
    }

    @Test
    void autoclickerFlagsTwentyClicksASecond()
    {
        // Clicks per second are averaged once the 6 s after the join are over; the check looks every 5 ticks.
        // Bob clicks 18 times a second, Carl twice (one console line a tick); the cow is out of reach.
        StringBuilder clicks = new StringBuilder(JOIN + "spawn COW 0.5 64 8.5;");
        for (int second = 0; second < 7; second++)
            clicks.append(times(9, "attack Bob COW")).append("attack Carl COW;").append(times(9, "attack Bob COW")).append("attack Carl COW;");
        String out = lines(clicks + "wait 20");
        assertFlagged(out, "probably used autoclicker hack");
        assertFalse(out.contains("Carl probably"), out);
    }

    /** Bob, Carl and Alex stand at spawn looking west at a bed 3 blocks away; its top is covered. */
    private static final String BED = "setblock -3 64 0 RED_BED;";
    private static final String BEDS = JOIN + BED + "setblock -3 65 0 STONE;move Bob 0.5 64 0.5 90 25;move Carl 0.5 64 0.5 90 25;"
            + "move Alex 0.5 64 0.5 90 25;";
    private static final String WALL = "setblock -2 64 0 STONE;setblock -2 65 0 STONE;";

    @Test
    void bedfuckerFlagsABedBrokenBehindAWall()
    {
        lines(BEDS + "wait 70");
        // Carl breaks the bed he looks at (it breaks, and is set again).
        assertNothing(lines(times(3, "dig Carl -3 64 0;" + BED) + "wait 2"));
        // Bob digs it through a wall: each break is cancelled.
        assertFlagged(lines(WALL + times(3, "dig Bob -3 64 0") + "wait 2"), "tried to use BedFucker");
    }

    @Test
    void bedfuckerRules()
    {
        lines(BEDS + WALL + "wait 70");
        // The bypass permission of the op.
        assertNothing(lines(times(3, "dig Alex -3 64 0;" + BED) + "wait 2"));
        // Not a bed.
        assertNothing(lines(times(3, "setblock -3 64 0 OBSIDIAN;dig Bob -3 64 0") + "wait 2"));
        // The dug face (the top, as the client says) is open: the break is allowed and not counted.
        assertNothing(lines("setblock -3 65 0 AIR;" + times(3, BED + "dig Bob -3 64 0") + "wait 2"));
        assertFlagged(lines("setblock -3 65 0 STONE;" + BED + times(3, "dig Bob -3 64 0") + "wait 2"), "tried to use BedFucker");
    }
}
