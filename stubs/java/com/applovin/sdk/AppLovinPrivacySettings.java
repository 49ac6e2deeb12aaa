// Stand-in for the AppLovin MAX ad SDK: not the real library.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    /**
     * Only prints; the real SDK keeps the choice and passes it on.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        System.out.println("[AppLovin] setHasUserConsent " + hasUserConsent);
    }
}
