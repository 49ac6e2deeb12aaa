// Stand-in for Google's User Messaging Platform (UMP consent SDK): not the real library. The
// user's consent state: UNKNOWN until a consent request answers, then REQUIRED with a form
// available until a form has been shown; showing it stands for the user consenting, and OBTAINED
// is kept in the app's preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String PREFS = "ump_stand_in";
    private static final String KEY_OBTAINED = "obtained";
    private static boolean failNextUpdate;

    private final Context context;
    private boolean updated;

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Test-facing: the next consent request reports a failure instead of answering. */
    public static void failNextUpdate() {
        failNextUpdate = true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static boolean isObtained(Context context) {
        return prefs(context).getBoolean(KEY_OBTAINED, false);
    }

    static void setObtained(Context context) {
        prefs(context).edit().putBoolean(KEY_OBTAINED, true).apply();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         final OnConsentInfoUpdateFailureListener failureListener) {
        System.out.println("[UMP] requestConsentInfoUpdate tagForUnderAgeOfConsent=" + params.tagForUnderAgeOfConsent);
        final boolean fail = failNextUpdate;
        failNextUpdate = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    failureListener.onConsentInfoUpdateFailure(new FormError(2, "consent information request failed"));
                } else {
                    updated = true;
                    successListener.onConsentInfoUpdateSuccess();
                }
            }
        });
    }

    /**
     * Never NOT_REQUIRED here. REQUIRED rests on this object's own answered request, so a fresh
     * object says UNKNOWN.
     */
    public int getConsentStatus() {
        if (isObtained(context)) {
            return ConsentStatus.OBTAINED;
        }
        return updated ? ConsentStatus.REQUIRED : ConsentStatus.UNKNOWN;
    }

    public boolean isConsentFormAvailable() {
        return getConsentStatus() == ConsentStatus.REQUIRED;
    }
}
