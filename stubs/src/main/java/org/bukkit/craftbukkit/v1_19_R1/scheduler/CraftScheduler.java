// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.scheduler.CraftScheduler: tasks are due by server tick;
// each tick the main thread runs the due sync tasks and hands the due async ones to worker threads.
package org.bukkit.craftbukkit.v1_19_R1.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger(1);
    private final ConcurrentLinkedQueue<CraftTask> pending = new ConcurrentLinkedQueue<>();
    private final PriorityQueue<CraftTask> queue = new PriorityQueue<>(Comparator.comparingLong((CraftTask t) -> t.nextRun).thenComparingInt(CraftTask::getTaskId));
    private final Map<Integer, CraftTask> tasks = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> running = new ConcurrentHashMap<>();
    private final AtomicInteger workerNumber = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread - " + workerNumber.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
    }

    private CraftTask schedule(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        if (plugin == null)
            throw new IllegalArgumentException("Plugin cannot be null");
        if (task == null)
            throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled())
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        if (delay < 0)
            delay = 0;
        if (period == 0)
            period = 1;
        else if (period < -1)
            period = -1;
        CraftTask t = new CraftTask(this, plugin, task, ids.getAndIncrement(), sync, currentTick + delay, period);
        tasks.put(t.getTaskId(), t);
        pending.add(t);
        return t;
    }

    /** Called by the main thread once per tick. */
    public void mainThreadHeartbeat(long currentTick) {
        this.currentTick = currentTick;
        for (CraftTask t; (t = pending.poll()) != null; )
            queue.add(t);
        List<CraftTask> due = new ArrayList<>();
        while (!queue.isEmpty() && queue.peek().nextRun <= currentTick)
            due.add(queue.poll());
        for (CraftTask task : due) {
            if (task.isCancelled()) {
                tasks.remove(task.getTaskId());
                continue;
            }
            if (task.isSync())
                runGuarded(task);
            else
                executor.execute(() -> runGuarded(task));
            if (task.period > 0 && !task.isCancelled()) {
                task.nextRun = currentTick + task.period;
                queue.add(task);
            } else if (task.isSync()) {
                tasks.remove(task.getTaskId());
            }
        }
    }

    private void runGuarded(CraftTask task) {
        running.merge(task.getTaskId(), true, (a, b) -> true);
        try {
            if (!task.isCancelled() || !task.isSync())
                task.run();
        } catch (Throwable t) {
            logger.log(Level.WARNING, String.format("Task #%s for %s generated an exception", task.getTaskId(), task.getOwner().getDescription().getFullName()), t);
        } finally {
            running.remove(task.getTaskId());
            if (!task.isSync() && task.period <= 0)
                tasks.remove(task.getTaskId());
        }
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1).getTaskId();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return scheduleSyncDelayedTask(plugin, task, 0);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period).getTaskId();
    }

    @Override
    public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1).getTaskId();
    }

    @Override
    public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task) {
        return scheduleAsyncDelayedTask(plugin, task, 0);
    }

    @Override
    public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period).getTaskId();
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        schedule(plugin, future, true, 0, -1);
        return future;
    }

    @Override
    public void cancelTask(int taskId) {
        CraftTask task = tasks.remove(taskId);
        if (task != null)
            task.markCancelled();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (CraftTask task : new ArrayList<>(tasks.values()))
            if (task.getOwner().equals(plugin))
                cancelTask(task.getTaskId());
    }

    /** Cancels everything and stops the worker threads (waiting a little for running async tasks). */
    public void shutdown() {
        for (Integer id : new ArrayList<>(tasks.keySet()))
            cancelTask(id);
        executor.shutdown();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        executor.shutdownNow();
    }

    @Override
    public boolean isCurrentlyRunning(int taskId) {
        return running.containsKey(taskId);
    }

    @Override
    public boolean isQueued(int taskId) {
        CraftTask task = tasks.get(taskId);
        return task != null && !task.isCancelled();
    }

    @Override
    public List<BukkitTask> getPendingTasks() {
        List<BukkitTask> list = new ArrayList<>();
        for (CraftTask task : tasks.values())
            if (!task.isCancelled())
                list.add(task);
        return list;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return runTaskLaterAsynchronously(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }
}
