/*
 * Static shortcuts that schedule Runnables on the Bukkit scheduler under Main.instance, with
 * delays and periods given in server ticks. The async variants run off the main server thread.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class TaskRunner {
    public static BukkitTask runAsyncTimer(Runnable runnable, long delay, long period) {
        return Bukkit.getScheduler().runTaskTimerAsynchronously(Main.instance, runnable, delay, period);
    }

    public static BukkitTask runAsync(Runnable runnable) {
        return Bukkit.getScheduler().runTaskAsynchronously(Main.instance, runnable);
    }

    public static BukkitTask runAsyncLater(Runnable runnable, long delay) {
        return Bukkit.getScheduler().runTaskLaterAsynchronously(Main.instance, runnable, delay);
    }

    public static BukkitTask runSync(Runnable runnable) {
        return Bukkit.getScheduler().runTask(Main.instance, runnable);
    }

    public static BukkitTask runSyncLater(Runnable runnable, long delay) {
        return Bukkit.getScheduler().runTaskLater(Main.instance, runnable, delay);
    }

    /**
     * Starts a plain thread outside the scheduler; no task is returned, so the scheduler cannot
     * cancel it.
     */
    public static void runNewThread(Runnable runnable) {
        (new Thread(runnable)).start();
    }
}
