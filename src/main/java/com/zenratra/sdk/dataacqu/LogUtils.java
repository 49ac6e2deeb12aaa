package com.zenratra.sdk.dataacqu;

import android.util.Log;

/** The analytics collection's logger: prints only while the log switch is on. */
public class LogUtils {

    private static final String TAG = "DataAcqu";

    private static volatile boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
