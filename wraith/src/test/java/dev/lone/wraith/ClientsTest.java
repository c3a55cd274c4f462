/*
 * Runs scripted client joins and plugin-channel payloads against a test server and checks the kick
 * messages, staff alerts, console lines and the client-check log file. The config.yml defaults are
 * written before the server starts. beforeStart reads the current test's name, captured by a JUnit
 * extension before each test, to switch on the ban, 5zig, fabric or missing-brand settings for
 * that test alone. Every other test runs with only the shared profile.
 */
package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import dev.lone.wraith.main.ClientBlocker;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Client and mod detection against the anti-hacks.block-clients profiles, the client test and
 * the Badlion mods payload. A check runs 20 ticks after the client's last payload and reports 40
 * ticks later, hence the waits.
 */
class ClientsTest extends ServerTest
{
    /**
     * beforeStart compares this name, so it must be set before beforeStart runs; the callback
     * below sets it before each test.
     */
    private String test;
    @RegisterExtension
    final BeforeEachCallback testName = context -> test = context.getRequiredTestMethod().getName();

    /**
     * Writes one default under "anti-hacks." in config.yml, so every path given below is relative
     * to that section.
     */
    private void set(String path, Object value) throws Exception
    {
        setDefault("config.yml", "anti-hacks." + path, value);
    }

    @Override
    protected void beforeStart() throws Exception
    {
        // The shared Various profile marks somebrand and WECUI true, so those get kicked. It marks
        // the lunarclient:^ prefix and custom:thing false, so those are only reported, as
        // brandAndChannelRules checks.
        String various = "block-clients.Various.";
        set(various + "brands.list.somebrand", true);
        set(various + "brands.list.lunarclient:^", false);
        set(various + "channels.enabled-check", true);
        set(various + "channels.list.WECUI", true);
        set(various + "channels.list.custom:thing", false);
        set(various + "badlion-mods.list.Zoom", true);
        set("block-clients.forge.forge-mods.list.xray", true);
        set("block-clients.badlion.badlion-mods.block", true);
        set("block-clients.badlion.badlion-mods.list.MiniMap", true);
        set("block-clients.badlion.badlion-mods.list.Waypoints", false);
        set("testclient.duration-seconds", 1);
        // Bans on the first failed client test, which the log check in testclientFail expects.
        if (test.equals("testclientFail"))
        {
            set("testclient.ban.enabled", true);
            set("testclient.ban.after-fails", 1);
        }
        // Sets the attempts limit to 1. banAfterJoinAttempts then finds no ban after the first
        // kicked join and a ban after the second.
        if (test.equals("banAfterJoinAttempts"))
        {
            set("ban.enabled", true);
            set("ban.after-join-attempts", 1);
        }
        // Blocks three 5zig mods, one of them a name with no bit in the mask, so the expected mask
        // holds only the bits of the other two.
        if (test.equals("fiveZigMods"))
        {
            set("block-clients.5zig.5zig-mods.block", true);
            set("block-clients.5zig.5zig-mods.list.PotionEffects", true);
            set("block-clients.5zig.5zig-mods.list.Armor", true);
            set("block-clients.5zig.5zig-mods.list.Unknown", true);
        }
        // Turns on the fabric probe packets and the silent-kick option for the fabric test only.
        if (test.equals("fabric"))
        {
            set("advanced.send-fabric-packets", true);
            set("block-clients.fabric.try-kick-fabric-silently", true);
        }
        // With a one-tick limit, a player who never sends a brand is kicked well inside the test's
        // 50-tick wait.
        if (test.equals("kickIfBrandNotReceived"))
        {
            set(various + "brands.kick-if-not-received.enabled", true);
            set(various + "brands.kick-if-not-received.max-wait-ticks", 1);
        }
    }

    /**
     * Read fresh on each call, so it holds every line written so far, including lines from earlier
     * runs in the same test.
     */
    private String log() throws Exception
    {
        return Files.readString(dataFile("logs/client-check.log").toPath());
    }

