// Stand-in for the game SDK's agent (com.yifants.sdk): not the real library. Its ads are a plain ad
// server: a load reports loaded, a show reports shown, then rewarded (video only), then closed, and
// the next ad loads; has* is true once loaded. showExit is a plain dialog whose buttons call
// onExit/onNo; getTime answers the current time in ms; getGeo is the default locale's country.
package com.yifants.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.yifants.ads.model.AdBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SDKAgent {
    private static final List<String> AD_TYPES = Arrays.asList("banner", "interstitial", "video", "native", "icon");
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static AdListener adListener;
    private static Activity activity;
    private static boolean autoShowPolicy = true;
    private static int delayLoadAdsSeconds;
    private static boolean sendAdRevenue;
    private static boolean debug;

    private static void print(String line) {
        System.out.println("[SDKAgent] " + line);
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void autoShowPolicy(boolean autoShow) {
        autoShowPolicy = autoShow;
    }

    public static void setDelayLoadAdsTime(int seconds) {
        delayLoadAdsSeconds = seconds;
    }

    public static void setSendAdRevenceSwitch(boolean send) {
        sendAdRevenue = send;
        print("setSendAdRevenceSwitch " + send);
    }

    public static void onCreate(Activity act, final InitCallback callback) {
        activity = act;
        print("onCreate" + (debug ? " debug" : ""));
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                if (autoShowPolicy && isEu() == 1) {
                    showPolicy();
                }
                callback.onEnd();
            }
        });
    }

    public static void onResume(Activity act) {
        print("onResume");
    }

    public static void onPause(Activity act) {
        print("onPause");
    }

    public static void onDestroy(Activity act) {
        print("onDestroy");
    }

    public static String getGeo() {
        return Locale.getDefault().getCountry();
    }

    public static int isEu() {
        return EU_COUNTRIES.contains(getGeo()) ? 1 : 0;
    }

    public static void showPolicy() {
        print("showPolicy");
        new AlertDialog.Builder(activity)
                .setTitle("Privacy Policy")
                .setMessage("This game collects data to show ads and to improve the game.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showExit(Activity act, final ExitListener listener) {
        print("showExit");
        new AlertDialog.Builder(act)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .show();
    }

    public static void exit(Activity act) {
        print("exit");
        act.finish();
    }

    public static void getTime(final YFTimeCallBack callBack) {
        print("getTime");
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(String.valueOf(System.currentTimeMillis()));
            }
        });
    }

    // ---- ads ----

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Loads one ad of each type, after the delay set by setDelayLoadAdsTime. */
    public static void onLoadAds(Activity act) {
        print("onLoadAds in " + delayLoadAdsSeconds + " s");
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (String type : AD_TYPES) {
                    load(type);
                }
            }
        }, delayLoadAdsSeconds * 1000L);
    }

    private static AdBase ad(String type, String page) {
        AdBase ad = new AdBase();
        ad.type = type;
        ad.page = page;
        ad.name = "stub";
        ad.adId = "stub_" + type;
        return ad;
    }

    private static void load(String type) {
        print("loadAd " + type);
        AdBase ad = ad(type, null);
        if (adListener != null) {
            adListener.onAdStartLoad(ad);
        }
        loaded.add(type);
        if (adListener != null) {
            adListener.onAdLoadSucceeded(ad);
        }
    }

    /** Shows a loaded ad; a full-screen one is then rewarded (video), closed and replaced. */
    private static void show(final String type, final String page) {
        print("showAd " + type + " " + page);
        main.post(new Runnable() {
            @Override
            public void run() {
                AdBase ad = ad(type, page);
                if (!loaded.contains(type)) {
                    if (adListener != null) {
                        adListener.onAdNoFound(ad);
                    }
                    return;
                }
                if (adListener != null) {
                    adListener.onAdShow(ad);
                }
                if (type.equals("video") || type.equals("interstitial")) {
                    loaded.remove(type);
                    if (adListener != null) {
                        if (type.equals("video")) {
                            adListener.onRewarded(ad);
                        }
                        adListener.onAdClosed(ad);
                    }
                    load(type);
                }
            }
        });
    }

    public static boolean hasVideo(String page) {
        return loaded.contains("video");
    }

    public static void showVideo(String page) {
        show("video", page);
    }

    public static boolean hasInterstitial(String page) {
        return loaded.contains("interstitial");
    }

    public static void showInterstitial(String page, int maxShowTime) {
        show("interstitial", page);
    }

    public static void hideInterstitial(Activity act) {
        print("hideInterstitial");
    }

    public static void showBanner(Activity act) {
        show("banner", null);
    }

    public static void hideBanner(Activity act) {
        print("hideBanner");
    }

    public static boolean hasNative(String page) {
        return loaded.contains("native");
    }

    public static void showNative(Activity act, int x, int y, int width, int height, String page) {
        show("native", page);
    }

    public static void hideNative(Activity act) {
        print("hideNative");
    }

    public static boolean hasIcon() {
        return loaded.contains("icon");
    }

    public static void showIcon(Activity act, int x, int y, int width, int height, String page) {
        show("icon", page);
    }

    public static void hideIcon(Activity act) {
        print("hideIcon");
    }
}
