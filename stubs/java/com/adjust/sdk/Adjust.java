// Stand-in for the Adjust attribution SDK (an ad service): not the real library. It prints what
// would reach Adjust; initSdk reports one tracked session and an organic attribution.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final Adjust DEFAULT = new Adjust();

    /** Every line that would have reached Adjust, in order. */
    public static final List<String> tracked = new ArrayList<>();

    public static Adjust getDefaultInstance() {
        return DEFAULT;
    }

    static void print(String line) {
        synchronized (tracked) {
            tracked.add(line);
        }
        System.out.println("[Adjust] " + line);
    }

    /**
     * This stub reports session success and an organic attribution on the next main-thread turn
     * without any server, and never calls the session-failed listener.
     */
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

    /**
     * Only printed in this stub; the real SDK uses these to track sessions.
     */
    public static void onResume() {
        print("onResume");
    }

    public static void onPause() {
        print("onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        print("trackEvent " + event.eventToken + " " + event.callbackParameters);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        print("trackAdRevenue " + adRevenue.source + " " + adRevenue.revenue + " " + adRevenue.currency
                + " network=" + adRevenue.network + " unit=" + adRevenue.unit + " placement=" + adRevenue.placement);
    }

    public static void trackPlayStoreSubscription(AdjustPlayStoreSubscription subscription) {
        print("trackPlayStoreSubscription " + subscription.sku + " " + subscription.price + " " + subscription.currency
                + " order=" + subscription.orderId + " time=" + subscription.purchaseTime);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        print("trackThirdPartySharing enabled=" + sharing.isEnabled + " " + sharing.granularOptions);
    }
}
