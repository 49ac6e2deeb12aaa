package com.zenratra.auth;

import com.zenratra.auth.m.YFUser;

/**
 * 用户状态变化监听: newUser 为 null 时为登出
 */
public interface AuthStateChangedListener {
    /**
     * Listeners are registered through YFAuthAgent.addAuthStateChangedListener, which hands them
     * to AuthManager.
     */
    void onStateChanged(YFUser oldUser, YFUser newUser);
}
