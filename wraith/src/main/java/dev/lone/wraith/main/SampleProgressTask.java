package dev.lone.wraith.main;

import org.bukkit.boss.BossBar;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Advances the watch progress bar once per run; SamplingHackCheck schedules it every 20 ticks.
 */
class SampleProgressTask extends BukkitRunnable {
    final SamplingHackCheck owner;
    final BossBar bar;
    final long totalTicks;

    double progress = 0;

    SampleProgressTask(SamplingHackCheck owner, BossBar bar, long totalTicks) {
        this.owner = owner;
        this.bar = bar;
        this.totalTicks = totalTicks;
    }

    @Override
    public void run() {
        if (bar == null) {
            cancel();
            return;
        }
        // The ticks passed, 20 a run, are divided by the total tick count passed in.
        bar.setProgress(progress / (double) totalTicks);
        progress += 20;
    }
}