    @Test
    void blockedClientKickedAndStaffAlerted() throws Exception
    {
        // wait 65 covers the 20-tick delay after the last payload plus the 40-tick report delay,
        // 20 + 40 = 60 ticks, with a margin. Staff is an operator on a vanilla brand, so Staff
        // gets the alert and is not kicked.
        String out = run("join Staff", "op Staff", "payload Staff minecraft:brand vanilla",
                "join Alex", "payload Alex minecraft:brand somebrand", "wait 65");
        assertTrue(out.contains("[kick Alex] Forbidden modifications: [Modified client]"), out);
        assertTrue(out.contains("Kicked: Alex | Brands: [somebrand] | Modifications: [Modified client]"), out);
        assertTrue(out.contains("[to Staff] Kicked Alex | Brands: somebrand] (hover for info)"), out);
        assertFalse(out.contains("[kick Staff]"), out);
        assertTrue(log().contains("Kicked Alex | Modifications: [Modified client]"), log());
    }

    @Test
    void vanillaClientLeftAlone() throws Exception
    {
        // A vanilla brand matches no rule, so nothing is kicked or reported and the player only
        // appears as a join in the log.
        String out = run("join Vera", "payload Vera minecraft:brand vanilla", "wait 65");
        assertFalse(out.contains("[kick Vera]") || out.contains("Detected") || out.contains("Kicked"), out);
        // The file log has no colour codes left.
        assertTrue(log().contains("] Joined: Vera | Brands: [vanilla] | GameMode: SURVIVAL | World: world |"), log());
    }

    @Test
    void info()
    {
        // Ivy sends a forge brand, a forge handshake and a channel registration; Bob, who was
        // never made an operator, runs the same info command.
        String out = run("join Ivy", "join Bob", "payload Ivy minecraft:brand forge",
                "payload Ivy fml:hs hex:0201 03 6a6569 03 312e30", "payload Ivy minecraft:register custom:thing",
                "ww info Ivy", "as Bob ww info Ivy");
        // The brand channel is shown by its legacy name, from ViaVersion's channel mapping.
        assertTrue(out.contains("Ivy | Brands: [forge] | ForgeMods: jei] | GameMode: SURVIVAL | World: world | /ww spectate Ivy"), out);
        assertTrue(out.contains("| Channels: [") && out.contains("custom:thing") && out.contains("MC|Brand")
                && out.contains("FML|HS"), out);
        // Bob's info command produces no player line for him.
        assertFalse(out.contains("[to Bob] Ivy"), out);
    }

    @Test
    void infoOffline()
    {
        // An unknown name and a missing argument give two different errors.
        String out = run("ww info Nobody", "ww info");
        assertTrue(out.contains("[Wraith] That player is not online."), out);
        assertTrue(out.contains("Wrong parameters! /ww info <player>"), out);
    }

    @Test
    void testclientPass()
    {
        // Alex answers with .unload during the test, which counts as a pass and is not echoed to
        // the output.
        String out = run("join Staff", "op Staff", "join Alex", "payload Alex minecraft:brand vanilla",
                "as Staff ww testclient Alex disablearistois", "wait 2", "chat Alex .unload", "wait 4");
        assertTrue(out.contains("[to Alex] [Click here]"), out);
        assertTrue(out.contains("[to Alex] Click the message above within 1 seconds."), out);
        assertTrue(out.contains("[to Staff] [Wraith] Alex passed the client test."), out);
        assertFalse(out.contains(".unload"), out);
        // 30 ticks is 1.5 seconds at 20 ticks a second, past the 1-second duration set in
        // beforeStart, so no kick or repeated prompt follows a pass.
        out = run("wait 30");
        assertFalse(out.contains("[kick Alex]") || out.contains("[Click here]"), out);
    }

    @Test
    void testclientFail() throws Exception
    {
        // Fay chats "hello" instead of answering, and 30 ticks outlast the 1-second limit, so she
        // fails; with after-fails 1, that first failure bans her.
        String out = run("join Staff", "op Staff", "join Fay", "payload Fay minecraft:brand vanilla",
                "as Staff ww testclient Fay", "chat Fay hello", "wait 30");
        // During the check Fay is sent a POSITION packet.
        assertTrue(out.contains("[packet to Fay] POSITION"), out);
        assertTrue(out.contains("[kick Fay] [Wraith] You failed the client check."), out);
        assertTrue(out.contains("[to Staff] [Wraith] The player failed the client check."), out);
        assertTrue(log().contains("Banned player Fay | Failed client check command"), log());
    }

    @Test
    void badlionPayload()
    {
        // {"MiniMap":{"disabled":true,"extra_data":{}}}: only the true mods of blocking profiles.
        String out = run("join Alex");
        // The JSON in the comment above is 45 characters long, which is the number printed after
        // the channel.
        assertTrue(out.contains("[payload to Alex] badlion:mods 45"), out);
    }

