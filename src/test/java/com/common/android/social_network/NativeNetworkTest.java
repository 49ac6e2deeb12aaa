/*
 * Drives cloud saves and account binding through GalvaTixSDK the way Unity calls them, then checks
 * the messages UnityPlayer captured and the archive the server holds. setUp clears the shared
 * StorageManager's save fields, signs out, rebuilds SocialNetworkCenter on a new activity and
 * empties the Unity message list. Helpers sign in with Facebook, wipe that account's cloud and
 * bind with a device archive. Tests cover key rules, opening the cloud, binding with and without a
 * cloud save, sync failure, explicit saves and the upload when the activity goes to the
 * background.
 */
package com.common.android.social_network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galvatix.libmediation.GalvaTixSDK;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.unity3d.player.UnityPlayer;
import com.zenratra.auth.AuthStateChangedListener;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.session.AuthManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.storage.CloudArchiveSync;
import app.storage.StorageManager;
import app.storage.StorageManagerTest.Result;
import stubserver.StubServer;

import static app.storage.StorageManagerTest.flush;

/** Cloud saves as Unity calls them: GalvaTixSDK -> NativeNetwork -> YFStorageAgent -> server -> Unity. */
@RunWith(RobolectricTestRunner.class)
public class NativeNetworkTest {
    private final GalvaTixSDK sdk = GalvaTixSDK.instance();
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        // StorageManager is shared across tests, so its last-save time and in-progress flag are
        // reset before each one.
        StorageManager.getDefault().lastSaveTime = 0;
        StorageManager.getDefault().saveInProgress = false;
        YFAuthAgent.signOut();
        controller = Robolectric.buildActivity(Activity.class).setup();
        // Dropping the previous instance lets init run on a new center bound to this test's
        // activity.
        SocialNetworkCenter.mInstance = null;
        SocialNetworkCenter.instance().init(controller.get());
        Android2Unity.instance().setmU3DObjectName("Game");
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    /** Waits for the method's message to Unity. */
    private static void awaitUnity(String method) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            synchronized (UnityPlayer.messages) {
                for (String line : UnityPlayer.messages) {
                    // Only the method, the second space-separated word, is compared; matched lines
                    // are left in the list.
                    if (line.split(" ")[1].equals(method)) {
                        return;
                    }
                }
            }
            Thread.sleep(20);
        }
        fail("no " + method + " in " + UnityPlayer.messages);
    }

    /** Waits until the signed-in user's cloud archive holds the value. */
    private static void awaitCloud(String key, String value) throws Exception {
        String cloud = null;
        // Queries again every 50 ms for up to 10 seconds because uploads finish in the background;
        // the final assertEquals reports the last value seen.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Result result = new Result();
            StorageManager.getDefault().queryArchives(null, result);
            cloud = result.await().cloud.getStringValue(key);
            if (value.equals(cloud)) {
                return;
            }
        }
        assertEquals(value, cloud);
    }

    /** Signs in with Facebook and empties that account's cloud archive. */
    private void facebookUserWithEmptyCloud() throws Exception {
        Result user = new Result();
        YFAuthAgent.doFBLogin(controller.get(), "US", user);
        assertTrue(user.await().ok);
        // The cloud must be opened first, or deleteArchives is refused as closed.
        sdk.openCloudArchive();
        Result deleted = new Result();
        CloudArchiveSync.deleteArchives(null, deleted);
        assertTrue(deleted.await().ok);
    }

    /** Binds with a device archive and an empty cloud; the device's archive is uploaded. */
    private void bindWithDeviceArchive() throws Exception {
        facebookUserWithEmptyCloud();
        sdk.setData("a1", "100");
        flush();
        // With an empty cloud, the bind keeps the device's a1 and uploads it, and Unity is told
        // HandleStorageSuccess.
        sdk.bindFacebookAccount();
        awaitUnity("HandleStorageSuccess");
        awaitCloud("a1", "100");
        // The server has the archive; the app takes the next save once it has the answer too.
        for (long end = System.currentTimeMillis() + 10000;
                StorageManager.getDefault().saveInProgress && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Idling the main looper lets queued callbacks run; the loop stops once saveInProgress
            // is false or 10 seconds have passed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void dataIsKeptUnderTwoCharacterKeysOnly() {
        // a10 is refused for its length, and 1a is refused although it has two characters, so more
        // than length is checked; a refused key reads back as an empty string.
        assertTrue(sdk.setData("a1", "100"));
        assertFalse(sdk.setData("a10", "1"));
        assertFalse(sdk.setData("1a", "1"));
        assertEquals("100", sdk.getData("a1"));
        assertEquals("", sdk.getData("a10"));
    }

    @Test
    public void followWeiboWithoutAWeiboAppOpensNothing() {
        // checkActivities(true) makes Robolectric reject intents that no installed activity
        // resolves; a null next activity shows that followWeibo started nothing and did not throw.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new WeiboNetwork(controller.get()).followWeibo();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void openCloudArchiveLetsTheCloudBeChanged() throws Exception {
        Result user = new Result();
        YFAuthAgent.doFBLogin(controller.get(), "US", user);
        assertTrue(user.await().ok);
        Result refused = new Result();
        CloudArchiveSync.deleteArchives(null, refused);
        // Signed in but not yet opened, the cloud refuses a delete with this exact status.
        assertEquals("Failed, CloudArchive is closed", refused.await().status);

        sdk.openCloudArchive();
        Result deleted = new Result();
        CloudArchiveSync.deleteArchives(null, deleted);
        assertTrue(deleted.await().ok);
    }

    @Test
    public void bindWithoutACloudSaveKeepsAndUploadsTheDevicesArchive() throws Exception {
        bindWithDeviceArchive();
        // A bind that found no cloud save reports msg "2" with an empty freeRestore.
        assertTrue(UnityPlayer.messages.contains("Game HandleBindingSuccess {\"type\":\"message\",\"msg\":\"2\",\"freeRestore\":\"\"}"));
        assertEquals("100", sdk.getData("a1"));
    }

    @Test
    public void bindWithACloudSaveLetsTheGameTakeIt() throws Exception {
        facebookUserWithEmptyCloud();
        sdk.setData("b2", "cloud");
        flush();
        Result saved = new Result();
        StorageManager.getDefault().saveWithUserId(YFAuthAgent.getUserid(), saved);
        assertTrue(saved.await().ok);
        // The device now differs from the cloud copy saved just before, so the bind has two
        // archives to choose between.
        sdk.setData("b2", "device");
        flush();

        sdk.bindFacebookAccount();
        awaitUnity("HandleStorageUpdate");
        // Until setStorage(1), the cloud value can only be read through getRemoteData; after it,
        // the device holds the cloud's value.
        assertEquals("cloud", sdk.getRemoteData("b2"));
        assertEquals("device", sdk.getData("b2"));
        sdk.setStorage(1);
        assertEquals("cloud", sdk.getData("b2"));
    }

    @Test
    public void syncFailureAfterABindTellsUnity() throws Exception {
        facebookUserWithEmptyCloud();
        // The network goes away once the sign-in is through, before the sync asks the cloud.
        final ConnectivityManager network = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The listener fires on the sign-in state change and clears the active network, so the
        // sync that follows fails. It is removed in finally so it does not outlive this test.
        AuthStateChangedListener offline = (oldUser, newUser) -> shadowOf(network).setActiveNetworkInfo(null);
        YFAuthAgent.addAuthStateChangedListener(offline);
        try {
            sdk.bindFacebookAccount();
            awaitUnity("HandleStorageFailed");
        } finally {
            AuthManager.removeStateListener(offline);
        }
    }

    @Test
    public void saveDataUploadsAndTellsUnity() throws Exception {
        bindWithDeviceArchive();
        sdk.setData("c3", "7");
        // Moves past the 15-second gap since the bind's save.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        sdk.saveData();
        awaitUnity("HandleDataComplete");
        awaitCloud("c3", "7");
    }

    @Test
    public void goingToTheBackgroundPushesTheChanges() throws Exception {
        bindWithDeviceArchive();
        sdk.setData("c3", "7");
        // Pausing and stopping the activity uploads the change without any saveData call.
        controller.pause().stop();
        awaitCloud("c3", "7");
    }
}
