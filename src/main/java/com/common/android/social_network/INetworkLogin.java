/*
 * Callbacks for a login outcome: expired, failed, or succeeded with an id.
 */
package com.common.android.social_network;

public interface INetworkLogin {
    public void loginExpired();
    public void loginFailed();
    public void loginSucess(String id);
}
