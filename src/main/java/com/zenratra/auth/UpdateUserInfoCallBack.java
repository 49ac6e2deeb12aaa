/*
 * Reports whether a user-info update succeeded, with only a message on failure.
 */
package com.zenratra.auth;

/**
 * 更新用户信息结果回调
 */
public interface UpdateUserInfoCallBack {
    void onUpdateSuccess();

    void onUpdateFailed(String message);
}
