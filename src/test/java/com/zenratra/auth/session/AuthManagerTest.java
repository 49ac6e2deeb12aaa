/*
 * Tests AuthManager's requests, state listeners, user info updates and cached user lookups against
 * the StubServer. Answer implements all three callback interfaces, so one object can receive any
 * request's result. Its await waits up to 15 seconds for an asynchronous answer. Its now asserts
 * that the answer arrived before the call returned, which the tests use for requests refused
 * without sending. Changes records every (old, new) user pair a listener receives. setUp calls
 * onApploctionCreated and logs out so each test starts with no current user, and listeners added
 * in a test are removed in finally.
 */
package com.zenratra.auth.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.AuthStateChangedListener;
import com.zenratra.auth.FetchUserInfosCallBack;
import com.zenratra.auth.UpdateUserInfoCallBack;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.YFUser;
import com.zenratra.auth.r.Auth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private Application app;

    /** Records the answer of any of the three callbacks; await is bounded. */
    static class Answer implements AuthCallBack, UpdateUserInfoCallBack, FetchUserInfosCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        volatile YFUser user;
        volatile List<Auth.AuthUserInfo> infos;
        volatile boolean ok;
        /**
         * Holds the error code from onFailed; it stays 0 if only other callbacks ran.
         */
        volatile int code;

        public void onSuccess(YFUser theUser) { user = theUser; ok = true; done.countDown(); }
        public void onFailed(int errorCode, String message) { code = errorCode; done.countDown(); }
        public void onUpdateSuccess() { ok = true; done.countDown(); }
        public void onUpdateFailed(String message) { done.countDown(); }
        public void onFetchSuccess(List<Auth.AuthUserInfo> userInfos) { infos = userInfos; ok = true; done.countDown(); }
        public void onFetchFailed(String message) { done.countDown(); }

        Answer await() throws InterruptedException {
            assertTrue("no answer", done.await(15, TimeUnit.SECONDS));
            return this;
        }

        /** The answer was given before the call returned: nothing was sent. */
        Answer now() {
            // A count of 0 means a callback already ran synchronously inside the request call.
            assertEquals(0, done.getCount());
            return this;
        }
    }

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        YFAuthAgent.onApploctionCreated(app);
        AuthManager.logout();
    }

    private YFUser register() throws InterruptedException {
        Answer answer = new Answer();
        AuthManager.requestAuth(AuthEndpoints.RequestType.REGISTER, "", null, null, "US", answer);
        return answer.await().user;
    }

    /** Keeps each (old user, new user) it is told of. */
    static class Changes implements AuthStateChangedListener {
        final List<YFUser[]> seen = new ArrayList<>();

        public void onStateChanged(YFUser oldUser, YFUser newUser) {
            seen.add(new YFUser[]{oldUser, newUser});
        }
    }

    private static Auth.AuthUserInfo info(String id, String name) {
        return Auth.AuthUserInfo.newBuilder().setUserId(id).setUserName(name).setUserIcon("").setCountryCode("FR").build();
    }

    @Test
    public void noRequestWithoutNetwork() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, requestAuth is expected to fail at once with code 404 and leave
        // no current user.
        shadowOf(manager).setActiveNetworkInfo(null);

        Answer answer = new Answer();
        AuthManager.requestAuth(AuthEndpoints.RequestType.REGISTER, "", null, null, "US", answer);

        assertEquals(404, answer.now().code);
        assertNull(AuthManager.getCurrentUser());
    }

    @Test
    public void registerWithoutCountryFailsWithoutSending() {
        Answer answer = new Answer();
        AuthManager.requestAuth(AuthEndpoints.RequestType.REGISTER, "", null, null, null, answer);

        // A REGISTER with a null country is expected to be refused at once with code 400.
        assertEquals(400, answer.now().code);
        assertNull(AuthManager.getCurrentUser());
    }

    @Test
    public void aListenerMayRemoveItselfWhileTheRequestNotifies() throws Exception {
        // This listener removes itself from inside onStateChanged, while the notification is in
        // progress. The two listeners added after it must still each be told of the new user.
        AuthManager.addStateListener(new AuthStateChangedListener() {
            public void onStateChanged(YFUser oldUser, YFUser newUser) {
                AuthManager.removeStateListener(this);
            }
        });
        Changes first = new Changes();
        Changes second = new Changes();
        AuthManager.addStateListener(first);
        AuthManager.addStateListener(second);
        try {
            YFUser user = register();

            assertNotNull(user);
            // seen.get(0)[1] is the new user of the first change each listener saw.
            assertEquals(user, first.seen.get(0)[1]);
            assertEquals(user, second.seen.get(0)[1]);
        } finally {
            AuthManager.removeStateListener(first);
            AuthManager.removeStateListener(second);
        }
    }

    @Test
    public void logoutTellsListenersTheUserItEnded() throws Exception {
        YFUser user = register();
        Changes changes = new Changes();
        AuthManager.addStateListener(changes);
        try {
            // logout returns true when a user was signed in. Its single notification carries that
            // user as old and null as new.
            assertTrue(AuthManager.logout());

            assertEquals(1, changes.seen.size());
            assertEquals(user, changes.seen.get(0)[0]);
            assertNull(changes.seen.get(0)[1]);
        } finally {
            AuthManager.removeStateListener(changes);
        }
    }

    @Test
    public void updateUserInfoPatchesTheUserAndIsRefusedWithoutUserId() throws Exception {
        YFUser user = register();

        Answer update = new Answer();
        // The empty country leaves the stored US unchanged, as the asserts below show. The fetch
        // afterwards confirms the server kept the new name and icon.
        AuthManager.updateUserInfo(user.getUserid(), "Ann", "https://icons.example/ann.png", "", update);
        assertTrue(update.await().ok);
        assertEquals("Ann", AuthManager.getCurrentUser().getUserName());
        assertEquals("US", AuthManager.getCurrentUser().getCountryCode());
        Answer fetch = new Answer();
        AuthManager.fetchUserInfos(Arrays.asList(user.getUserid()), fetch, 0);
        assertEquals("Ann", fetch.await().infos.get(0).getUserName());
        assertEquals("https://icons.example/ann.png", fetch.infos.get(0).getUserIcon());

        // Null fields are left as they are, like empty ones.
        Answer country = new Answer();
        AuthManager.updateUserInfo(user.getUserid(), null, null, "FR", country);
        assertTrue(country.await().ok);
        assertEquals("Ann", AuthManager.getCurrentUser().getUserName());
        assertEquals("FR", AuthManager.getCurrentUser().getCountryCode());

        Answer refused = new Answer();
        // An empty user id is refused before any request: the answer comes back at once with ok
        // false, and the name stays Ann.
        AuthManager.updateUserInfo("", "Bob", "", "", refused);
        assertFalse(refused.now().ok);
        assertEquals("Ann", AuthManager.getCurrentUser().getUserName());
    }

    @Test
    public void fetchIsServedFromTheCacheWhenEveryIdIsCached() {
        // Ids the server does not know: only the cache can answer them.
        String a = UUID.randomUUID().toString();
        String b = UUID.randomUUID().toString();
        // saveUsers writes both infos into userDao, the cache that fetchUserInfos checks.
        AuthManager.userDao.saveUsers(Arrays.asList(info(a, "A"), info(b, "B")));

        Answer answer = new Answer();
        AuthManager.fetchUserInfos(Arrays.asList(a, b), answer, 0);

        // now() shows the two infos were returned synchronously, without a request.
        assertEquals(2, answer.now().infos.size());
    }

    @Test
    public void fetchAsksTheServerForTheMissingIds() throws Exception {
        String cached = UUID.randomUUID().toString();
        AuthManager.userDao.saveUsers(Arrays.asList(info(cached, "C")));
        String missing = register().getUserid();
        // register() does not put the user into userDao, so this id is missing from the cache.
        assertNull(AuthManager.userDao.findUserById(missing));

        Answer answer = new Answer();
        AuthManager.fetchUserInfos(Arrays.asList(cached, missing), answer, 0);

        List<Auth.AuthUserInfo> infos = answer.await().infos;
        // Only the missing id comes back, so the answer holds the server's result for uncached ids
        // only. That result is then saved to userDao, as the last assert checks.
        assertEquals(1, infos.size());
        assertEquals(missing, infos.get(0).getUserId());
        assertEquals("US", infos.get(0).getCountryCode());
        assertNotNull(AuthManager.userDao.findUserById(missing));
    }
}
