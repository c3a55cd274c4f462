package dev.lone.wraith;

import dev.lone.wraith.main.AnalysisSession;
import dev.lone.wraith.main.TaskRunner;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PlayerAnalysis
{
    public static AnalysisSession startAnalysis(Player player)
    {
        AnalysisSession session = AnalysisSession.create(player);
        session.setHeader("&aAnalyzing &e" + player.getName());
        session.addLine(1, "asd");
        return session;
    }

    /**
     * The line is written on the main thread through TaskRunner. value must not be null, because
     * toString runs inside that deferred task.
     */
    public static void sendLabeledLine(Player player, int line, String label, Object value)
    {
        TaskRunner.runSync(() -> getAnalysis(player).addLine(line, ChatColor.YELLOW + label + ": " + ChatColor.WHITE + value.toString()));
    }

    public static void sendLine(Player player, int line, String text)
    {
        TaskRunner.runSync(() -> getAnalysis(player).addLine(line, ChatColor.YELLOW + text));
    }

    /**
     * startAnalysis's return value is ignored, and the session is looked up again afterwards, so
     * an existing session is reused unchanged.
     */
    public static AnalysisSession getAnalysis(Player player)
    {
        if (!AnalysisSession.hasSession(player))
        {
            startAnalysis(player);
        }
        return AnalysisSession.getSession(player);
    }

    public static void stopAnalysis(Player player)
    {
        AnalysisSession.removeSession(player);
    }
}
