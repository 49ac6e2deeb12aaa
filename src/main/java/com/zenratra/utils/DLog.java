package com.zenratra.utils;

import android.util.Log;

public class DLog {
    private static final String TAG = "DLog";

    /** True when debug logging is on for the tag (log.tag.DLog). */
    public static boolean isDebug() {
        // Off unless log.tag.DLog is set to DEBUG or lower; d and e log whatever this returns.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
