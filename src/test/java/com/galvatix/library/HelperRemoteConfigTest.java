/*
 * Runs Helper's remote config check end to end and waits for what it forwards to Unity. Before
 * each test the StubServer is started if needed, ConfigProcess.restart resets the remote config
 * singletons, and the recorded Unity messages are emptied, so only this run's messages count. The
 * test then polls those messages for the fetched config value and a two-letter region line.
 */
package com.galvatix.library;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.zenratra.sdk.cconfig.ConfigProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Pattern;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HelperRemoteConfigTest {
    /** The adjust_iaa_iap_gp value of the stand-in server's config.json. */
    private static final String SERVER_VALUE = "{\"iaa\":[0.01,0.05,0.1],\"iap\":[0.99,4.99]}";

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        ConfigProcess.restart();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    /**
     * Returns whether any recorded message matches the regular expression as a whole. It holds the
     * list's lock while iterating, because messages may still be added from other threads.
     */
    private static boolean received(String line) {
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                if (message.matches(line)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void remoteConfigCheckSendsTheFetchedConfigToUnity() throws Exception {
        Helper.Instance().init(Robolectric.buildActivity(Activity.class).setup().get());
        Helper.Instance().RemoteConfigCheck();
        // Pattern.quote turns the JSON's brackets, dots and quotes into literal text inside the
        // regex.
        String expected = "AndroidRemoteConfig OnUpdateConfig " + Pattern.quote(SERVER_VALUE);
        // The region is the country the geo service gave (cached by an earlier start or asked now).
        String region = "AndroidRemoteConfig OnUpdateRegion [A-Z]{2}";
        // Polls every 50 ms for up to 20 seconds and stops early once both lines have arrived. If
        // either line is still missing, the asserts below print the full message list.
        for (long end = System.currentTimeMillis() + 20000;
                !(received(expected) && received(region)) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(UnityPlayer.messages.toString(), received(expected));
        assertTrue(UnityPlayer.messages.toString(), received(region));
    }
}
