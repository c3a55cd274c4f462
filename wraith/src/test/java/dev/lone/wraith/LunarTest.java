/*
 * Turns on the Lunar client block with Minimap and the staff modules blocked, and registers a
 * listener that prints each Lunar session, sent and received event into the server output. The
 * tests then type payload packets at the console and read the printed lines. describe turns a
 * message into short text by its type, and count tallies lines with a given prefix. Those tallies
 * and the order of the lines show when messages are queued, flushed on the channel registration,
 * decoded or dropped.
 */
package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dev.lone.wraith.main.LunarMessage;
import dev.lone.wraith.main.LunarMessageReceivedEvent;
import dev.lone.wraith.main.LunarMessageSentEvent;
import dev.lone.wraith.main.LunarSessionEvent;
import dev.lone.wraith.main.ModMessage;
import dev.lone.wraith.main.OptionState;
import dev.lone.wraith.main.RuleMessage;

/**
 * Lunar Client on lunarclient:pm. The lunar profile blocks Minimap (Zoom is listed but false) and
 * the staff modules. A listener of the test prints the plugin's Lunar events.
 */
class LunarTest extends ServerTest
{
    /**
     * Both the channel the client registers and the prefix counted in payload lines.
     */
    static final String PAYLOAD = "lunarclient:pm";

    @Override
    protected void beforeStart() throws Exception
    {
        String lunar = "anti-hacks.block-clients.lunar.lunarclient-mods.";
        setDefault("config.yml", lunar + "block", true);
        setDefault("config.yml", lunar + "block-staff-modules", true);
        // Minimap set to true is blocked; Zoom is listed with false, so it must not appear among
        // the rules sent.
        setDefault("config.yml", lunar + "list.Minimap", true);
        setDefault("config.yml", lunar + "list.Zoom", false);
    }

    @BeforeEach
    void listen()
    {
        // Registered under the Wraith plugin before each test, so its handlers print into the same
        // output that run returns and the assertions read.
        server.getPluginManager().registerEvents(new Listener()
        {
            @EventHandler
            void session(LunarSessionEvent event)
            {
                server.print("[lunar session] " + event.getPlayer().getName());
            }

            @EventHandler
            void sent(LunarMessageSentEvent event)
            {
                server.print("[lunar to " + event.getPlayer().getName() + "] " + describe(event.getMessage()));
            }

            @EventHandler
            void received(LunarMessageReceivedEvent event)
            {
                server.print("[lunar from " + event.getPlayer().getName() + "] " + describe(event.getMessage()));
            }
        }, server.getPluginManager().getPlugin("Wraith"));
    }

    /**
     * Tests the message against each known type in turn; a RuleMessage becomes key=enabled pairs
     * in the rules map's order, so a blocked Minimap reads "rules [Minimap=false]"; any other type
     * falls back to its simple class name.
     */
    static String describe(LunarMessage message)
    {
        if (message instanceof RuleMessage)
            return "rules " + ((RuleMessage) message).getRules().entrySet().stream()
                    .map(e -> e.getKey() + "=" + e.getValue().isEnabled()).collect(Collectors.toList());
        if (message instanceof OptionState)
            return "option " + ((OptionState) message).getName() + "=" + ((OptionState) message).isEnabled();
        if (message instanceof ModMessage)
            return "mods " + ((ModMessage) message).getMods();
        return message.getClass().getSimpleName();
    }

    static long count(String out, String text)
    {
        // Only lines that start with the text count, so the payload prefix matches one line per
        // packet sent on that channel.
        return out.lines().filter(line -> line.startsWith(text)).count();
    }

    @Test
    void handshakeFlushesQueuedMessages()
    {
        // A Lunar brand alone opens no session: nothing goes out on the channel until the client
        // registers it.
        String out = run("join Alex", "payload Alex minecraft:brand lunarclient:2.0", "wait 25");
        assertEquals(0, count(out, "[payload to Alex] " + PAYLOAD), out);
        out = run("payload Alex minecraft:register " + PAYLOAD);
        // The rules and the three staff modules were queued before the handshake, and go out before its event.
        assertEquals(4, count(out, "[payload to Alex] " + PAYLOAD), out);
        assertTrue(out.indexOf("[lunar to Alex] rules") < out.indexOf("[lunar session] Alex"), out);
    }

    @Test
    void blockedModsAndStaffModulesReachTheLunarPlayer()
    {
        // Registering the channel right away, with no brand first, is enough to start the session.
        String out = run("join Alex", "payload Alex minecraft:register " + PAYLOAD, "wait 25");
        assertTrue(out.contains("[lunar to Alex] rules [Minimap=false]"), out);
        // Each of the three staff modules goes out as its own option set to false.
        for (String option : new String[] {"XRAY", "NAME_TAGS", "BUNNY_HOP"})
            assertTrue(out.contains("[lunar to Alex] option " + option + "=false"), out);
        // One payload for the rules plus one for each staff module makes four.
        assertEquals(4, count(out, "[payload to Alex] " + PAYLOAD), out);
    }

    @Test
    void clientPayloadIsDecodedAndAnnounced()
    {
        // id 0 (mods), two names: "Minimap", "Zoom"
        String out = run("join Alex", "payload Alex minecraft:register " + PAYLOAD,
                "payload Alex " + PAYLOAD + " hex:00 02 07 4d696e696d6170 04 5a6f6f6d");
        assertTrue(out.contains("[lunar from Alex] mods [Minimap, Zoom]"), out);
        // An unknown id is logged by the server and not announced; the player stays.
        out = run("payload Alex " + PAYLOAD + " hex:63");
        // The log gives the id in decimal, so the single byte 0x63 shows as 99.
        assertTrue(out.contains("Unknown Lunar message id 99 from Alex"), out);
        assertFalse(out.contains("[lunar from Alex]") || out.contains("[kick Alex]"), out);
    }

    @Test
    void playerWithoutLunarGetsNothing()
    {
        // Steve sends a vanilla brand and never registers the channel, while Alex's registration
        // proves the session still works for a Lunar player.
        String out = run("join Steve", "payload Steve minecraft:brand vanilla", "join Alex",
                "payload Alex minecraft:register " + PAYLOAD, "wait 25");
        assertEquals(0, count(out, "[payload to Steve] " + PAYLOAD), out);
        assertFalse(out.contains("[lunar to Steve]") || out.contains("[lunar session] Steve"), out);
        // Leaving ends the session: back without registering, Alex gets nothing either.
        out = run("quit Alex", "join Alex", "wait 25");
        assertEquals(0, count(out, "[payload to Alex] " + PAYLOAD), out);
        // and what was queued for that visit is dropped when Alex leaves again.
        out = run("quit Alex", "join Alex", "payload Alex minecraft:register " + PAYLOAD);
        assertEquals(0, count(out, "[payload to Alex] " + PAYLOAD), out);
        assertTrue(out.contains("[lunar session] Alex"), out);
    }
}
