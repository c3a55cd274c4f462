package dev.lone.wraith.main;

import org.bukkit.boss.BossBar;
import org.bukkit.scheduler.BukkitRunnable;

    /**
     * Repeating task, every 20 ticks, that moves the watcher's bar by the ticks passed, shown as
     * progress / total. With no bar it cancels itself at once.
     */
    class ProgressTask extends BukkitRunnable
    {
        double progress = 0;
        final BossBar bar;
        final long total;

        final MovementLearner owner;

        ProgressTask(MovementLearner owner, BossBar bar, long total)
        {
            this.owner = owner;
            this.bar = bar;
            this.total = total;
        }

        @Override
        public void run()
        {
            if (bar == null) {
                cancel();
                return;
            }

            bar.setProgress(progress / total);
            progress += 20;
        }
    }
