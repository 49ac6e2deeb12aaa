// Stand-in for the Facebook SDK's login (sign-in service): not the real library. A sign-in succeeds
// at once with a stand-in account whose id is derived from the device's ANDROID_ID: it sets the
// current token and profile and answers every registered callback. A test may make the next
// sign-in fail (failNextLogIn).
package com.facebook.login;

import android.app.Activity;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static boolean failNext;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test-facing: the next sign-in reports an error instead of an account. */
    public static synchronized void failNextLogIn() {
        failNext = true;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    /**
     * Answers before this returns and never calls onCancel; the real login opens a dialog and
     * answers through onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        List<FacebookCallback<LoginResult>> targets;
        boolean fail;
        synchronized (this) {
            targets = new ArrayList<>(callbacks.values());
            fail = failNext;
            failNext = false;
        }
        if (fail) {
            System.out.println("[Facebook] logInWithReadPermissions " + permissions + " -> error");
            FacebookException error = new FacebookException("Stand-in sign-in failed");
            for (FacebookCallback<LoginResult> callback : targets) {
                callback.onError(error);
            }
            return;
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID derived = UUID.nameUUIDFromBytes(("facebook:" + androidId).getBytes(StandardCharsets.UTF_8));
        String userId = Long.toString(derived.getMostSignificantBits() & Long.MAX_VALUE);
        AccessToken token = new AccessToken(activity.getPackageName(), userId,
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile("Player " + userId.substring(Math.max(0, userId.length() - 4))));
        System.out.println("[Facebook] logInWithReadPermissions " + permissions + " -> user " + userId);
        LoginResult result = new LoginResult(token);
        for (FacebookCallback<LoginResult> callback : targets) {
            callback.onSuccess(result);
        }
    }

    public void logOut() {
        System.out.println("[Facebook] logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
