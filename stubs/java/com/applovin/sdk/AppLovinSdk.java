// Stand-in for the AppLovin MAX ad SDK: not the real library. Initializing reports success
// through the listener.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, final SdkInitializationListener listener) {
        System.out.println("[AppLovin] initialize " + config.sdkKey + " " + config.mediationProvider);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }
}
