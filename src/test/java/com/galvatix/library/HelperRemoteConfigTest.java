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

    private static boolean received(String line) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.contains(line);
        }
    }

    @Test
    public void remoteConfigCheckSendsTheFetchedConfigToUnity() throws Exception {
        Helper.Instance().init(Robolectric.buildActivity(Activity.class).setup().get());
        Helper.Instance().RemoteConfigCheck();
        String expected = "AndroidRemoteConfig OnUpdateConfig " + SERVER_VALUE;
        for (long end = System.currentTimeMillis() + 20000; !received(expected) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(UnityPlayer.messages.toString(), received(expected));
    }
}
