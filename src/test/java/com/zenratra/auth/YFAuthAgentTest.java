/*
 * Tests YFAuthAgent's sign-in state across a Facebook login, registrations through AuthManager,
 * sign-out and reloading from storage. Requests go to the StubServer and are answered on another
 * thread. The Result callback therefore counts down a latch, and await blocks for at most 15
 * seconds before failing with "no answer". Before each test, setUp calls onApploctionCreated,
 * signs out of both the agent and LoginManager, and builds a fresh Activity.
 */
package com.zenratra.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.facebook.login.LoginManager;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFUser;
import com.zenratra.auth.session.AuthEndpoints;
import com.zenratra.auth.session.AuthManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YFAuthAgentTest {
    private Application app;
    private Activity activity;

    /** Waits (bounded) for one answer of an auth request. */
    static class Result implements AuthCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile because the callback thread writes it and the test thread reads it after await;
         * onFailed leaves it null, so a failed login returns null.
         */
        volatile YFUser user;

        @Override
        public void onSuccess(YFUser theUser) {
            user = theUser;
            done.countDown();
        }

        @Override
        public void onFailed(int errorCode, String message) {
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue("no answer", done.await(15, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        YFAuthAgent.onApploctionCreated(app);
        // The agent's state is static and outlives a test: start signed out everywhere.
        YFAuthAgent.signOut();
        LoginManager.getInstance().logOut();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private YFUser facebook() throws InterruptedException {
        Result result = new Result();
        YFAuthAgent.doFBLogin(activity, "US", result);
        return result.await().user;
    }

    private YFUser register() throws InterruptedException {
        Result result = new Result();
        // Registers a new user through AuthManager with an empty account, no extra fields and
        // country US.
        AuthManager.requestAuth(AuthEndpoints.RequestType.REGISTER, "", null, null, "US", result);
        return result.await().user;
    }

    @Test
    public void socialLoginKeepsTheIdOfTheAccountsUser() throws Exception {
        String accountUser = facebook().getUserid();

        // Signed in as another user, the account still brings back its own user.
        String other = register().getUserid();
        assertNotEquals(accountUser, other);
        // A registered user does not count as real-name, unlike the Facebook user in
        // returningUserIsLoadedFromTheStore.
        assertFalse(YFAuthAgent.isRealName());
        assertEquals(accountUser, facebook().getUserid());

        YFAuthAgent.signOut();
        // Even from a signed-out state, logging in with the same Facebook account gives back the
        // same user id.
        assertEquals(accountUser, facebook().getUserid());
    }

    @Test
    public void returningUserIsLoadedFromTheStore() throws Exception {
        YFUser user = facebook();

        // Calling onApploctionCreated again, as at a new process start, must load the user from
        // storage; assertNotSame shows a new object was built rather than the old one kept.
        YFAuthAgent.onApploctionCreated(app);

        YFUser loaded = YFAuthAgent.getCurrentUser();
        assertNotSame(user, loaded);
        assertEquals(user.getUserid(), loaded.getUserid());
        assertEquals(SType.FACEBOOK, loaded.getStype());
        assertEquals(user.getSaccount(), loaded.getSaccount());
        assertTrue(YFAuthAgent.isRealName());
    }

    @Test
    public void signOutForgetsTheUserAndTellsListeners() throws Exception {
        facebook();
        // Filled with a non-null user first, so a null afterwards proves the listener ran and was
        // told newUser is null.
        final YFUser[] told = {new YFUser()};
        AuthStateChangedListener listener = new AuthStateChangedListener() {
            @Override
            public void onStateChanged(YFUser oldUser, YFUser newUser) {
                told[0] = newUser;
            }
        };
        YFAuthAgent.addAuthStateChangedListener(listener);
        try {
            YFAuthAgent.signOut();
        } finally {
            // Removed in finally because the listener registry outlives the test and would
            // otherwise fire in later ones.
            AuthManager.removeStateListener(listener);
        }

        assertNull(told[0]);
        assertNull(YFAuthAgent.getCurrentUser());
        assertEquals("", YFAuthAgent.getUserid());
        assertFalse(YFAuthAgent.isRealName());
        assertFalse(YFAuthAgent.isUserLogined());
        // A restart after sign-out must find no stored user.
        YFAuthAgent.onApploctionCreated(app);
        assertNull(YFAuthAgent.getCurrentUser());
    }
}
