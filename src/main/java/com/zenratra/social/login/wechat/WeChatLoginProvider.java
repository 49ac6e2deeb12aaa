/*
 * Answers WeChat sign-in requests with fixed results: login reports error code 3 right away,
 * autoLogin always returns false, and activity results are ignored.
 */
package com.zenratra.social.login.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenratra.auth.m.SType;
import com.zenratra.social.LoginListener;
import com.zenratra.social.login.LoginProvider;

/**
 * The WeChat SDK is not in this build: every sign-in reports that the type is not supported.
 */
public class WeChatLoginProvider implements LoginProvider {
    private static final WeChatLoginProvider instance = new WeChatLoginProvider();

    public static WeChatLoginProvider getInstance() {
        return instance;
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        // A null listener gets no answer and no exception.
        if (listener != null) {
            listener.onError(SType.WECHAT, 3, "The SType is not supported");
        }
    }

    @Override
    public boolean autoLogin(Context context) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
