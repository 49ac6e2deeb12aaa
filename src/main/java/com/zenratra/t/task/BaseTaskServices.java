package com.zenratra.t.task;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** A scheduled pool of poolSize threads for the SDK's background work. */
public class BaseTaskServices {
    private final ScheduledExecutorService executor;

    protected BaseTaskServices(int poolSize) {
        // A ScheduledThreadPoolExecutor keeps at most poolSize threads; extra tasks wait in its
        // queue.
        executor = new ScheduledThreadPoolExecutor(poolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads are named after the subclass, e.g. SingelTaskService. As daemons they
                // never keep the process alive.
                Thread thread = new Thread(r, BaseTaskServices.this.getClass().getSimpleName());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Runs the task on the pool as soon as a thread is free. */
    public void submitTask(Runnable task) {
        // A task that throws ends only that run; its exception is held in the task's future and
        // not logged.
        executor.execute(task);
    }

    /** Runs the task on the pool after the delay. */
    public void scheduleTask(Runnable task, long delay, TimeUnit unit) {
        executor.schedule(task, delay, unit);
    }
}
