// Stand-in for Paper's scheduler (see README.md): ticks on the server thread, other work on a pool.
package dev.tordatro.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    /** Tasks for the server thread; they and the fields below are guarded by this. */
    private final List<Task> tasks = new ArrayList<>();
    private final List<Task> asyncTasks = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable work;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        private Task(Plugin plugin, Runnable work, long delay, long period) {
            if (!plugin.isEnabled()) {
                throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
            }
            this.plugin = plugin;
            this.work = work;
            this.period = period;
            // A delay of 0 or 1 both mean the next tick, as on Paper.
            this.due = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        private void run() {
            try {
                work.run();
            } catch (RuntimeException exception) {
                server.print("[WARNING] A task of " + plugin.getPluginMeta().getName() + " threw " + exception);
            }
        }
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable work, long delay, long period) {
        Task task = new Task(plugin, work, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period of 0 or less repeats every tick here. Paper repeats every tick only for 0 and
        // runs a negative period just once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable work) {
        Task task = new Task(plugin, work, 0, 0);
        asyncTasks.add(task);
        // Paper never waits for async work, but here tick blocks until this finishes, so its
        // result is in place after one tick.
        async(() -> {
            if (!task.cancelled) {
                task.run();
            }
        });
        return task;
    }

    /** Runs work on another thread; tick waits for it before the next tick. */
    synchronized void async(Runnable work) {
        running.add(pool.submit(work));
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
        asyncTasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
        tasks.removeIf(task -> task.cancelled);
        asyncTasks.removeIf(task -> task.cancelled);
    }

    /** How many tasks wait for the server thread: each timer counts until it is cancelled. */
    public synchronized int pendingTasks() {
        return (int) tasks.stream().filter(task -> !task.cancelled).count();
    }

    /** One tick: runs every task that is due, in the order of its due tick. */
    void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(task -> task.due <= currentTick)
                    .sorted(Comparator.comparingLong(task -> task.due)).toList();
        }
        for (Task task : due) {
            if (!task.cancelled) {
                task.run();
            }
        }
        synchronized (this) {
            for (Task task : due) {
                if (task.period > 0 && !task.cancelled) {
                    task.due = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    /** Waits until the work running on other threads has finished. */
    void awaitAsync() {
        while (true) {
            Future<?> next;
            synchronized (this) {
                if (running.isEmpty()) {
                    asyncTasks.clear();
                    return;
                }
                next = running.remove(0);
            }
            try {
                next.get();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException exception) {
                server.print("[WARNING] Work on another thread failed: " + exception.getCause());
            }
        }
    }

    void shutdown() {
        pool.shutdownNow();
    }
}
