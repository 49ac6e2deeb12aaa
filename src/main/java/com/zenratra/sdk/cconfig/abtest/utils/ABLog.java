/*
 * Sends A/B module messages to the Android log under one fixed tag; a null message prints as
 * "null".
 */
package com.zenratra.sdk.cconfig.abtest.utils;

import android.util.Log;

/**
 * The A/B test module's logger.
 */
public class ABLog {
    private static final String TAG = "abtest";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
