// Stand-in for Google's User Messaging Platform (UMP consent SDK): not the real library. A loaded
// consent form: showing it stands for the user consenting (status OBTAINED; the choices are kept as
// IAB TCF values in the default preferences, as the real form does), then the dismissed listener is
// called.
package com.google.android.ump;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
    /** Test-facing: the TCF purpose consents (purposes 1 to 10) that the next shown form records. */
    public static String purposeConsents = "1111111111";

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        System.out.println("[UMP] show consent form");
        ConsentInformation.setObtained(activity);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", purposeConsents).apply();
        purposeConsents = "1111111111";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
