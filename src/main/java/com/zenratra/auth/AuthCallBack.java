/*
 * Account request outcome: onSuccess gets the user, onFailed a code and message.
 */
package com.zenratra.auth;

import com.zenratra.auth.m.YFUser;

/**
 * 账号请求结果回调
 */
public interface AuthCallBack {
    void onSuccess(YFUser user);

    void onFailed(int errorCode, String message);
}
