package com.zenratra.core.plugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/**
 * UMP consent events reported by UmpSdkAgent.
 * onFormCallback status 1: no form available, 2: consent state needs no form, 3: no form loaded.
 */
public interface UmpListener {
    void onConsentInfoUpdateSuccess();

    void onConsentInfoUpdateFailure(@NonNull FormError formError);

    void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm);

    void onConsentFormLoadFailure(@NonNull FormError formError);

    /**
     * formError may be null; BaseAgent checks the consent status whatever it holds.
     */
    void onConsentFormDismissed(@Nullable FormError formError);

    /**
     * This is forwarded unchanged from UmpSdkAgent.
     */
    void onFormCallback(int status, String message);
}
