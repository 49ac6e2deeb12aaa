/*
 * Signs in through the Facebook SDK and reports the user id to one pending LoginListener. The
 * first login creates a CallbackManager and registers the Facebook callback with LoginManager;
 * later logins reuse both. Each login stores its listener, then answers at once from a current
 * token or opens the Facebook login screen, whose result arrives only when the host forwards
 * onActivityResult. Every answer goes through takeListener, so a listener is answered at most
 * once.
 */
package com.zenratra.social.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenratra.auth.m.SType;
import com.zenratra.social.LoginListener;
import com.zenratra.social.login.LoginProvider;
import com.zenratra.utils.DLog;

import java.util.Arrays;

/**
 * Facebook 登录: the account is the Facebook user id.
 */
public class FacebookLoginProvider implements LoginProvider {
    /**
     * Eager singleton, so the CallbackManager and the pending listener are shared by every caller.
     */
    private static final FacebookLoginProvider instance = new FacebookLoginProvider();
    private CallbackManager callbackManager;
    // The listener of the sign-in in progress: the latest login call's, answered once.
    private LoginListener listener;

    public static FacebookLoginProvider getInstance() {
        return instance;
    }

    @Override
    public void login(Activity activity, LoginListener loginListener) {
        // Replaces any listener still waiting, so a login started before this one gets no answer.
        listener = loginListener;
        // The null check keeps the registration to one callback; each later result goes to
        // whichever listener is pending then.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LoginListener pending = takeListener();
                    if (pending != null) {
                        pending.onSuccess(SType.FACEBOOK, loginResult.getAccessToken().getUserId());
                    }
                }

                @Override
                public void onCancel() {
                    LoginListener pending = takeListener();
                    if (pending != null) {
                        // Code 2 marks a cancel here and code 1 a Facebook error below, as the
                        // listener sees them.
                        pending.onError(SType.FACEBOOK, 2, "Facebook login canceled");
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    DLog.e("Facebook login error: " + e);
                    LoginListener pending = takeListener();
                    if (pending != null) {
                        pending.onError(SType.FACEBOOK, 1, e.getMessage());
                    }
                }
            });
        }
        // A current, unexpired token signs in at once without the login UI.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            LoginListener pending = takeListener();
            if (pending != null) {
                pending.onSuccess(SType.FACEBOOK, token.getUserId());
            }
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        }
    }

    /**
     * Clears the field before returning, so a late or repeated Facebook result finds null and is
     * dropped.
     */
    private LoginListener takeListener() {
        LoginListener pending = listener;
        listener = null;
        return pending;
    }

    @Override
    public boolean autoLogin(Context context) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result arriving before any login, with no CallbackManager yet, is ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
