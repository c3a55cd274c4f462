/*
 * Each message type is encoded, decoded and checked to come back as the same class whose
 * re-encoding gives identical bytes, then handed to a listener that only records which method was
 * called. The test then compares the decoded fields with the originals, covering multi-byte text,
 * long lengths, negative numbers, empty and null lists and nested maps. Client-sent types each add
 * one recorded call in order, while server-sent types add none, which the final count confirms.
 */
package dev.lone.wraith.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LunarMessageTest
{
    private final List<String> handled = new ArrayList<>();
    /**
     * Every listener method appends its own name and returns null, so the list records which
     * handler ran and in what order.
     */
    private final LunarListener listener = (LunarListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {LunarListener.class}, (proxy, method, args) -> handled.add(method.getName()) ? null : null);

    /** Encodes, decodes (same type, same bytes again) and lets the decoded message reach the listener. */
    @SuppressWarnings("unchecked")
    private <T extends LunarMessage> T roundTrip(T message)
    {
        byte[] bytes = LunarMessage.encode(message);
        LunarMessage back = LunarMessage.decode(bytes, null);
        assertEquals(message.getClass(), back.getClass());
        // Re-encoding the decoded copy catches a field that decode drops, reorders or changes,
        // even when equality checks on getters would pass.
        assertArrayEquals(bytes, LunarMessage.encode(back));
        // Handle is called for server-sent types as well, so the count at the end shows that those
        // calls record nothing.
        back.handle(listener);
        return (T) back;
    }

    @Test
    void everyMessageTypeRoundTrips()
    {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // Multi-byte UTF-8 and a length over 127 (two-byte varint).
        String longName = "Mïnimap-".repeat(20);

        // Sent by the client.
        assertEquals(List.of(longName, "Zoom"), roundTrip(new ModMessage(List.of(longName, "Zoom"))).getMods());
        // The negative coordinates and the two opposite booleans catch sign loss and swapped
        // flags.
        PlayerSettings settings = roundTrip(new PlayerSettingsMessage("home", "w1", 0xFF0000, -5, -64, 300000, true, false)).getSettings();
        assertEquals(List.of("home", "w1", 0xFF0000, -5, -64, 300000, true, false), List.of(settings.getName(), settings.getWorld(),
                settings.getColor(), settings.getX(), settings.getY(), settings.getZ(), settings.isForced(), settings.isVisible()));
        PlayerInfoMessage info = roundTrip(new PlayerInfoMessage("home", "w1"));
        assertEquals("home/w1", info.getName() + "/" + info.getWorld());
        roundTrip(new LegacyMessage());
        roundTrip(new ObsoleteMessage());
        roundTrip(new OutdatedMessage());
        roundTrip(new RetiredMessage());
        // The names follow the order of the round trips above, so each type must dispatch to its
        // own handler.
        assertEquals(List.of("onModMessage", "onPlayerSettingsMessage", "onPlayerInfoMessage", "onLegacyMessage",
                "onObsoleteMessage", "onOutdatedMessage", "onRetiredMessage"), handled);

        // Sent by the server: no listener call.
        OptionState option = roundTrip(new OptionState("XRAY", false));
        assertEquals("XRAY", option.getName());
        assertFalse(option.isEnabled());
        // The empty inner map for b checks that an empty nested map survives next to a filled one.
        Map<UUID, Map<String, Double>> mates = Map.of(a, Map.of("x", 1.5, "y", -2.0, "z", 3.25), b, Map.of());
        assertEquals(mates, roundTrip(new TeammateMessage(mates)).getTeammates());
        VectorMessage vector = roundTrip(new VectorMessage(a, 1.5, -2.0, 1e9, List.of("one", "two")));
        assertEquals(List.of(a, 1.5, -2.0, 1e9, List.of("one", "two")),
                List.of(vector.getUuid(), vector.getX(), vector.getY(), vector.getZ(), vector.getIds()));
        UuidListMessage uuidList = roundTrip(new UuidListMessage(a, List.of()));
        assertEquals(a, uuidList.getUuid());
        assertTrue(uuidList.getIds().isEmpty());
        assertEquals(b, roundTrip(new UuidMessage(b)).getUuid());
        // A null list (update) and an empty list (clearing) stay apart.
        PlayerListMessage update = roundTrip(new PlayerListMessage(a, null));
        assertEquals(a, update.getUuid());
        assertNull(update.getPlayers());
        assertEquals(List.of(), roundTrip(new PlayerListMessage(a, List.of())).getPlayers());
        assertEquals(List.of(b, a), roundTrip(new PlayerListMessage(a, List.of(b, a))).getPlayers());
        // Only the scale and stay are set, so the expected fade-in of 1500 ms and fade-out of 500
        // ms come from the builder; the stay of 3 seconds arrives as 3000 ms.
        TitleMessage title = roundTrip(TitleBuilder.create("Hi", TitleType.SUBTITLE).setScale(2.5f).setStay(Duration.ofSeconds(3)).build());
        assertEquals(List.of("subtitle", "Hi", 2.5f, 1500L, 3000L, 500L), List.of(title.getType(), title.getText(),
                title.getScale(), title.getFadeIn(), title.getStay(), title.getFadeOut()));
        Cooldown cooldown = roundTrip(new Cooldown("Pearl", 15000L));
        assertEquals("Pearl/15000", cooldown.getName() + "/" + cooldown.getDuration());
        Map<String, RuleNode> rules = roundTrip(new RuleMessage(new RuleBuilder()
                .addRule("Minimap", new RuleNode(false, Map.of()))
                .addRule("Zoom", new RuleNode(true, Map.of("level", "2"))))).getRules();
        // Copying the keys into a list makes the comparison order-sensitive, so decoding must keep
        // the order the rules were added in.
        assertEquals(List.of("Minimap", "Zoom"), new ArrayList<>(rules.keySet()));
        assertFalse(rules.get("Minimap").isEnabled());
        assertTrue(rules.get("Zoom").isEnabled());
        assertEquals(Map.of("level", "2"), rules.get("Zoom").getProperties());
        // Still 7, as after the client messages: the seven server-sent round trips added no
        // listener calls.
        assertEquals(7, handled.size());
    }
}
