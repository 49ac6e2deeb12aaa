/*
 * Checks which IFAnalytics calls reach MobclickAgent, depending on the flags a session is started
 * with. setUp drops the singleton and clears the recorded events so each test starts a new
 * session. track() then starts a session with the given flags and sends two plain events, a level
 * event and a boost event. Flags are combined with bitwise OR.
 */
package com.garlavel.libmediation.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IFAnalyticsTest {
    @Before
    public void setUp() {
        // Clearing the static instance keeps the previous test's session and flags from carrying
        // over.
        IFAnalytics.instance = null;
        synchronized (MobclickAgent.events) {
            MobclickAgent.events.clear();
        }
    }

    private static void track(int flags) {
        IFAnalytics.instance().startSession(RuntimeEnvironment.getApplication(), flags);
        IFAnalytics.instance().trackEvent("shop_open", "coins");
        IFAnalytics.instance().trackEvent("tutorial_done", "");
        IFAnalytics.instance().trackLevelEvent(2, 14, 3, 1);
        IFAnalytics.instance().trackBoostEvent(2, 14, 3, "start");
    }

    @Test
    public void sessionWithUmengSendsEventsLevelsAndBoosts() {
        track(IFAnalyticsInfo.FIREBASE | IFAnalyticsInfo.UMENG);
        // The expected string shows how arguments are logged. trackLevelEvent(2, 14, 3, 1) logs
        // restaurant=2, lv=14, star=3, start_or_end=1, and an event with an empty second argument
        // is logged by its name alone.
        assertEquals("[shop_open coins, tutorial_done, Level {lv=14, restaurant=2, star=3, start_or_end=1}, "
                + "Boost {lv=14, restaurant=2, star=3, start_or_end=start}]", MobclickAgent.events.toString());
    }

    @Test
    public void sessionWithoutUmengSendsNothing() {
        // GalvaTixSDK.init starts the session with flags 2 (TEA only).
        track(IFAnalyticsInfo.TEA);
        assertEquals("[]", MobclickAgent.events.toString());
    }

    @Test
    public void teaSessionStartsInAnAppWithoutMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // Removes the package's meta-data bundle, so the TEA session must start with null
        // meta-data; getChannel then gives null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        track(IFAnalyticsInfo.TEA);
        assertNull(IFAnalyticsInfo.getChannel(app));
    }
}
