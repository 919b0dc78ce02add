/* Stand-in for the Bukkit API (stubs/), not the real one: only the members that the plug-in and the stand-in server call. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs each task once its delay in ticks has passed; the server calls tick() 20 times a second. */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        Task task = new Task(runnable, currentTick + Math.max(delay, 1));
        tasks.add(task);
        return task;
    }

    /** Advances one tick and runs the tasks that are due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(task -> task.runAt <= currentTick).toList();
        tasks.removeAll(due);
        for (Task task : due) {
            if (!task.cancelled) {
                task.runnable.run();
            }
        }
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long runAt;
        private boolean cancelled;

        private Task(Runnable runnable, long runAt) {
            this.runnable = runnable;
            this.runAt = runAt;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
