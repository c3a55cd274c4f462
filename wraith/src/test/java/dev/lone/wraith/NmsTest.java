package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import dev.lone.wraith.NMS.Blocks.Blocks;
import dev.lone.wraith.NMS.Player.PlayerNMS;
import dev.lone.wraith.NMS.RayTrace.RayTrace;
import dev.lone.wraith.NMS.Server.ServerNMS;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** The v1_19_R1 version layer answers from the stand-in server's blocks, entities and ticks. */
class NmsTest extends ServerTest
{
    /** Runs the call on the server's main thread, as the checks do. */
    private <T> T onMain(Callable<T> call) throws Exception
    {
        FutureTask<T> task = new FutureTask<>(call);
        server.runNextTick(task);
        return task.get();
    }

    @Test
    void answersFromTheWorldAndTheTicks() throws Exception
    {
        // A 3 s stall of the main thread in the first 100-tick sample: too long to be caught up.
        server.runNextTick(() -> {
            try { Thread.sleep(3000); } catch (InterruptedException ignored) { }
        });
        run("join Alex", "move Alex 0.5 70 0.5 air");
        Player alex = server.getPlayerExact("Alex");
        World world = alex.getWorld();
        assertFalse(onMain(() -> PlayerNMS.isOnGround(alex)));
        assertFalse(onMain(() -> PlayerNMS.isInWater(alex)));

        run("move Alex 0.5 64 7.5 ground");
        assertTrue(onMain(() -> PlayerNMS.isOnGround(alex)));

        run("setblock 0 63 5 WATER", "setblock 0 64 5 WATER", "move Alex 0.5 64 5.5");
        assertTrue(onMain(() -> PlayerNMS.isInWater(alex) && PlayerNMS.isOnWater(alex)));
        Location pool = new Location(world, 0.5, 64, 5.5);
        assertTrue(onMain(() -> Blocks.isWaterAt(pool) && !Blocks.isSolidAt(pool) && !Blocks.isSolidRelative(pool, 0, -1, 0) && Blocks.isSolidRelative(pool, 0, -2, 0)));

        assertFalse(onMain(() -> PlayerNMS.isNearBoat(alex)));
        run("spawn BOAT 2.5 64 7.5");
        assertTrue(onMain(() -> PlayerNMS.isNearBoat(alex)));

        Location from = new Location(world, 5.5, 65.5, 0.5), to = new Location(world, 10.5, 65.5, 0.5);
        assertNull(onMain(() -> RayTrace.rayTraceBetween(from, to)));
        run("setblock 8 65 0 STONE");
        Vector hit = onMain(() -> RayTrace.rayTraceBetween(from, to));
        assertEquals(new Vector(8.0, 65.5, 0.5), hit);

        assertEquals(20.0, ServerNMS.getTps());
        server.waitTicks(101 - server.getCurrentTick());
        // 100 ticks in 8 s or more: about 12.5 ticks per second, weighed into the one-minute average.
        double tps = ServerNMS.getTps();
        assertTrue(tps >= 18.4 && tps < 19.6, "tps " + tps);
    }
}
