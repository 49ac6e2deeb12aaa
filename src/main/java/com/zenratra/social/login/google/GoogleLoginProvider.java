/*
 * Reports the Google account already signed in on the device without starting any sign-in screen:
 * login answers the listener at once from GoogleSignIn's last signed-in account, and autoLogin
 * checks that same account.
 */
package com.zenratra.social.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenratra.auth.m.SType;
import com.zenratra.social.LoginListener;
import com.zenratra.social.login.LoginProvider;

/**
 * Google 登录: signs in silently with the device's Google account; the account is its id.
 */
public class GoogleLoginProvider implements LoginProvider {
    private static final GoogleLoginProvider instance = new GoogleLoginProvider();

    public static GoogleLoginProvider getInstance() {
        return instance;
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // With no listener there is nobody to answer, so the lookup above has no effect.
        if (listener == null) {
            return;
        }
        if (account != null) {
            listener.onSuccess(SType.GOOGLE, account.getId());
        } else {
            // 4: Google's status code for "sign-in required".
            listener.onError(SType.GOOGLE, 4, "Google account is not signed in");
        }
    }

    @Override
    public boolean autoLogin(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    /**
     * Nothing is launched that returns a result, so there is nothing to forward.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
