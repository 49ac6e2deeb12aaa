package com.zenratra.core.plugin;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * Facade over UmpSdkAgent. The setters must run before onCreate, which starts the UMP consent
 * flow. Constant.agreePolicy becomes true once consent is obtained or not required.
 */
public class BaseAgent {
    /**
     * This is the activity showPolicy uses. onCreate and onResume set it, and onDestroy clears it
     * only when it is that same activity.
     */
    private static Activity activity;
    /**
     * The field is read as each event arrives, so a listener set after onCreate still receives the
     * events that follow.
     */
    private static UmpListener umpListener;

    /** When true, a loaded UMP form is shown at once (if consent is required). */
    public static void autoShowPolicy(boolean autoShow) {
        UmpSdkAgent.setIsAutoShow(autoShow);
    }

    public static void onlyShowUmp(boolean onlyUmp) {
        // Only the UMP form is part of this SDK: showPolicy shows it either way.
    }

    public static void setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
        UmpSdkAgent.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent);
    }

    public static void setUmpListener(UmpListener listener) {
        umpListener = listener;
    }

    /** Starts the UMP consent flow; callback is called once the consent information is updated. */
    public static void onCreate(Activity mActivity, final InfoUpdateCallback callback) {
        activity = mActivity;
        // The agent's own listener is installed before UmpSdkAgent.init, so events raised from
        // init reach it.
        UmpSdkAgent.setUmpListener(new UmpListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                int status = getConsentStatus();
                // agreePolicy is set before the listener and the callback run, so both already see
                // the new value.
                if (status == ConsentInformation.ConsentStatus.OBTAINED
                        || status == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                    // Nothing here resets it to false; any other status leaves the earlier value.
                    Constant.agreePolicy = true;
                }
                if (umpListener != null) {
                    umpListener.onConsentInfoUpdateSuccess();
                }
                // The callback follows only a successful update; a failure never calls it.
                if (callback != null) {
                    callback.onCall();
                }
            }

            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                if (umpListener != null) {
                    umpListener.onConsentInfoUpdateFailure(formError);
                }
            }

            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                if (umpListener != null) {
                    umpListener.onConsentFormLoadSuccess(consentForm);
                }
            }

            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                if (umpListener != null) {
                    umpListener.onConsentFormLoadFailure(formError);
                }
            }

            @Override
            public void onConsentFormDismissed(FormError formError) {
                // After a dismissal only OBTAINED counts, because NOT_REQUIRED is handled on
                // update.
                if (getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                    Constant.agreePolicy = true;
                }
                if (umpListener != null) {
                    umpListener.onConsentFormDismissed(formError);
                }
            }

            @Override
            public void onFormCallback(int status, String message) {
                if (umpListener != null) {
                    umpListener.onFormCallback(status, message);
                }
            }
        });
        UmpSdkAgent.init(mActivity);
    }

    public static int getConsentStatus() {
        return UmpSdkAgent.getConsentStatus();
    }

    /** Shows the loaded UMP form on the current activity when consent is required. */
    public static void showPolicy() {
        // Before onCreate, or after the current activity is destroyed, null is passed.
        UmpSdkAgent.showForm(activity);
    }

    public static void onResume(Activity mActivity) {
        activity = mActivity;
    }

    public static void onPause(Activity mActivity) {
    }

    public static void onDestroy(Activity mActivity) {
        // The destroy of any activity other than the current one is ignored, so a newer resumed
        // activity stays.
        if (activity == mActivity) {
            activity = null;
        }
    }
}
