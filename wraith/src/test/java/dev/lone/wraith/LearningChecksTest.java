package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Each learning check as the README start drives it: the op Alex records one vector of normal movement and one of
 * cheating movement with train (he holds the checks' bypass through the server's permissions.yml, so the automatic
 * scan leaves him alone), rebuild and network show both categories, test names the right one for each movement,
 * and Bob, moving the cheating way, gets the vl-message alert and the rule's command; data shows his points.
 */
class LearningChecksTest extends ServerTest
{
    private static final String[] HACKS = {"killaura", "flight", "vehicle_flight", "jesus", "spider"};

    @Override
    protected void beforeStart() throws Exception
    {
        StringBuilder perms = new StringBuilder("wraith.trainer:\n  default: op\n  children:\n");
        for (String hack : HACKS)
        {
            perms.append("    w.hacks.bypass.").append(hack).append(": true\n");
            String rule = "hacks." + hack + ".handlers.by-violations." + (hack.equals("killaura") ? "bot-test" : "teleport-back");
            setDefault("detections-config.yml", rule + ".percentage", "10%");
            setDefault("detections-config.yml", rule + ".commands", List.of("ww ping {player}"));
        }
        Files.writeString(new File(folder, "permissions.yml").toPath(), perms);
    }

    /** A player's client: each method sends one move a tick from where the last one ended. */
    static class Mover
    {
        final String name;
        double x, y, z, yaw, pitch;
        final boolean riding;

        Mover(String name, double x, double y, double z, boolean riding)
        {
            this.name = name;
            this.x = x;
            this.y = y;
            this.z = z;
            this.riding = riding;
        }

        String move(boolean ground)
        {
            if (riding)
                return String.format(Locale.ROOT, "steer %s %.3f %.4f %.3f", name, x, y, z);
            return String.format(Locale.ROOT, "move %s %.3f %.4f %.3f %.2f %.2f %s", name, x, y, z, yaw, pitch, ground ? "ground" : "air");
        }

        /** Vanilla jumps on flat ground, forward along x. */
        String[] jumps(int n)
        {
            List<String> moves = new ArrayList<>();
            double ground = y, vy = 0.42;
            while (moves.size() < n)
            {
                x += 0.25;
                y += vy;
                vy = (vy - 0.08) * 0.98;
                if (y <= ground)
                {
                    y = ground;
                    vy = 0.42;
                }
                moves.add(move(y == ground));
            }
            return moves.toArray(new String[0]);
        }

        /** dx, dy and dz each tick. */
        String[] line(int n, double dx, double dy, double dz)
        {
            String[] moves = new String[n];
            for (int i = 0; i < n; i++)
            {
                x += dx;
                y += dy;
                z += dz;
                moves[i] = move(false);
            }
            return moves;
        }

        /** Falling from where it is (vy in blocks a tick), forward along x. */
        String[] fall(int n, double dx)
        {
            String[] moves = new String[n];
            double vy = 0;
            for (int i = 0; i < n; i++)
            {
                vy = (vy - 0.04) * 0.98;
                x += dx;
                y += vy;
                moves[i] = move(false);
            }
            return moves;
        }

        /** Up and down between low and high at the given speeds, along a fixed x and z. */
        String[] climb(int n, double up, double down, double low, double high, boolean ground)
        {
            String[] moves = new String[n];
            for (int i = 0; i < n; i++)
            {
                if (y + up > high)
                    up = -down;
                else if (y + up < low)
                    up = -up;
                y += up;
                moves[i] = move(ground);
            }
            return moves;
        }

        /** Back and forth along z between low and high, step a tick. */
        String[] pace(int n, double step, double low, double high)
        {
            String[] moves = new String[n];
            for (int i = 0; i < n; i++)
            {
                if (z + step > high || z + step < low)
                    step = -step;
                z += step;
                moves[i] = move(true);
            }
            return moves;
        }

        /** Turns the head to each target in turn, one a tick (x, z of the targets' feet, at the mover's height). */
        String[] aim(int n, double... targets)
        {
            String[] moves = new String[n];
            for (int i = 0; i < n; i++)
            {
                double dx = targets[(2 * i) % targets.length] - x, dz = targets[(2 * i + 1) % targets.length] - z;
                yaw = Math.toDegrees(Math.atan2(-dx, dz));
                pitch = Math.toDegrees(Math.atan2(0.72, Math.hypot(dx, dz)));
                moves[i] = move(true);
            }
            return moves;
        }

