// Stand-in for the AppLovin MAX ad SDK: not the real library.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState {
        UNKNOWN,
        APPLIES,
        DOES_NOT_APPLY
    }

    /**
     * Always UNKNOWN here; the real SDK reports whether the consent dialog applies.
     */
    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }
}
