/*
 * Receives a batch user-info fetch result: the server's list, or a failure message.
 */
package com.zenratra.auth;

import com.zenratra.auth.r.Auth;

import java.util.List;

/**
 * 批量获取用户信息结果回调
 */
public interface FetchUserInfosCallBack {
    void onFetchSuccess(List<Auth.AuthUserInfo> userInfos);

    void onFetchFailed(String message);
}
