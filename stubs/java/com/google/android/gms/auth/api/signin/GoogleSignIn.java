// Stand-in for Google Sign-In (play-services-auth, a sign-in service): not the real library. The
// device is signed in to a stand-in Google account whose id is derived from its ANDROID_ID, so a
// silent sign-in answers that account at once. A test may make the next one fail (failNextSignIn):
// it then answers no account, as when the user must sign in again.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignIn {
    private static boolean failNext;

    private GoogleSignIn() {
    }

    /** Test-facing: the next sign-in answers no account. */
    public static synchronized void failNextSignIn() {
        failNext = true;
    }

    /**
     * Gives an account without any earlier sign-in; the real call then gives null.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        synchronized (GoogleSignIn.class) {
            if (failNext) {
                failNext = false;
                System.out.println("[GoogleSignIn] silent sign-in -> no account");
                return null;
            }
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID derived = UUID.nameUUIDFromBytes(("google:" + androidId).getBytes(StandardCharsets.UTF_8));
        String id = "1" + Long.toString(derived.getMostSignificantBits() & Long.MAX_VALUE);
        System.out.println("[GoogleSignIn] silent sign-in -> account " + id);
        return new GoogleSignInAccount(id);
    }
}
