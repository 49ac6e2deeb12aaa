// Stand-in for the AppLovin MAX ad SDK: not the real library. A load reports loaded; a show
// reports displayed, the revenue, rewarded, then hidden. Revenue is 0 unless a test sets it.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    /** The revenue each shown ad pays; only a test sets it. */
    public static double testRevenue = 0;

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Each call builds a new ad in this stub, so listeners and the loaded flag are never shared
     * between callers, unlike the real SDK, which keeps one rewarded ad per ad unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        System.out.println("[AppLovin] loadAd " + adUnitId);
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(new MaxAd(adUnitId, MaxAdFormat.REWARDED, 0));
                }
            }
        });
    }

    public boolean isReady() {
        return loaded;
    }

    public void showAd() {
        System.out.println("[AppLovin] showAd " + adUnitId);
        final boolean ready = loaded;
        final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.REWARDED, testRevenue);
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    if (listener != null) {
                        listener.onAdDisplayFailed(ad, new MaxError("ad not ready"));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                if (listener != null) {
                    listener.onUserRewarded(ad, new MaxReward());
                    listener.onAdHidden(ad);
                }
            }
        });
    }
}
