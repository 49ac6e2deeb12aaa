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
        final String[] reported = new String[1];
        assertEquals("", network.getFBUserNickName());

        network.login(new INetworkLogin() {
            public void loginExpired() { }
            public void loginFailed() { reported[0] = "failed"; }
            public void loginSucess(String id) { reported[0] = id; }
        });

        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), reported[0]);
        assertTrue(network.isLoggedIn());
        assertFalse(network.getFBUserNickName().isEmpty());

        network.logout();
        assertFalse(network.isLoggedIn());
        assertEquals("", network.getFBUserNickName());
    }
}
