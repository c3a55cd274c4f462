package dev.lone.wraith.main;

import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;

/**
 * Hides a sender's progress bar once the learner is done with it, and forgets it, so the next progress starts a new
 * bar.
 */
class BarRemover implements Runnable
{
    final NeuralHack hack;
    final CommandSender sender;

    BarRemover(NeuralHack hack, CommandSender sender)
    {
        this.hack = hack;
        this.sender = sender;
    }

    @Override
    public void run()
    {
        BossBar bar = hack.bossBars.get(sender.getName());
        if (bar != null)
            bar.setVisible(false);
        hack.removeBar(sender);
    }
}
