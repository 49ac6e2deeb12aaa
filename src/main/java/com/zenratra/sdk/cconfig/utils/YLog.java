package com.zenratra.sdk.cconfig.utils;

import android.util.Log;

/**
 * The remote config module's logger.
 */
public class YLog {
    private static final String TAG = "cconfig";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
