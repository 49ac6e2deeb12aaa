// Stand-in for Google's User Messaging Platform (UMP consent SDK): not the real library. Gives the
// consent information and loads the consent form while one is available.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    /**
     * Each call gives a new object whose update flag starts unset, unlike UMP, which shares one
     * per app.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener successListener,
                                       final OnConsentFormLoadFailureListener failureListener) {
        System.out.println("[UMP] loadConsentForm");
        final boolean obtained = ConsentInformation.isObtained(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (obtained) {
                    failureListener.onConsentFormLoadFailure(new FormError(3, "no form is available"));
                } else {
                    successListener.onConsentFormLoadSuccess(new ConsentForm());
                }
            }
        });
    }
}
