// Stand-in for the game SDK's ad listener (com.yifants.sdk): not the real library.
package com.yifants.sdk;

import com.yifants.ads.model.AdBase;

public abstract class AdListener {
    public void onAdStartLoad(AdBase adBase) {
    }

    public void onAdLoadSucceeded(AdBase adBase) {
    }

    public void onAdNoFound(AdBase adBase) {
    }

    public void onAdInit(AdBase adBase, String message) {
    }

    public void onAdError(AdBase adBase, String message, Exception e) {
    }

    public void onAdShow(AdBase adBase) {
    }

    public void onAdView(AdBase adBase) {
    }

    public void onAdViewEnd(AdBase adBase) {
    }

    public void onAdClicked(AdBase adBase) {
    }

    public void onRewarded(AdBase adBase) {
    }

    public void onAdClosed(AdBase adBase) {
    }
}
