package com.zenratra.social;

import com.zenratra.auth.m.SType;

/**
 * 第三方登录结果回调
 */
public interface LoginListener {
    /**
     * @param account the account id the social network gives the signed-in user
     */
    void onSuccess(SType type, String account);

    /**
     * Codes used by the providers: 1 error, 2 canceled, 3 type not supported, 4 Google account not
     * signed in.
     */
    void onError(SType type, int errorCode, String message);
}
