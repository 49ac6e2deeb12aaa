/*
 * Exercises a registered user's cloud saves end to end. setUp resets the shared StorageManager's
 * save fields, signs out and registers again through AuthManager, replaces the device storage with
 * an empty GameStorage and opens the cloud archive. Each test then drives YFStorageAgent,
 * StorageManager or CloudArchiveSync and blocks on a Result, which takes whichever callback
 * arrives. Sync codes, the 15-second save gap, per-key change states and deletes are checked
 * against what a later query reads back from the server.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.YFUser;
import com.zenratra.auth.session.AuthEndpoints;
import com.zenratra.auth.session.AuthManager;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.SyncCallBack;
import com.zenratra.storage.YFStorageAgent;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.t.task.SingelTaskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import storage.query.DeleteCallback;
import storage.query.QueryCallback;

import stubserver.StubServer;

/** Cloud saves of a registered user on the stand-in server, through StorageManager and its agent. */
@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {
    /**
     * Tests write this manager's storage, lastSaveTime and saveInProgress fields directly to put
     * it in a known state.
     */
    private final StorageManager manager = StorageManager.getDefault();

    /** Waits (bounded) for one answer of a storage or auth call. */
    public static class Result extends QueryCallback implements SaveCallBack, SyncCallBack, DeleteCallback, AuthCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        public volatile boolean ok;
        public volatile String status;
        /**
         * Stays -1 unless onSyncSuccess reports a sync code.
         */
        public volatile int code = -1;
        public volatile GameStorage cloud;

        public Result await() throws InterruptedException {
            // Fails the test after 15 seconds instead of hanging when no callback comes. Returning
            // this lets calls chain as result.await().ok.
            assertTrue("no answer", done.await(15, TimeUnit.SECONDS));
            return this;
        }

        /**
         * The fields are written before countDown, so a thread returning from await sees them.
         */
        private void answer(boolean ok, String status) {
            this.ok = ok;
            this.status = status;
            done.countDown();
        }

        @Override public void onSavedSuccess() { answer(true, null); }
        @Override public void onSavedFailed(String status) { answer(false, status); }
        @Override public void onDelSuccess() { answer(true, null); }
        @Override public void onDelFailed(String status) { answer(false, status); }
        /**
         * A query's archive lands in cloud, the same field that a sync fills.
         */
        @Override public void onQueryFinished(GameStorage gameStorage) { cloud = gameStorage; answer(true, null); }
        @Override public void onQueryFailed(String status) { answer(false, status); }
        @Override public void onSuccess(YFUser theUser) { answer(true, null); }
        @Override public void onFailed(int errorCode, String message) { answer(false, message); }
        @Override public void onSyncFailed(String status) { answer(false, status); }

        @Override
        public void onSyncSuccess(int code, GameStorage local, GameStorage cloud) {
            this.code = code;
            this.cloud = cloud;
            answer(true, null);
        }
    }

    /** Waits until the local writes submitted so far are done. */
    public static void flush() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        SingelTaskService.getInstance().submitTask(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        // The manager is one per process (BaseApplication.init started it for this test's app):
        // forget the last test's save.
        manager.lastSaveTime = 0;
        manager.saveInProgress = false;
        // Signs out and registers again, so each test runs as a freshly registered user.
        YFAuthAgent.signOut();
        Result user = new Result();
        // Result serves as the AuthCallBack here; ok is true only if onSuccess came.
        AuthManager.requestAuth(AuthEndpoints.RequestType.REGISTER, "", null, null, "US", user);
        assertTrue(user.await().ok);
        // The sign-out above left the storage time "0" on the device: start from nothing.
        manager.storage = new GameStorage();
        // Opens the cloud archive; while it is closed, deletes are refused with "Failed,
        // CloudArchive is closed".
        YFStorageAgent.openCloudArchive(true);
    }

    private static Result sync() throws InterruptedException {
        Result result = new Result();
        YFStorageAgent.syncCompareStorage(result);
        return result.await();
    }

    private static Result save() throws InterruptedException {
        Result result = new Result();
        YFStorageAgent.save(result);
        return result.await();
    }

    private Result query() throws InterruptedException {
        Result result = new Result();
        manager.queryArchives(null, result);
        return result.await();
    }

    @Test
    public void syncDecidesByWhichSideHasTheNewerArchive() throws Exception {
        // Traced codes: 0 when both sides are empty, 3 after a local set with no save, 1 once a
        // save makes the cloud match, and 2 for an empty device facing a cloud archive.
        assertEquals(0, sync().code);
        assertTrue(YFStorageAgent.set("a1", "gold"));
        assertEquals(3, sync().code);
        // Advances the Robolectric clock 15 seconds, so this save is not turned away by the gap
        // that the next test checks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        assertTrue(save().ok);
        assertEquals(1, sync().code);

        // Another device, with nothing on it yet: the user chooses, and takes the cloud's archive.
        manager.storage = new GameStorage();
        Result choice = sync();
        assertEquals(2, choice.code);
        assertEquals("gold", choice.cloud.getStringValue("a1"));
        // Adopting the cloud copy is what makes the agent's reads return its values.
        YFStorageAgent.setStorage(choice.cloud, null);
        assertEquals("gold", YFStorageAgent.getStringValue("a1"));
    }

    @Test
    public void saveIsRefusedBeforeSyncAndWithin15SecondsOfTheLast() throws Exception {
        YFStorageAgent.set("a1", "1");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        // A save before any syncCompareStorage is refused, even with the clock advanced.
        assertEquals("Please complete syncCompareStorage() first.", save().status);
        sync();
        assertTrue(save().ok);

        YFStorageAgent.set("a1", "2");
        // At 14 seconds after the last save the save is refused; one more second reaches 15 and it
        // passes, so a gap of exactly 15 seconds is enough.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(14));
        assertEquals("Failed, Less than 15 seconds since last save", save().status);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(save().ok);
        // The query reads the server, confirming that the second value was uploaded.
        assertEquals("2", query().cloud.getStringValue("a1"));
    }

    @Test
    public void changeStateIsSentWhileInFlightAndBackToChangedOnFailure() throws Exception {
        YFStorageAgent.set("a1", "1");
        GameStorage storage = manager.getStorage();
        // Setting a key marks it as changed with "1" under the key's "_state" entry.
        assertEquals("1", storage.getStringValue("a1_state"));

        // A server that takes the request and never answers, until it goes away.
        String origin = System.getProperty("sdk.server");
        // A backlog of 1 on an ephemeral loopback port: connections complete, but nothing ever
        // reads or replies, so the upload hangs.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty("sdk.server", "http://127.0.0.1:" + silent.getLocalPort());
        Result failed = new Result();
        try {
            CloudArchiveSync.saveArchive(storage, failed, false);
            // While the request hangs, the key's state reads "2"; closing the socket then ends the
            // request with a failure.
            assertEquals("2", storage.getStringValue("a1_state"));
            silent.close();
            assertFalse(failed.await().ok);
        } finally {
            // Restores the server address even if an assertion fails, so later calls reach
            // StubServer again.
            System.setProperty("sdk.server", origin);
            silent.close();
        }
        // On failure the state goes back to "1" and the storage time stays 0.
        assertEquals("1", storage.getStringValue("a1_state"));
        assertEquals(0, storage.getTime());

        Result saved = new Result();
        CloudArchiveSync.saveArchive(storage, saved, false);
        assertTrue(saved.await().ok);
        // After a success the state is "0" and no archive counts as changed, so getChangedArchives
        // returns null rather than an empty map.
        assertEquals("0", storage.getStringValue("a1_state"));
        assertNull(storage.getChangedArchives());

        // resetStorageState2Chanded marks every saved key as changed again; a1 is the only key
        // here.
        storage.resetStorageState2Chanded();
        assertEquals(Collections.singleton("a1"), storage.getChangedArchives().keySet());
    }

    @Test
    public void saveWithUserIdThenDeleteTheAskedKeysThenAll() throws Exception {
        YFStorageAgent.set("a1", "1");
        YFStorageAgent.set("b2", "2");
        // Waits for both local writes to finish before saving, so the upload carries them.
        flush();
        Result saved = new Result();
        manager.saveWithUserId(YFAuthAgent.getUserid(), saved);
        assertTrue(saved.await().ok);
        // The cloud holds both keys plus an "m" entry that the test never set.
        assertEquals(new HashSet<>(Arrays.asList("a1", "b2", "m")), query().cloud.getAllArchives().keySet());

        Result deleted = new Result();
        // An array deletes only the named keys; null deletes the whole archive, which then reads
        // as empty.
        CloudArchiveSync.deleteArchives(new String[]{"a1"}, deleted);
        assertTrue(deleted.await().ok);
        assertEquals(new HashSet<>(Arrays.asList("b2", "m")), query().cloud.getAllArchives().keySet());

        deleted = new Result();
        CloudArchiveSync.deleteArchives(null, deleted);
        assertTrue(deleted.await().ok);
        assertTrue(query().cloud.isEmpty());
    }
}
