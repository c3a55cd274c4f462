package dev.lone.wraith.main;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * A player's debug overlay while their movement is analysed: a header and numbered lines, each shown to that player
 * as a boss bar, in the order the lines first appear. Text may use &amp; colour codes.
 */
public class AnalysisSession
{
    private static final Map<UUID, AnalysisSession> sessions = new ConcurrentHashMap<>();

    private final Player player;
    private final BossBar header;
    private final Map<Integer, BossBar> lines = new TreeMap<>();

    private AnalysisSession(Player player)
    {
        this.player = player;
        this.header = showBar();
    }

    /**
     * Replaces any session the player already has.
     */
    public static AnalysisSession create(Player player)
    {
        removeSession(player);
        AnalysisSession session = new AnalysisSession(player);
        sessions.put(player.getUniqueId(), session);
        return session;
    }

    public static boolean hasSession(Player player)
    {
        return sessions.containsKey(player.getUniqueId());
    }

    public static AnalysisSession getSession(Player player)
    {
        return sessions.get(player.getUniqueId());
    }

    public static void removeSession(Player player)
    {
        AnalysisSession session = sessions.remove(player.getUniqueId());
        if (session == null)
            return;
        session.header.setVisible(false);
        synchronized (session.lines)
        {
            session.lines.values().forEach(bar -> bar.setVisible(false));
        }
    }

    public void setHeader(String text)
    {
        header.setTitle(CommonUtils.colorize(text));
    }

    public void addLine(int line, String text)
    {
        synchronized (lines)
        {
            lines.computeIfAbsent(line, l -> showBar()).setTitle(CommonUtils.colorize(text));
        }
    }

    private BossBar showBar()
    {
        BossBar bar = Bukkit.createBossBar("", BarColor.BLUE, BarStyle.SOLID);
        bar.addPlayer(player);
        bar.setVisible(true);
        return bar;
    }
}
