/*
 * Robolectric tests that drive YFDataAgent's public tracking calls and check the rows that reach a
 * local stub collector server, including fid, region, day-count and retry handling. Each test gets
 * a fresh device id, and rowsOfThisTest filters the collector's rows by it, so rows of earlier
 * tests on the same server do not count. setUp waits for the shared worker thread, clears queued
 * user rows and starts the agent again; each test then polls with await or awaitRow until the
 * expected rows arrive. Waits keep idling the main looper, because collection work may need the
 * main thread to make progress.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Looper;

import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.listener.GetFidCallBack;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;
import com.zenratra.sdk.dataacqu.sqlite.DBManager;
import com.zenratra.sdk.dataacqu.sqlite.QueuedRows;
import com.zenratra.sdk.dataacqu.utils.ThreadPoolsUtils;
import com.zenratra.utils.CacheUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.CollectorService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YFDataAgentTest {

    private Application app;
    /**
     * A fresh "did-<uuid>" per test, written to the cache under "_did"; rowsOfThisTest keeps only
     * collector rows whose __did equals it.
     */
    private String did;
    /**
     * Filled by setUp's init callbacks: "ok" on success, the failure message otherwise.
     */
    private final List<String> initResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        // Cleared here as well as in tearDown, so a refusal left on by an earlier failing test
        // does not block this one's uploads.
        CollectorService.refuseUploads(false);
        app = RuntimeEnvironment.getApplication();
        // The app's start stores its rows on the collection's worker thread: let it finish first.
        awaitWorker();
        // Earlier tests' user rows still queued would be sent ahead of this test's rows, since
        // user rows go one at a time; deleting them keeps awaitRow from waiting behind them.
        QueuedRows.dropUserRows();
        // The rows stored from here on carry a device id of this test's own (rows of earlier tests
        // may still be stored and sent).
        did = "did-" + UUID.randomUUID();
        CacheUtils.get(app).putString("_did", did);
        // The app's own start ran before the stand-in server was up: start again, as the app does.
        // The upload timers already run from the first start in this JVM, and a Timer refuses a
        // task scheduled twice: this start schedules none.
        DBManager.mUserTimer = null;
        DBManager.mEventTimer = null;
        YFDataAgent.init(app, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                initResults.add("ok");
            }

            @Override
            public void onInitFailed(String msg) {
                initResults.add(msg);
            }
        });
        // Checked right after init with no wait, so the success callback must have run before init
        // returned, and exactly once: a second "ok" or a failure message would make the list
        // differ.
        assertEquals("[ok]", initResults.toString());
    }

    @After
    public void tearDown() throws Exception {
        // Reset even when a test such as failedUploadKeepsRowsAndALaterUploadSendsThem stops early
        // with uploads still refused.
        CollectorService.refuseUploads(false);
        // Work still running on that thread when the test's Android is torn down may never end.
        awaitWorker();
    }

    /** Waits until the collection's worker thread has done what it was given. */
    private static void awaitWorker() throws Exception {
        // A no-op posted to the same executor counts this latch down only once the work queued
        // ahead of it has run, since the test treats the executor as one worker thread.
        final CountDownLatch done = new CountDownLatch(1);
        ThreadPoolsUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Work on that thread may wait for the main thread, which runs only when the test idles it.
        for (long end = System.currentTimeMillis() + 30000; !done.await(50, TimeUnit.MILLISECONDS); ) {
            assertTrue("collection worker busy", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void trackEventsReachesCollectorWithFidTimeAndLowerCaseKeys() throws Exception {
        // Mixed-case keys: the row must come back with them lower-cased ("level", "mode") and
        // without "Level".
        Map<String, Object> properties = new HashMap<>();
        properties.put("Level", 3);
        properties.put("Mode", "hard");
        YFDataAgent.trackEvents("level_start", properties);

        JSONObject row = awaitRow("event", "level_start", "mode", "hard");
        JSONObject props = row.getJSONObject("props");
        assertEquals(3, props.getInt("level"));
        assertEquals("hard", props.getString("mode"));
        assertFalse(props.has("Level"));
        assertEquals("game_app", row.getString("__appid"));
        assertFalse(row.getString("__fid").isEmpty());
        // __event_time is in seconds, so the clock in milliseconds is divided by 1000; a gap under
        // 600 s, that is 10 minutes, passes.
        assertTrue(Math.abs(row.getLong("__event_time") - System.currentTimeMillis() / 1000) < 600);
        assertFalse(row.has("elapsed_realtime"));
        assertFalse(row.has("sdk_time_ischeck"));
        // and the start's own launch row
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rowsOfThisTest("event", "launch").isEmpty();
            }
        });
    }

    @Test
    public void aConfigAssetWithoutItsSectionsStillStartsTheCollection() throws Exception {
        // The build packs no assets: the app's config asset comes from an apk of the test's own.
        File apk = File.createTempFile("config", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/game_app.json"));
            out.write("{\"data\":\"{}\"}".getBytes(StandardCharsets.UTF_8));
        }
        // AssetManager's public no-argument constructor and addAssetPath are hidden Android API,
        // so both are reached by reflection.
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Wraps the test application, through the instance initializer's attachBaseContext, and
        // differs from it only in answering the temporary apk's assets.
        Application withConfig = new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // Lets setUp's work finish and switches to a new device id, so the launch row awaited
        // below can only come from this init.
        awaitWorker();
        did = "did-" + UUID.randomUUID();
        CacheUtils.get(app).putString("_did", did);
        // Outcome callbacks are ignored: the test passes only if the launch row still reaches the
        // collector.
        YFDataAgent.init(withConfig, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailed(String msg) {
            }
        });

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rowsOfThisTest("event", "launch").isEmpty();
            }
        });
    }

    @Test
    public void aFidReplyWithoutAFidEndsTheRequestAsFailed() throws Exception {
        // The start's own fid request has had its answer.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventDataUtils.isFid();
            }
        });
        // Two replies to try: a body that is not JSON, and a JSON reply with code "200" whose fid
        // is empty.
        for (String reply : new String[]{"<html>busy</html>", "{\"code\":\"200\",\"data\":{\"fid\":\"\"}}"}) {
            CollectorService.answerNextFidLogin(reply);
            final List<String> answers = new CopyOnWriteArrayList<>();
            EventDataUtils.getFid("0", "game_app", did, "", "", new GetFidCallBack() {
                @Override
                public void onSuccess(String fid) {
                    answers.add("fid " + fid);
                }

                @Override
                public void onFailed(String exception) {
                    answers.add("failed");
                }
            });
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !answers.isEmpty();
                }
            });
            // The reply itself is the assertion message, so a failure shows which of the two
            // replies broke.
            assertEquals(reply, "[failed]", answers.toString());
            // trackEvents asks for a fid again only when no request is in flight
            assertEquals(reply, 0, EventDataUtils.fidRequestStatus);
        }
    }

    @Test
    public void trackUserSetReachesCollectorAndAnUnchangedValueIsNotStoredAgain() throws Exception {
        // The second call differs only in the key's case; after lower-casing it matches the stored
        // value, so it is not stored again. The third changes the value, giving [first, second] in
        // arrival order.
        YFDataAgent.trackUserSet(map("Nick", "first"));
        YFDataAgent.trackUserSet(map("nick", "first"));
        YFDataAgent.trackUserSet(map("Nick", "second"));

        awaitRow("user", "user_set", "nick", "second");
        List<String> nicks = new ArrayList<>();
        for (JSONObject row : rowsOfThisTest("user", "user_set")) {
            nicks.add(row.getJSONObject("props").optString("nick"));
        }
        assertEquals("[first, second]", nicks.toString());
    }

    @Test
    public void trackUserSetOnceAndTrackUserAddReachCollector() throws Exception {
        YFDataAgent.trackUserSetOnce(map("Channel", "store"));
        YFDataAgent.trackUserAdd(map("Coins", 5));

        assertFalse(awaitRow("user", "user_setonce", "channel", "store").getString("__fid").isEmpty());
        assertFalse(awaitRow("user", "user_add", "coins", 5).getString("__fid").isEmpty());
    }

    @Test
    public void sdkDailyUserAddIsSentOnceADay() throws Exception {
        // A daily row was sent today; once the day mark is lost, a start stores one more, which is
        // not sent.
        CacheUtils.get(app).putString("userAdd_lastTime", String.valueOf(System.currentTimeMillis() / 1000));
        CacheUtils.get(app).putInt("__isFirstTimeEveryDay", -1);
        YFDataAgent.init(app, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailed(String msg) {
            }
        });
        // Marker row: once it arrives, rows queued ahead of it have been sent, so a missing
        // __activite_days row is not just a row still in flight.
        YFDataAgent.trackUserAdd(map("marker", "after"));

        awaitRow("user", "user_add", "marker", "after");
        for (JSONObject row : rowsOfThisTest("user", "user_add")) {
            assertFalse(row.toString(), row.getJSONObject("props").has("__activite_days"));
        }
    }

    @Test
    public void dayCountsGoOnIntoANewYear() throws Exception {
        awaitWorker();
        // Last counted on 26 December of last year (the year and the day of year).
        int lastDecember = (Calendar.getInstance().get(Calendar.YEAR) - 1) * 1000 + 360;
        CacheUtils cache = CacheUtils.get(app);
        cache.putInt("__activite_days", lastDecember);
        cache.putInt("__activite_days_count", 4);
        cache.putInt("__isFirstTimeEveryDay", lastDecember);

        assertEquals(5, EventDataUtils.activiteDays());
        assertEquals(5, EventDataUtils.activiteDays());
        assertTrue(EventDataUtils.isFirstTimeEveryDay());
        assertFalse(EventDataUtils.isFirstTimeEveryDay());
    }

    @Test
    public void aRowThatCannotBeSentLeavesTheRestOfItsBatchSent() throws Exception {
        // A NaN has no JSON form, so its row is stored empty and fails checking. Holding the
        // upload's lock puts both rows into one batch.
        synchronized (DBManager.class) {
            YFDataAgent.trackEvents("unsendable", map("ratio", Double.NaN));
            YFDataAgent.trackEvents("after_unsendable", map("k", "v"));
        }
        // Passes only if the good row of the same batch reaches the collector.
        awaitRow("event", "after_unsendable", "k", "v");
    }

    @Test
    public void failedUploadKeepsRowsAndALaterUploadSendsThem() throws Exception {
        // Uploads are refused until the collector has seen "retried" among refused rows. Allowing
        // uploads again must then bring the same row in through a later upload.
        CollectorService.refuseUploads(true);
        YFDataAgent.trackEvents("retried", map("try", "one"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return containsEvent(CollectorService.refusedRows("event"), "retried");
            }
        });

        CollectorService.refuseUploads(false);
        awaitRow("event", "retried", "try", "one");
    }

    @Test
    public void emptyPropertyMapsStoreNothing() throws Exception {
        // One empty map for each tracking call, then a non-empty event and user_add as markers of
        // when the earlier calls have been handled.
        Map<String, Object> empty = new HashMap<>();
        YFDataAgent.trackEvents("empty_event", empty);
        YFDataAgent.trackUserSet(empty);
        YFDataAgent.trackUserSetOnce(empty);
        YFDataAgent.trackUserAdd(empty);
        YFDataAgent.trackEvents("after_empty", map("k", "v"));
        YFDataAgent.trackUserAdd(map("marker", "after_empty"));

        awaitRow("event", "after_empty", "k", "v");
        awaitRow("user", "user_add", "marker", "after_empty");
        assertFalse(containsEvent(CollectorService.rows("event"), "empty_event"));
        // Every user row of this device except user_add must carry props, so no empty set or
        // set-once row was stored.
        for (JSONObject row : CollectorService.rows("user")) {
            if (did.equals(row.optString("__did")) && !"user_add".equals(row.optString("__data_type"))) {
                assertTrue(row.toString(), row.getJSONObject("props").length() > 0);
            }
        }
        // Exactly one user_add row, the marker, so the empty trackUserAdd stored nothing.
        assertEquals(1, rowsOfThisTest("user", "user_add").size());
    }

    @Test
    public void getRegionAnswersTheGeoServiceCountry() throws Exception {
        final List<String> answers = new ArrayList<>();
        YFDataAgent.getRegion(new RegionCallback() {
            @Override
            public void onRegSuccess(String region) {
                answers.add(region);
            }

            @Override
            public void onRegFailed(String msg) {
                answers.add("failed " + msg);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        // The test expects the answer and the "_geo_cty" cache entry to be the default locale's
        // country code.
        assertEquals("[" + Locale.getDefault().getCountry() + "]", answers.toString());
        assertEquals(Locale.getDefault().getCountry(), CacheUtils.get(app).getString("_geo_cty"));
    }

    private static Map<String, Object> map(String key, Object value) {
        // Single-entry HashMap for calls that need one property.
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** The rows of this test's device of one kind (an event name, or a user row's data type). */
    private List<JSONObject> rowsOfThisTest(String table, String kind) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : CollectorService.rows(table)) {
            // Event rows are told apart by "__event", user rows by "__data_type".
            String rowKind = "event".equals(table) ? row.optString("__event") : row.optString("__data_type");
            if (did.equals(row.optString("__did")) && kind.equals(rowKind)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean containsEvent(List<JSONObject> rows, String eventName) {
        for (JSONObject row : rows) {
            if (eventName.equals(row.optString("__event"))) {
                return true;
            }
        }
        return false;
    }

    /** Waits for this test's row of that kind whose props hold key = value, and answers it. */
    private JSONObject awaitRow(final String table, final String kind, final String key, final Object value) throws Exception {
        // One-element array, so the anonymous Callable can hand the matched row back.
        final JSONObject[] found = new JSONObject[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JSONObject row : rowsOfThisTest(table, kind)) {
                    // Compared as strings, so an int such as 5 matches a props value 5.
                    if (String.valueOf(value).equals(row.optJSONObject("props").optString(key))) {
                        found[0] = row;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any wait. Between checks it idles the main looper and
        // sleeps 100 ms, failing after 90000 ms, about 900 passes.
        long deadline = System.currentTimeMillis() + 90000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
