// Stand-in for the Adjust attribution SDK (an ad service): not the real library. It prints what
// would reach Adjust; initSdk reports one tracked session and an organic attribution.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

public class Adjust {
    private static final Adjust DEFAULT = new Adjust();

    public static Adjust getDefaultInstance() {
        return DEFAULT;
    }

    static void print(String line) {
        System.out.println("[Adjust] " + line);
    }

    public void initSdk(final AdjustConfig config) {
        print("initSdk " + config.appToken + " " + config.environment);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.sessionSucceededListener != null) {
                    config.sessionSucceededListener.onSessionTrackingSucceeded(new AdjustSessionSuccess());
                }
                if (config.attributionListener != null) {
                    config.attributionListener.onAttributionChanged(new AdjustAttribution());
                }
            }
        });
    }

    public static void onResume() {
        print("onResume");
    }

    public static void onPause() {
        print("onPause");
    }
}
