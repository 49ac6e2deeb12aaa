/*
 * Drives FaceBookNetwork's login and logout on Robolectric activities. Each test starts from
 * LoginManager.logOut, so no earlier token remains. Success is checked by comparing the id a
 * listener receives with AccessToken's current user id. The nickname is read before login, after
 * login and after logout.
 */
package com.common.android.social_network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceBookNetworkTest {

    @Test
    public void loginReportsTheAccountAndTheProfileNameUntilLogout() {
        LoginManager.getInstance().logOut();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaceBookNetwork network = new FaceBookNetwork(activity);
        // A one-slot array lets the anonymous listener record what it was told; loginFailed writes
        // "failed", which would not match a user id.
        final String[] reported = new String[1];
        // With no one logged in, the nickname is an empty string, not null.
        assertEquals("", network.getFBUserNickName());

        network.login(new INetworkLogin() {
            public void loginExpired() { }
            public void loginFailed() { reported[0] = "failed"; }
            public void loginSucess(String id) { reported[0] = id; }
        });

        // Checked right after login returns, so the listener has already been called by then.
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), reported[0]);
        assertTrue(network.isLoggedIn());
        assertFalse(network.getFBUserNickName().isEmpty());

        network.logout();
        assertFalse(network.isLoggedIn());
        assertEquals("", network.getFBUserNickName());
    }

    private static INetworkLogin reportTo(final String[] reported) {
        return new INetworkLogin() {
            public void loginExpired() { }
            public void loginFailed() { reported[0] = "failed"; }
            public void loginSucess(String id) { reported[0] = id; }
        };
    }

    @Test
    public void eachLoginReportsToTheListenerItWasGiven() {
        LoginManager.getInstance().logOut();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaceBookNetwork network = new FaceBookNetwork(activity);
        final String[] first = new String[1];
        final String[] second = new String[1];
        // A listener set with setNetworkLoginListtenr receives the reports of a plain login().
        network.setNetworkLoginListtenr(reportTo(first));
        network.login();
        String id = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals(id, first[0]);

        LoginManager.getInstance().logOut();
        network.login(reportTo(second));
        assertEquals(id, second[0]);

        // After login(listener), a plain login() still reports to the listener set earlier, so the
        // one passed in did not replace it.
        first[0] = null;
        LoginManager.getInstance().logOut();
        network.login();
        assertEquals(id, first[0]);
    }
}
