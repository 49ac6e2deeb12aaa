package com.zenratra.sdk.cconfig.abtest.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The A/B module's background thread.
 */
public class TaskRunner {
    private static Handler backHandler;

    /**
     * A Handler on one background thread, started on first use.
     */
    public static synchronized Handler getBackHandler() {
        if (backHandler == null) {
            HandlerThread thread = new HandlerThread("abtest-back");
            thread.start();
            backHandler = new Handler(thread.getLooper());
        }
        return backHandler;
    }
}
