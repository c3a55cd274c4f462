package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest
{
    @Test
    void startsWithBannerAndHelp()
    {
        assertTrue(server.output().contains("Version: 1.0"), server.output());
        assertFalse(server.output().contains("ERROR"), server.output());
        String out = run("ww");
        assertTrue(out.contains("/ww ping <player>"), out);
    }

    @Test
    void ping()
    {
        String out = run("join Alex", "op Alex", "as Alex ww ping Alex", "ww ping Nobody", "ww ping");
        assertTrue(out.contains("[to Alex] Ping: "), out);
        assertTrue(out.contains("That player is not online."), out);
        assertTrue(out.contains("Wrong parameters! /ww ping <player>"), out);
    }
}
