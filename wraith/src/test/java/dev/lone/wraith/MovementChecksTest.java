package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The flight, move and fall checks: anti-flight, anti-flight-bad-packets, moved-wrongly, moved-wrongly-elytra, no-fall,
 * no-fall-skid. Alex is the online op who gets the alerts, Bob cheats. Moves in the 5 s after a join are not checked
 * (wait 100), and the movement a player makes each tick is measured once the 6 s after the join are over (wait 125).
 */
class MovementChecksTest extends ServerTest
{
    private static final String JOIN = "join Alex;op Alex;join Bob;";

    /** Commands on, each printing; 3 violations alert (moved-wrongly keeps its 35 in 10 s); ops hold the bypass permissions. */
    @Override
    protected void beforeStart() throws Exception
    {
        setDefault("other-detections-config.yml", "execute-commands.enabled", true);
        for (String check : new String[]{"anti-flight", "anti-flight-bad-packets", "moved-wrongly", "moved-wrongly-elytra", "no-fall", "no-fall-skid"})
        {
            setDefault("other-detections-config.yml", "hacks.packets." + check + ".command", "ww ping {player}");
            if (!check.equals("moved-wrongly"))
                setDefault("other-detections-config.yml", "hacks.packets." + check + ".vl", check.equals("no-fall-skid") ? 2 : 3);
        }
        Files.writeString(new File(folder, "permissions.yml").toPath(), "staff:\n  default: op\n  children:\n"
                + "    w.hacks.bypass.anti-flight: true\n    w.hacks.bypass.anti-flight-bad-packets: true\n");
    }

    private String lines(String script)
    {
        return run(script.split(";"));
    }

    /** The line n times, with {i} replaced by 1..n. */
    private static String times(int n, String line)
    {
        StringBuilder script = new StringBuilder();
        for (int i = 1; i <= n; i++)
            script.append(line.replace("{i}", String.valueOf(i))).append(';');
        return script.toString();
    }

    /** Lines with {y} going from y by step, n times. */
    private static String path(String line, double y, double step, int n)
    {
        StringBuilder script = new StringBuilder();
        for (int i = 0; i < n; i++)
            script.append(line.replace("{y}", String.valueOf(y + i * step))).append(';');
        return script.toString();
    }

    private Player bob()
    {
        return server.getPlayerExact("Bob");
    }

    /** Bob is flagged: the console line (headline and details), the op's message (not Bob's) and the command. */
    private static void assertFlagged(String out, String headline, String details)
    {
        assertTrue(out.contains("INFO]: [Wraith] " + headline + details), out);
        assertTrue(out.contains("[to Alex] [Wraith] " + headline), out);
        assertFalse(out.contains("[to Bob] [Wraith]"), out);
        assertTrue(out.contains("INFO]: Ping: 0ms"), out);
    }

    private static void assertNothing(String out)
    {
        assertFalse(out.contains("[Wraith] Nothing") || out.contains("Bob moved wrongly") || out.contains("NoFall") || out.contains("Ping:"), out);
    }

    private static final String TOGGLE = "fly Bob on;fly Bob off;";
    private static final String FLY = "Nothing Bob probably used fly hack";

    @Test
    void antiFlightFlagsAbilitiesPacketsOfAPlayerWhoMayNotFly()
    {
        lines(JOIN);
        // The stop-flying packet is counted: two toggles stay under the threshold, the third reaches it.
        assertNothing(lines("move Bob 1.5 64 0.5;move Bob 2.5 64 0.5;" + TOGGLE + TOGGLE));
        assertFlagged(lines(TOGGLE + "wait 1"), FLY, " VL 3 (in ");
    }

    @Test
    void antiFlightExemptionsAndWindow()
    {
        lines(JOIN);
        // The op holds w.hacks.bypass.anti-flight; Bob may fly in creative, or when flight is allowed; above 190 ms ping.
        assertNothing(lines(times(3, "fly Alex on;fly Alex off")));
        bob().setGameMode(GameMode.CREATIVE);
        assertNothing(lines(times(3, TOGGLE)));
        bob().setGameMode(GameMode.SURVIVAL);
        bob().setAllowFlight(true);
        assertNothing(lines(times(3, TOGGLE)));
        bob().setAllowFlight(false);
        assertNothing(lines("latency Bob 250;" + times(3, TOGGLE) + "latency Bob 0"));
        // The window (2 s) runs from the first count: a third count 2.5 s later is dropped, and a new window starts.
        assertNothing(lines(TOGGLE + "wait 50;" + TOGGLE + TOGGLE));
        assertFlagged(lines(times(3, TOGGLE) + "wait 1"), FLY, " VL 3 (in ");
    }

    /** A position 3000 blocks away, after a move to another block. */
    private static final String FAR = "move Bob 3000 64 0.5;move Bob {i}.5 64 0.5;";