        /** Turns the head slowly, a few degrees a tick. */
        String[] lookAround(int n)
        {
            String[] moves = new String[n];
            for (int i = 0; i < n; i++)
            {
                yaw += (i / 15) % 2 == 0 ? 3 : -3;
                pitch = 10;
                moves[i] = move(true);
            }
            return moves;
        }
    }

    private String all = "";

    private String type(String... lines)
    {
        String out = run(lines);
        all += out + "\n";
        return out;
    }

    /** Ticks on until the text has been printed (since the last check) and returns what was printed meanwhile. */
    private String await(String text, String... moves)
    {
        StringBuilder out = new StringBuilder(type(moves));
        for (int i = 0; i < 120 && !out.toString().contains(text); i++)
            out.append(type("wait 5"));
        assertTrue(out.toString().contains(text), "no '" + text + "' in:\n" + all);
        return out.toString();
    }

    /** Alex and Bob are online and past the first seconds after joining, in which their moves count for nothing. */
    private void joinAndSettle()
    {
        type("join Alex", "op Alex", "join Bob", "wait 115");
    }

    /** One vector of the category, recorded while Alex moves so (his moves start with the command, the sample 2 s later). */
    private void train(String hack, String category, String... moves)
    {
        type("as Alex ww train " + hack + " " + category + " 1");
        await("[to Alex] Saved learnt data.", moves);
    }

    private void rebuild(String hack, String... categories)
    {
        assertTrue(type("ww rebuild " + hack).contains("Rebuilt neural network."));
        type("wait 5");
        String out = type("ww network " + hack);
        assertTrue(out.contains("Loaded: " + categories.length), out);
        for (String category : categories)
            assertTrue(out.contains("  - " + category), out);
    }

    /** test (stopped at once, so it runs once) names the category while Alex moves so. */
    private void expect(String hack, String category, String... moves)
    {
        type("ww test " + hack + " Alex", "ww stop " + hack + " Alex");
        String out = await(">> Best match: ", moves);
        assertTrue(Pattern.compile(">> Best match: " + Pattern.quote(category) + "$", Pattern.MULTILINE).matcher(out).find(), out);
    }

    /** Bob moves the cheating way until the rule's alert and command come, then data shows his points. */
    private void caught(String hack, String action, String category, String[] moves)
    {
        String out = await("Ping: ", moves);
        assertTrue(out.contains(action + " Bob " + category + " "), out);
        assertTrue(out.contains("[to Alex] [Wraith] " + action + " Bob " + category + " "), out);
        out = type("ww data " + hack + " Bob");
        assertTrue(out.contains("VL: ") && out.contains(category + ": ") && out.contains("times"), out);
    }

    @Test
    void flight()
    {
        joinAndSettle();
        Mover alex = new Mover("Alex", 0.5, 64, 0.5, false), bob = new Mover("Bob", 0.5, 64, 8.5, false);
        train("flight", "normal", alex.jumps(60));
        type(alex.line(5, 0, 0.4, 0));
        train("flight", "hack.fly", alex.line(60, 0.3, 0, 0));
        rebuild("flight", "normal", "hack.fly");
        expect("flight", "hack.fly", alex.line(85, 0.3, 0, 0));
        type(alex.line(5, 0.3, -0.4, 0));
        expect("flight", "normal", alex.jumps(90));
        type(bob.line(5, 0, 0.4, 0));
        caught("flight", "Teleported back", "hack.fly", bob.line(80, 0.3, 0, 0));
    }

    @Test
    void jesus()
    {
        for (int z = 0; z < 6; z++)
            for (int x = 1; x <= 3; x += 2)
                type("setblock " + x + " 62 " + z + " WATER", "setblock " + x + " 63 " + z + " WATER");
        joinAndSettle();
        // A stone pier at x 2 between two channels of water two blocks deep: walking on it is normal, walking on the
        // water of a channel (on its surface, as the client says it is on ground) is the cheat.
        Mover alex = new Mover("Alex", 2.5, 64, 1.5, false), bob = new Mover("Bob", 3.5, 63.9, 1.5, false);
        train("jesus", "normal", alex.pace(60, 0.2, 1.5, 4.5));
        alex.x = 1.5;
        alex.y = 63.9;
        alex.yaw = 90;
        train("jesus", "hack.jesus", alex.pace(60, 0.4, 1.5, 4.5));
        rebuild("jesus", "normal", "hack.jesus");
        expect("jesus", "hack.jesus", alex.pace(85, 0.4, 1.5, 4.5));
        alex.x = 2.5;
        alex.y = 64;
        alex.yaw = 0;
        expect("jesus", "normal", alex.pace(90, 0.2, 1.5, 4.5));
        bob.yaw = 90;
        caught("jesus", "Teleported back", "hack.jesus", bob.pace(80, 0.4, 1.5, 4.5));
    }

