package com.zenratra.social.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenratra.social.LoginListener;

/**
 * 第三方登录方式
 */
public interface LoginProvider {
    /**
     * The answer goes to listener, at once or later through onActivityResult.
     */
    void login(Activity activity, LoginListener listener);

    /**
     * Signs in again without asking the user, when the network still knows the account.
     *
     * @return whether the account is still signed in
     */
    boolean autoLogin(Context context);

    /**
     * The host forwards its activity results here; Facebook's sign-in answers arrive only this
     * way.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
