// Stand-in for Google's User Messaging Platform (UMP consent SDK): not the real library. A loaded
// consent form: showing it stands for the user consenting (status OBTAINED), then the dismissed
// listener is called.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        System.out.println("[UMP] show consent form");
        ConsentInformation.setObtained(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
