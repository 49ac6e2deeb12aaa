package com.zenratra.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFUser;
import com.zenratra.auth.session.AuthEndpoints;
import com.zenratra.auth.session.AuthManager;
import com.zenratra.auth.session.UserStore;
import com.zenratra.social.LoginListener;
import com.zenratra.social.SocialLogin;

/**
 * 账号服务入口: sessions through AuthManager, third-party sign-in through SocialLogin.
 */
public class YFAuthAgent {
    /**
     * Set only by onApploctionCreated; getBundleid throws NullPointerException before that runs.
     */
    private static Application application;

    /**
     * Starts the stored user and AuthManager; must run before any other call.
     */
    public static void onApploctionCreated(Application app) {
        application = app;
        // UserStore must be ready before AuthManager.init, because that step loads the stored
        // user.
        UserStore.init(app);
        AuthManager.init(app);
    }

    /**
     * @return the current user, or null when there is none
     */
    public static YFUser getCurrentUser() {
        return AuthManager.getCurrentUser();
    }

    /**
     * @return the current user's id, "" when there is no user
     */
    public static String getUserid() {
        YFUser user = AuthManager.getCurrentUser();
        // No user and a user without an id both give "", so callers cannot tell them apart.
        return user != null && user.getUserid() != null ? user.getUserid() : "";
    }

    public static String getBundleid() {
        return application.getPackageName();
    }

    public static void addAuthStateChangedListener(AuthStateChangedListener listener) {
        AuthManager.addStateListener(listener);
    }

    public static void signOut() {
        AuthManager.logout();
    }

    /**
     * True once a login or social login succeeded in this process and until sign-out.
     */
    public static boolean isUserLogined() {
        return AuthManager.isLoggedIn();
    }

    /**
     * True when the current user is bound to a social account.
     */
    public static boolean isRealName() {
        YFUser user = AuthManager.getCurrentUser();
        // A type with a null or empty account counts as not bound, and so does an account with no
        // type.
        return user != null && user.getStype() != null && !TextUtils.isEmpty(user.getSaccount());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SocialLogin.onActivityResult(requestCode, resultCode, data);
    }

    public static void doFBLogin(Activity activity, String geo, AuthCallBack callBack) {
        socialLogin(activity, SType.FACEBOOK, geo, callBack);
    }

    public static void doGoogleLogin(Activity activity, String geo, AuthCallBack callBack) {
        socialLogin(activity, SType.GOOGLE, geo, callBack);
    }

    /**
     * Signs in with the network, then asks the server for the user bound to that account, sending
     * the current user's id ("" when none) and the geo string as the country.
     */
    private static void socialLogin(Activity activity, SType type, final String geo, final AuthCallBack callBack) {
        SocialLogin.login(activity, type, new LoginListener() {
            @Override
            public void onSuccess(SType stype, String account) {
                // getUserid() is read when the network answers, so the user current at that moment
                // is the one sent.
                AuthManager.requestAuth(AuthEndpoints.RequestType.SOCIAL_LOGIN, getUserid(), stype, account, geo, callBack);
            }

            @Override
            public void onError(SType stype, int errorCode, String message) {
                // The callback may be null; a failure is then dropped, and a null callback is also
                // passed on to requestAuth.
                if (callBack != null) {
                    callBack.onFailed(errorCode, message);
                }
            }
        });
    }
}
