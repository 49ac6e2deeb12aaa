// Stand-in for the Facebook SDK (sign-in service): not the real library. The current token is kept
// in memory; the stand-in's LoginManager sets it on sign-in and clears it on logOut.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String applicationId;
    private final String userId;
    private final Date expires;

    public AccessToken(String applicationId, String userId, Date expires) {
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Memory only; the real SDK also keeps it across restarts.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
