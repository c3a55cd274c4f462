// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.scheduler.CraftTask: one scheduled task (sync or async),
// its next run tick and period (a period <= 0 runs once).
package org.bukkit.craftbukkit.v1_19_R1.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class CraftTask implements BukkitTask {
    private final CraftScheduler scheduler;
    private final Plugin plugin;
    private final Runnable task;
    private final int id;
    private final boolean sync;
    final long period;
    volatile long nextRun;
    private volatile boolean cancelled;

    CraftTask(CraftScheduler scheduler, Plugin plugin, Runnable task, int id, boolean sync, long nextRun, long period) {
        this.scheduler = scheduler;
        this.plugin = plugin;
        this.task = task;
        this.id = id;
        this.sync = sync;
        this.nextRun = nextRun;
        this.period = period;
    }

    void run() {
        task.run();
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public Plugin getOwner() {
        return plugin;
    }

    @Override
    public boolean isSync() {
        return sync;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    void markCancelled() {
        cancelled = true;
    }

    @Override
    public void cancel() {
        scheduler.cancelTask(id);
    }
}