    @Test
    void badPacketsFlagPositionsOver2000BlocksAway()
    {
        // For 80 s after a join the check waits (the move checks start after 5 s).
        assertNothing(lines(JOIN + "wait 100;" + times(4, FAR) + "wait 1"));
        // Players online when the plugin (re)loads have no join time. 1000 blocks away is under the limit.
        lines("ww reload");
        assertNothing(lines(times(4, "move Bob 1000 64 0.5;move Bob 0.5 64 {i}.5;") + "wait 1"));
        assertFlagged(lines(times(4, FAR) + "wait 1"), "Nothing Bob probably used fly (B)", " VL 3 (in ");
    }

    private static final String JUMP = "move Bob 50.5 64 0.5";

    @Test
    void movedWronglyFlagsFiftyBlockJumps()
    {
        // Not in the 5 s after the join (the server's own "moved too quickly" lines are counted by the log filter).
        String out = lines(JOIN + times(36, JUMP) + "wait 100");
        assertFalse(out.contains("Bob moved wrongly"), out);
        // Walking, and jumping ten blocks up and down (only X and Z count).
        assertNothing(lines(times(5, "move Bob {i}.5 64 0.5") + times(18, "move Bob 5.5 74 0.5;move Bob 5.5 64 0.5")));
        // 35 in 10 s, as shipped.
        assertFlagged(lines(times(35, JUMP) + "wait 1"), " Bob moved wrongly", " VL 35 (in ");
    }

    @Test
    void movedWronglyElytraFlagsFastMovesWithAnElytra()
    {
        lines(JOIN + "ww reload");
        // Four blocks a move: not without an elytra; with one, moves of a block pass (a move is measured from where
        // the server had the player at the packet before: two blocks, 2 * 5 < max-speed 19).
        assertNothing(lines(path("move Bob {y} 64 0.5", 4.5, 4, 4) + "move Bob 16.5 64 0.5;wait 1"));
        bob().getInventory().setChestplate(new ItemStack(Material.ELYTRA));
        assertNothing(lines(times(6, "move Bob 16.5 64 {i}.5") + "wait 1"));
        assertFlagged(lines(path("move Bob 16.5 64 {y}", 10.5, 4, 3) + "wait 1"), "Nothing Bob moved too fast with elytra", " VL 3 (in ");
    }

    /** From the edge of the block at y 73, the player falls to the ground at y 64 in 6 ticks, landing as the client says. */
    private static String fall(String name, String landing)
    {
        return ("move N 0.7 74 0.5 ground;" + path("move N 1.5 {y} 0.5 air", 72, -2, 4) + times(3, "move N 1.5 64 0.5 " + landing)).replace(" N ", " " + name + " ");
    }

    @Test
    void noFallFlagsALandingWithoutDamage()
    {
        // Blocks at y 73 and y 66 (2 above the ground); Bob gets on the lower one while his moves are not checked.
        lines(JOIN + "join Carl;setblock 0 73 0 STONE;setblock 10 66 0 STONE;move Bob 10.5 67 0.5 ground;wait 125");
        // Carl, a normal client, lands on the ground and takes the fall damage (8 blocks of falling: 5). Bob falls 3 blocks
        // with no damage: allowed (a drop under 5, counted from a block above the edge); then 10: the check makes up the
        // damage (13).
        String out = lines(fall("Carl", "ground") + "move Bob 10.7 67 0.5 ground;move Bob 11.5 66 0.5 air;move Bob 11.5 65 0.5 air;"
                + times(3, "move Bob 11.5 64 0.5 air") + fall("Bob", "air") + "wait 45");
        assertFlagged(out, "Bob NoFall (A) failed ping 0", "");
        assertEquals(2, out.split("INFO]: \\[Wraith] \\w+ NoFall").length, out);
        assertEquals(20 - 5, server.getPlayerExact("Carl").getHealth());
        assertEquals(20 - 13, bob().getHealth());
        // With commands off: the alert, no command. Ops are checked too.
        Main.executeCommands = false;
        out = lines(fall("Alex", "air") + "wait 45");
        assertTrue(out.contains("[to Alex] [Wraith] Alex NoFall (A) failed") && !out.contains("Ping:"), out);
    }

    @Test
    void noFallSkidFlagsClaimingGroundHighInTheAir()
    {
        lines(JOIN + "move Bob 0.5 72 0.5 air;wait 125");
        // Claiming the ground while going down less than 9 blocks above it: not counted.
        assertNothing(lines(path("move Bob 0.5 {y} 0.5 ground", 71.5, -0.5, 14) + "wait 5"));
        // 19 blocks up, and down to 9.5 above the ground claiming it.
        assertFlagged(lines("move Bob 0.5 84 0.5 air;" + path("move Bob 0.5 {y} 0.5 ground", 83.5, -0.5, 20) + "move Bob 0.5 74 0.5 air;wait 10"),
                "Nothing Bob failed nofall-skid check", " VL 2 (in ");
        // Up again, and down in the air as a normal client.
        assertNothing(lines("move Bob 0.5 90 0.5 air;" + path("move Bob 0.5 {y} 0.5 air", 89.5, -0.5, 12) + "wait 5"));
        // Standing still 20 blocks up, claiming the ground.
        assertFlagged(lines(times(20, "move Bob 0.5 84 0.5 ground") + "wait 10"), "Nothing Bob failed nofall-skid check", " VL 2 (in ");
    }
}