    @Test
    void brandAndChannelRules()
    {
        // Ann's brand hits the report-only prefix, Ben's channel hits the kicking WECUI rule, and
        // Cid's channel hits the report-only custom:thing rule.
        String out = run("join Ann", "join Ben", "join Cid",
                "payload Ann minecraft:brand lunarclient:1.8.9", "payload Ben minecraft:brand vanilla",
                "payload Cid minecraft:brand vanilla", "payload Ben minecraft:register worldedit:cui",
                "payload Cid minecraft:register custom:thing", "wait 65");
        // "lunarclient:^" matches by prefix, and false only reports.
        assertTrue(out.contains("Detected: Ann | Brands: [lunarclient:1.8.9] | Modifications: [Modified client]"), out);
        // WECUI is worldedit:cui through ViaVersion's channel mapping.
        assertTrue(out.contains("[kick Ben] Forbidden modifications: [Modified client]"), out);
        assertTrue(out.contains("Detected: Cid"), out);
        assertFalse(out.contains("[kick Ann]") || out.contains("[kick Cid]"), out);
    }

    @Test
    void forgeModList()
    {
        // FML|HS ModList: xray 1.0, forge 14, jei 1.0.
        String out = run("join Fred", "payload Fred minecraft:brand fml,forge",
                "payload Fred fml:hs hex:0203 04 78726179 03 312e30 05 666f726765 02 3134 03 6a6569 03 312e30", "wait 65");
        // xray is listed true in the forge profile, so it alone is the modification and gets Fred
        // kicked; forge itself does not appear in the ForgeMods line.
        assertTrue(out.contains("ForgeMods: xray, jei] | Modifications: [xray]"), out);
        assertTrue(out.contains("[kick Fred] Forbidden modifications: [xray]"), out);
    }

    @Test
    void fiveZigMods()
    {
        String out = run("join Zed", "payload Zed minecraft:brand vanilla", "wait 45");
        // The 5zig mods are set through a the5zigmod:5zig_set payload sent to the player.
        assertTrue(out.contains("[packet to Zed] CUSTOM_PAYLOAD minecraftKeys=[the5zigmod:5zig_set]"), out);
        // PotionEffects 1 | Armor 4; an unknown name sets no bit.
        assertEquals(5, ClientBlocker.instance.blockedClientMask[0]);
    }

    @Test
    void fabric()
    {
        String out = run("join Fab", "join Van", "payload Fab minecraft:brand fabric",
                "payload Van minecraft:brand vanilla", "wait 65");
        // The fabric brand is reported and not probed; a vanilla client gets the probes and stays.
        assertTrue(out.contains("Detected: Fab | Brands: [fabric] | Modifications: [Fabric]"), out);
        assertTrue(out.contains("[packet to Van] CUSTOM_PAYLOAD minecraftKeys=[fabric:registry/sync]"), out);
        assertFalse(out.contains("[packet to Fab] CUSTOM_PAYLOAD minecraftKeys=[fabric"), out);
        assertFalse(out.contains("[kick") || out.contains("Detected: Van"), out);
    }

    @Test
    void kickIfBrandNotReceived()
    {
        // Nob never sends a brand and is kicked after the one-tick limit; Bri sends vanilla and
        // stays.
        String out = run("join Nob", "join Bri", "payload Bri minecraft:brand vanilla", "wait 50");
        assertTrue(out.contains("[kick Nob] Forbidden modifications: [Unknown brand, probably custom client.]"), out);
        assertFalse(out.contains("[kick Bri]"), out);
    }

    @Test
    void banAfterJoinAttempts() throws Exception
    {
        // The first join with somebrand is kicked but does not ban, so the log has no BANNED line
        // yet.
        run("join Mallory", "payload Mallory minecraft:brand somebrand", "wait 65");
        assertFalse(log().contains("BANNED"), log());
        String out = run("join Mallory", "payload Mallory minecraft:brand somebrand", "wait 65");
        assertTrue(out.contains("[kick Mallory]"), out);
        // The logged ban line also records the ban command that was run.
        assertTrue(log().contains("BANNED player Mallory | Mods: [Modified client](command: ban Mallory Forbidden client )"), log());
    }
}
