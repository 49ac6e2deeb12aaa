// Stand-in for the Adjust attribution SDK (an ad service): not the real library.
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onSessionTrackingFailed(AdjustSessionFailure sessionFailure);
}
