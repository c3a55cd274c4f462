package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dev.lone.wraith.NMS.BotNPC;
import org.bukkit.craftbukkit.v1_19_R1.scheduler.CraftTask;
import org.bukkit.scheduler.BukkitTask;
import org.junit.jupiter.api.Test;

/**
 * The hacks.<hack>.handlers.by-violations rules. With one learned category, hack.aura, every killaura sample is that
 * cheat with likelihood 1: 10 bad points against 50 good ones, so the hack percentage grows by 20 a sample.
 */
class ViolationRulesTest extends ServerTest
{
    private static final String RULES = "hacks.killaura.handlers.by-violations.";

    @Override
    protected void beforeStart() throws Exception
    {
        File data = dataFile("hacks/killaura/hack.aura.yml");
        data.getParentFile().mkdirs();
        Files.writeString(data.toPath(), "data:\n- [1.0, 0.0, 1.0, 0.0, 90.0, 0.0, 90.0, 0.0, 1.0]\nis_hack: true\n");
        setDefault("detections-config.yml", RULES + "warn.action-name", "Warned");
        setDefault("detections-config.yml", RULES + "warn.percentage", "30%");
        setDefault("detections-config.yml", RULES + "warn.commands", List.of("ww ping {player}"));
        setDefault("detections-config.yml", RULES + "back.action-name", "Sent back");
        setDefault("detections-config.yml", RULES + "back.percentage", "50%");
        setDefault("detections-config.yml", RULES + "back.tp-back", true);
        setDefault("detections-config.yml", RULES + "bot-test.percentage", "70%");
        setDefault("detections-config.yml", RULES + "bot-test.spawn-killaura-bot.attack-times", 3);
        setDefault("detections-config.yml", RULES + "bot-test.spawn-killaura-bot.failed-command", "ww data killaura {player}");
    }

    private String all = "";

    /** Bob turns his head on the ground until the text is printed; returns what was printed meanwhile. */
    private String until(String text)
    {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 400 && !out.toString().contains(text); i++)
            out.append(run("move Bob 0.5 64 0.5 " + (i * 7 % 360) + " 0 ground")).append('\n');
        all += out;
        assertTrue(out.toString().contains(text), "no '" + text + "' in:\n" + all);
        return out.toString();
    }

    /** The server's pending tasks that a bot scheduled. */
    private long botTimers() throws Exception
    {
        Field task = CraftTask.class.getDeclaredField("task");
        task.setAccessible(true);
        long count = 0;
        for (BukkitTask pending : server.getScheduler().getPendingTasks())
            if (task.get(pending).getClass().getEnclosingClass() == BotNPC.class)
                count++;
        return count;
    }

    @Test
    void rulesApplyFromTheirPercentage() throws Exception
    {
        run("join Alex", "op Alex", "join Bob", "wait 105");
        // 20%: no rule applies, so the plain alert goes to the console and the op.
        String out = until("Bob hack.aura 10/50 (20%)");
        assertTrue(out.contains("[to Alex] [Wraith] Bob hack.aura 10/50 (20%) ping 0"), out);
        assertFalse(out.contains("Ping: "), out);
        // 40%: the warn rule runs its command and alerts with its action name instead.
        out = until("Ping: ");
        assertTrue(out.contains("[Wraith] Warned Bob hack.aura 20/50 (40%)"), out);
        assertFalse(out.contains("[packet to Bob] POSITION"), out);
        // 60%: warn and back; back teleports Bob to the ground.
        out = until("Warned Bob hack.aura 30/50 (60%)");
        assertTrue(out.contains("[packet to Bob] POSITION"), out);
        // 80%: the bot is shown to Bob alone, circles him, and, hit three times, runs its failed command.
        out = until("[packet to Bob] NAMED_ENTITY_SPAWN");
        assertFalse(out.contains("[packet to Alex] NAMED_ENTITY_SPAWN"), out);
        Matcher id = Pattern.compile("NAMED_ENTITY_SPAWN integers=\\[(\\d+)").matcher(out);
        assertTrue(id.find(), out);
        out = run("attack Bob " + id.group(1), "attack Bob " + id.group(1), "attack Bob " + id.group(1));
        assertTrue(out.contains("[packet to Bob] ANIMATION"), out);
        assertTrue(botTimers() > 0);
        out = until("[packet to Bob] ENTITY_DESTROY");
        assertTrue(out.contains("[packet to Bob] ENTITY_TELEPORT"), out);
        out += run("wait 2");
        assertTrue(out.contains("VL: ") && out.contains("[Wraith] Bob hack.aura "), out);
        // Over 100% the bad points start again from 0.
        until("Bob hack.aura 60/50 (120%)");
        until("Bob hack.aura 10/50 (20%)");
        // The bots' timers end with their runs.
        run("wait 70");
        assertEquals(0, botTimers());
    }
}
