package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Pingspoof measures the ping with transaction packets, which 1.17+ clients no longer answer: on this 1.19 server the
 * check turns itself off, and the ping the plugin uses is the server's own.
 */
class PingSpoofTest extends ServerTest
{
    @Override
    protected void beforeStart() throws Exception
    {
        setDefault("other-detections-config.yml", "execute-commands.enabled", true);
        setDefault("other-detections-config.yml", "hacks.packets.pingspoof.vl", 1);
        setDefault("other-detections-config.yml", "hacks.packets.pingspoof.command", "ww ping {player}");
    }

    @Test
    void offOn117AndPingIsTheServers()
    {
        assertTrue(server.output().contains("[Wraith] Minecraft 1.17 doesn't support pingspoof detection. Now disabled."), server.output());
        // Bob's client says 300 ms but answers in 20 ms: no transaction is sent, nothing is flagged.
        String out = run("join Alex", "op Alex", "join Bob", "latency Bob 300 20", "latency Alex 120", "wait 45");
        assertFalse(out.contains("TRANSACTION") || out.contains("pingspoof") || out.contains("Ping:"), out);
        out = run("ww ping Bob", "as Alex ww ping Alex");
        assertTrue(out.contains("INFO]: Ping: 300ms") && out.contains("[to Alex] Ping: 120ms"), out);
    }
}
