/*
 * Turns on a whitelist of spawn and home^, a blacklist of ww^ and the tab fix for menu, then types
 * tab requests at the console and reads the TAB_COMPLETE packets sent back. The transaction id in
 * integers rises with each tab line, so /w gets 1 and, in the second test, /spawn x gets 5, tying
 * each answer to its request.
 */
package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TabCommandFilterTest extends ServerTest
{
    @Override
    protected void beforeStart() throws Exception
    {
        setDefault("config.yml", "hide-plugins.settings.whitelist.enabled", true);
        setDefault("config.yml", "hide-plugins.settings.whitelist.commands", List.of("spawn", "home^"));
        setDefault("config.yml", "hide-plugins.settings.blacklist.enabled", true);
        setDefault("config.yml", "hide-plugins.settings.blacklist.commands", List.of("ww^"));
        setDefault("config.yml", "hide-plugins.settings.chestcommands.fix-tab-commands.enabled", true);
        setDefault("config.yml", "hide-plugins.settings.chestcommands.fix-tab-commands.commands", List.of("menu"));
    }

    @Test
    void hiddenCommandsAndPluginNamesAreNotSuggested()
    {
        String out = run("join Alex", "tab Alex /w");
        // With the whitelist on, /w gets an empty list, so neither the plugin's command nor its
        // wraith: namespaced form is suggested.
        assertTrue(out.contains("[packet to Alex] TAB_COMPLETE integers=[1] stringArrays=[[]]"), out);
        assertFalse(out.contains("/ww") || out.contains("wraith:"), out);
    }

    @Test
    void whitelistExactMatchBlacklistAndFixTab()
    {
        String out = run("join Alex", "tab Alex /", "tab Alex /ho", "tab Alex /home", "tab Alex /ww p", "tab Alex /spawn x", "as Alex menu");
        // The bare slash lists the whitelisted spawn and the fix-tab menu, but not home.
        assertTrue(out.contains("integers=[1] stringArrays=[[/spawn, /menu]]"), out);
        assertTrue(out.contains("integers=[2] stringArrays=[[]]"), out);
        // home^ needs the exact name: /ho gets an empty answer while /home gets /home.
        assertTrue(out.contains("integers=[3] stringArrays=[[/home]]"), out);
        // a blacklisted command gets no answer at all; other commands are answered by the server
        assertFalse(out.contains("integers=[4]"), out);
        assertTrue(out.contains("integers=[5]"), out);
        assertFalse(out.contains("Unknown command"), out);
    }
}
