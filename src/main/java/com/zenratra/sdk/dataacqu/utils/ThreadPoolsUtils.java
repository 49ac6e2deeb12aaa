/*
 * Runs data-collection work on one shared daemon thread: the lazily built singleton owns a
 * single-thread executor, so runnables passed to execute never overlap.
 */
package com.zenratra.sdk.dataacqu.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** One background thread for the collection's work, run in the order it is given. */
public class ThreadPoolsUtils {

    private static ThreadPoolsUtils instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "dataacqu-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Synchronized so two first callers cannot each build an instance with its own worker thread.
     */
    public static synchronized ThreadPoolsUtils getInstance() {
        if (instance == null) {
            instance = new ThreadPoolsUtils();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