    @Test
    void spider()
    {
        for (int y = 64; y < 76; y++)
            type("setblock 1 " + y + " 0 WATER");
        joinAndSettle();
        // Rising and sinking beside a column of water, touching it, two blocks and more above the ground.
        Mover alex = new Mover("Alex", 0.75, 64, 0.5, false), bob = new Mover("Bob", 0.75, 64, 0.5, false);
        type(alex.line(17, 0, 0.15, 0));
        train("spider", "normal", alex.climb(60, 0.15, 0.15, 66.5, 74, false));
        train("spider", "hack.spider", alex.climb(60, 0.6, 0.3, 66.5, 74, false));
        rebuild("spider", "normal", "hack.spider");
        expect("spider", "hack.spider", alex.climb(85, 0.6, 0.3, 66.5, 74, false));
        expect("spider", "normal", alex.climb(90, 0.15, 0.15, 66.5, 74, false));
        type(bob.line(17, 0, 0.15, 0));
        caught("spider", "Teleported back", "hack.spider", bob.climb(240, 0.6, 0.3, 66.5, 74, false));
    }

    private String spawnBoat(String rider, double x, double y, double z)
    {
        Matcher id = Pattern.compile("entity id (\\d+)").matcher(type(String.format(Locale.ROOT, "spawn BOAT %.1f %.1f %.1f", x, y, z)));
        assertTrue(id.find());
        return type("ride " + rider + " " + id.group(1));
    }

    @Test
    void vehicleFlight()
    {
        joinAndSettle();
        // A boat falling from high up is normal; a boat going along at one height is the cheat.
        Mover alex = new Mover("Alex", 0.5, 120, 0.5, true), bob = new Mover("Bob", 0.5, 75, 20.5, true);
        spawnBoat("Alex", 0.5, 120, 0.5);
        type("as Alex ww train vehicle_flight normal 1", "wait 38");
        await("[to Alex] Saved learnt data.", alex.fall(60, 0.2));
        alex.x = 20.5;
        alex.y = 75;
        spawnBoat("Alex", 20.5, 75, 0.5);
        train("vehicle_flight", "hack.boatfly", alex.line(60, 0.4, 0, 0));
        rebuild("vehicle_flight", "normal", "hack.boatfly");
        expect("vehicle_flight", "hack.boatfly", alex.line(85, 0.4, 0, 0));
        alex.x = 40.5;
        alex.y = 110;
        spawnBoat("Alex", 40.5, 110, 0.5);
        type("wait 38");
        expect("vehicle_flight", "normal", alex.fall(45, 0.2));
        spawnBoat("Bob", 0.5, 75, 20.5);
        caught("vehicle_flight", "Teleported back", "hack.boatfly", bob.line(80, 0.4, 0, 0));
    }

    @Test
    void killaura()
    {
        type("spawn ZOMBIE -1.5 64 3.5", "spawn ZOMBIE 2.5 64 3.5");
        joinAndSettle();
        // Turning the head slowly, looking away from the zombies, is normal; snapping the aim from one zombie to the
        // other every tick is the cheat.
        Mover alex = new Mover("Alex", 0.5, 64, 0.5, false), bob = new Mover("Bob", 0.5, 64, -1.5, false);
        alex.yaw = 150;
        train("killaura", "normal", alex.lookAround(60));
        train("killaura", "hack.aura", alex.aim(60, -1.5, 3.5, 2.5, 3.5));
        rebuild("killaura", "normal", "hack.aura");
        expect("killaura", "hack.aura", alex.aim(85, -1.5, 3.5, 2.5, 3.5));
        alex.yaw = 150;
        expect("killaura", "normal", alex.lookAround(90));
        caught("killaura", "Bot test", "hack.aura", bob.aim(120, -1.5, 3.5, 2.5, 3.5));
    }
}
