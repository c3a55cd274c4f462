package dev.lone.wraith;

import dev.lone.wraith.main.AsyncRunner;
import dev.lone.wraith.main.AnalysisSession;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PlayerAnalysis {
    public static AnalysisSession createSession(final Player target) {
        AnalysisSession session = AnalysisSession.create(target);
        session.setTitle("&aAnalyzing &e" + target.getName());
        session.setLine(1, "asd");
        return session;
    }

    public static void sendInfo(final Player target, int row, String title, Object message) {
        AsyncRunner.run(() -> {
            getSession(target).setLine(row, ChatColor.YELLOW + title + ": " + ChatColor.WHITE + message.toString());
        });
    }

    public static void sendLine(final Player target, int row, String title) {
        AsyncRunner.run(() -> {
            getSession(target).setLine(row, ChatColor.YELLOW + title);

        });
    }

    public static AnalysisSession getSession(Player target) {
        if (!AnalysisSession.hasSession(target)) {
            createSession(target);
        }
        return AnalysisSession.get(target);
    }

    public static void removeSession(Player player) {
        AnalysisSession.remove(player);
    }
}
