// Stand-in for the Adjust attribution SDK (an ad service): not the real library.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final Context context;
    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionListener;
    OnSessionTrackingSucceededListener sessionSucceededListener;
    OnSessionTrackingFailedListener sessionFailedListener;

    /**
     * The real AdjustConfig checks the app token and environment; this stub keeps any values
     * unchecked.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        sessionSucceededListener = listener;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
        sessionFailedListener = listener;
    }
}
