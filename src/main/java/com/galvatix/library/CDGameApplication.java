/*
 * Sets up the plugin base, the Adjust attribution SDK and an analytics data agent when the process
 * starts. Adjust runs in sandbox mode for debuggable builds and in production mode otherwise. The
 * attribution callback forwards attribution fields as user properties. The session callbacks log
 * an event and set a one-time flag in the "AdjustStatus" preferences. A lifecycle callback
 * forwards each activity's resume and pause to Adjust.
 */
package com.galvatix.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.zenratra.core.plugin.BaseApplication;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class CDGameApplication extends Application {
    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/galvatix/library/CDGameApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // Runs after super.onCreate, so the Application base setup is finished before the plugin
        // base uses this context.
        BaseApplication.init(this);


        String environment = isDebug() ? "sandbox" : "production";
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN",environment);

        // Any attribution field may be null. All fields are sent together as one property map to
        // trackUserSetOnce.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                HashMap<String,Object> properties = new HashMap<String, Object>();
                properties.put("trackertoken", attribution.trackerToken);
                properties.put("trackername", attribution.trackerName);
                properties.put("network", attribution.network);
                properties.put("campaign", attribution.campaign);
                properties.put("adgroup", attribution.adgroup);
                properties.put("creative", attribution.creative);
                properties.put("fbinstallreferrer",attribution.fbInstallReferrer);
                YFDataAgent.trackUserSetOnce(properties);
            }
        });

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                Map<String, Object> dic = new HashMap();
                // Release builds send an empty property map, so only debuggable builds mark their
                // events with "isdebug".
                if (isDebug()) {
                    dic.put("isdebug", true);
                }
                YFDataAgent.trackEvents("trackinsucceeded",dic);
                SharedPreferences preferences = getSharedPreferences("AdjustStatus",Context.MODE_PRIVATE);
                // The flag is only ever raised to 1 here and never reset. The check skips
                // rewriting it once it is set, and apply saves it asynchronously.
                if ( preferences.getInt("AdjustSessionSuccess",0) != 1) {
                    preferences.edit().putInt("AdjustSessionSuccess", 1).apply();
                }
            }
        });

        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
                Map<String, Object> dic = new HashMap();
                if (isDebug()) {
                    dic.put("isdebug", true);
                }
                YFDataAgent.trackEvents("trackingfailed",dic);
                SharedPreferences preferences = getSharedPreferences("AdjustStatus",Context.MODE_PRIVATE);
                // Failure uses its own key, so a device can have both the success and failure
                // flags set after different sessions.
                if ( preferences.getInt("AdjustSessionFailure",0) != 1) {
                    preferences.edit().putInt("AdjustSessionFailure", 1).apply();
                }
            }
        });
        // The listeners are attached to the config before it is handed to initSdk.
        Adjust.getDefaultInstance().initSdk(config);
        // Adjust has no activity hooks of its own here, so each activity's resume and pause must
        // be forwarded to it.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        // The init callbacks are empty, so a failed data-agent start is ignored silently.
        YFDataAgent.setLogSwitch(false);
        YFDataAgent.init(this,new AcquInitCallBack(){
            @Override
            public void onInitSuccess() {

            }
            @Override
            public void onInitFailed(String msg) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the manifest, which is set for debug builds, so the Adjust
     * environment and the "isdebug" marker follow the build type.
     */
    public boolean isDebug() {
        return (getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Only resume and pause are forwarded; the other lifecycle events are left empty on purpose.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
