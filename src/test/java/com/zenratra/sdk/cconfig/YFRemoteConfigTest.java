/*
 * Tests YFRemoteConfig's fetching, activation, request throttling and A/B experiment handling.
 * Before each test the StubServer is started and ConfigProcess.restart returns the singletons to a
 * fresh-process state. The Unity messages are then cleared and auto-update is turned off. Some
 * tests feed replies straight into handlerMessageOne. Others point the sdk.server system property
 * at a local socket or HttpServer to watch or shape the requests init sends, restoring the
 * property in finally.
 */
package com.zenratra.sdk.cconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.zenratra.sdk.cconfig.db.SharedPreferencesUtils;
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YFRemoteConfigTest {
    /** The adjust_iaa_iap_gp value of the stand-in server's config.json. */
    static final String SERVER_VALUE = "{\"iaa\":[0.01,0.05,0.1],\"iap\":[0.99,4.99]}";
    private static final String KEY = "adjust_iaa_iap_gp";

    private final YFRemoteConfig config = YFRemoteConfig.getInstance();
    private final AtomicInteger fetches = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        ConfigProcess.restart();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // With auto-update off, a fetched value is served only after activeFetchConfig, as
        // fetchedValueIsServedOnlyAfterActivation checks.
        config.setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
    }

    /**
     * Builds a reply whose data field is a JSON string holding one k/v pair. For example,
     * reply(1000, "first") gives updateTime 1000 and data [{"k":"adjust_iaa_iap_gp","v":"first"}].
     */
    private static String reply(long updateTime, String value) {
        return "{\"version\":4,\"updateTime\":" + updateTime + ",\"data\":\"[{\\\"k\\\":\\\"" + KEY
                + "\\\",\\\"v\\\":\\\"" + value + "\\\"}]\"}";
    }

    /** Counts fetches and leaves activation to the test. */
    private void countFetches() {
        config.setOnNewConfigfecthed(new ConfigStatusChangedListener() {
            @Override
            public void onFetchComplete() {
                fetches.incrementAndGet();
            }

            @Override
            public void onActiveComplete() {
            }
        });
    }

    private void awaitFetch() throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds until a fetch completes, then requires exactly
        // one.
        for (long end = System.currentTimeMillis() + 20000; fetches.get() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(1, fetches.get());
    }

    @Test
    public void fetchedValueIsServedOnlyAfterActivation() {
        countFetches();
        config.init(RuntimeEnvironment.getApplication());
        // The reply is handled synchronously, so the fetch count is already 1 on the next line.
        config.handlerMessageOne(1, reply(1000, "first"));
        assertEquals(1, fetches.get());
        assertNull(config.getConfigValue(KEY));
        config.activeFetchConfig();
        assertEquals("first", config.getConfigValue(KEY));

        // A newer updateTime, 1001, counts as a fetch, but the earlier activated value is still
        // served until activation.
        config.handlerMessageOne(1, reply(1001, "second"));
        assertEquals(2, fetches.get());
        assertEquals("first", config.getConfigValue(KEY));
        config.activeFetchConfig();
        assertEquals("second", config.getConfigValue(KEY));
    }

    @Test
    public void replyWithTheStoredUpdateTimeIsNotAppliedAgain() {
        countFetches();
        config.init(RuntimeEnvironment.getApplication());
        config.handlerMessageOne(1, reply(1000, "first"));
        config.activeFetchConfig();
        // A reply with the same updateTime, 1000, is dropped: the fetch count stays 1 and
        // activation keeps the value first.
        config.handlerMessageOne(1, reply(1000, "again"));
        assertEquals(1, fetches.get());
        config.activeFetchConfig();
        assertEquals("first", config.getConfigValue(KEY));
    }

    @Test
    public void secondStartWithinFourHoursSendsNoRequest() throws Exception {
        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(RuntimeEnvironment.getApplication());
        // Stores the last request time as one hour ago, in seconds, so the start below falls
        // inside the four-hour window.
        sp.edit().putLong("cconfig_sp_last_request_time", System.currentTimeMillis() / 1000 - 3600).commit();
        String server = System.getProperty("sdk.server");
        // A listening socket on a free local port, with a 1.5 s accept timeout, receives any
        // request that init sends. The timeout is the passing case, and an accepted connection
        // fails the test.
        try (ServerSocket socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout(1500);
            System.setProperty("sdk.server", "http://127.0.0.1:" + socket.getLocalPort());
            config.init(Robolectric.buildActivity(Activity.class).setup().get());
            socket.accept();
            fail("a request was sent within four hours of the last update");
        } catch (SocketTimeoutException expected) {
        } finally {
            // Restores the previous sdk.server value so later tests reach the StubServer again.
            System.setProperty("sdk.server", server);
        }

        // Five hours after the last update, the next start asks the server again.
        ConfigProcess.restart();
        // restart clears the settings as well, so auto-update is switched off again before the
        // second init.
        config.setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
        sp.edit().putLong("cconfig_sp_last_request_time", System.currentTimeMillis() / 1000 - 5 * 3600).commit();
        countFetches();
        config.init(Robolectric.buildActivity(Activity.class).setup().get());
        awaitFetch();
    }

    /** Waits for the count to reach expected, then a little longer to see that it stays there. */
    private static void awaitCount(AtomicInteger count, int expected) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; count.get() < expected && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // The extra 500 ms catches a count that goes past expected, which waiting only until the
        // target would miss.
        Thread.sleep(500);
        assertEquals(expected, count.get());
    }

    @Test
    public void experimentsAnsweredWithoutExperimentsAreAskedAgainOnceEveryFiveMinutes() throws Exception {
        // A server that answers 200 with no experiments (error 2001) to every request.
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port. Only paths under /abtest/ are counted, and
        // every request gets an empty JSON object with status 200.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/abtest/")) {
                requests.incrementAndGet();
            }
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String stub = System.getProperty("sdk.server");
        try {
            System.setProperty("sdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
            // A/B testing is enabled before init so that the start also requests experiments.
            config.setABTestEnble(true);
            config.init(Robolectric.buildActivity(Activity.class).setup().get());
            // Exactly one experiments request must arrive after init, with no second one in the
            // following half second.
            awaitCount(requests, 1);

            // Each 2001 answer starts one new chain five minutes later, on the app's clock.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
            awaitCount(requests, 2);
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
            awaitCount(requests, 3);
        } finally {
            System.setProperty("sdk.server", stub);
            server.stop(0);
        }
    }

    @Test
    public void abTestEnabledBeforeInitServesExperimentsAndDefaults() throws Exception {
        final CountDownLatch experiments = new CountDownLatch(1);
        config.setABTestEnble(true);
        // The A/B listener opens the latch once experiments arrive, and the test waits up to 20
        // seconds for it.
        config.setABTestOnNewConfigfecthed(experiments::countDown);
        countFetches();
        config.init(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(experiments.await(20, TimeUnit.SECONDS));
        // The config request of the same start must be over before the next test starts.
        awaitFetch();

        // With a default, getABTestValue returns the experiment's value in the default's type, so
        // reward_multiplier gives Integer 2. getExperimentPath names the experiment and group that
        // supplied a parameter.
        assertEquals("grid", config.getABTestValue("shop_layout", "list"));
        assertEquals("grid", config.getABTestValue("shop_layout"));
        assertEquals(Integer.valueOf(2), config.getABTestValue("reward_multiplier", 1));
        assertEquals("exp_101/b", config.getExperimentPath("shop_layout"));
        // A parameter in no experiment falls back to the caller's default.
        assertEquals(Integer.valueOf(5), config.getABTestValue("no_such_param", 5));
        // Without a default, an unknown parameter gives an empty string rather than null, while
        // its experiment path is null.
        assertEquals("", config.getABTestValue("no_such_param"));
        assertNull(config.getExperimentPath("no_such_param"));
    }
}
