package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Client actions typed at the console go as packets through the plugin's ProtocolLib listeners first. */
class PacketsTest extends ServerTest
{
    @Override
    protected void beforeStart() throws Exception
    {
        setDefault("config.yml", "debug.log-custompayload", true);
    }

    @Test
    void payloadListenerReadsTheTypedChannel()
    {
        // The client blocker's async payload listener reads the channel key from the packet
        // (a cancelled packet going no further: TabCommandFilterTest, blacklisted completions).
        String out = run("join Alex", "payload Alex wraith:probe hello");
        assertTrue(out.contains("Alex -> Payload: wraith:probe"), out);
    }
}
