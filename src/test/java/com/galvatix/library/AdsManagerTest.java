/*
 * Runs AdsManager's rewarded video and records its effects in three lists, which setUp clears:
 * UnityPlayer.messages, Adjust.tracked and FirebaseAnalytics.logged. The manager is a process-wide
 * singleton, initialised on a new activity in each test. The main looper is idled by hand, so
 * loads and show callbacks run only where a test calls idle. MaxRewardedAd.testRevenue sets the
 * revenue each shown ad reports, and tearDown sets it back to 0.
 */
package com.galvatix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rewarded video of the second activity: AdsManager over AppLovin MAX, revenue to Firebase and Adjust. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private final AdsManager ads = AdsManager.Instance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads.setAdsHandler("Ads");
        ads.init(activity, null);
        clear(UnityPlayer.messages);
        clear(Adjust.tracked);
        clear(FirebaseAnalytics.logged);
    }

    @After
    public void tearDown() {
        MaxRewardedAd.testRevenue = 0;
    }

    /**
     * Each list can be filled from other threads, so it is cleared and read under its own lock.
     */
    private static void clear(List<String> list) {
        synchronized (list) {
            list.clear();
        }
    }

    private static String text(List<String> list) {
        synchronized (list) {
            return list.toString();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the expected Unity line for a rewarded event: receiver Ads, method _OnHandleAdsResult
     * and a JSON payload.
     */
    private static String unity(String event, String platform) {
        return "Ads _OnHandleAdsResult {\"type\":\"json\",\"data\":{\"adType\":\"REWARDED\",\"adEvent\":\"" + event
                + "\",\"adPlatform\":\"" + platform + "\"}}";
    }

    @Test
    public void rewardedVideoIsShownRewardedAndLoadedAgain() {
        // Right after init no video has loaded; the load completes only once the looper runs.
        assertFalse(ads.hasVideoAds());
        idle();
        assertTrue(ads.hasVideoAds());
        ads.showVideoAds();
        idle();

        assertEquals("[" + unity("AdsShow", "AppLovin") + ", " + unity("AdsRewarded", "AppLovin") + "]",
                text(UnityPlayer.messages));
        // After the reward, a new video has already been loaded.
        assertTrue(ads.hasVideoAds());
    }

    @Test
    public void videoNotReadyReachesUnityAsCollapsed() {
        idle();
        ads.showVideoAds();
        // No idle follows, so the list holds only what the calls reported at once: a single
        // collapsed report.
        ads.showVideoAds();
        assertEquals("[" + unity("AdsCollapsed", "LoadFailed") + "]", text(UnityPlayer.messages));
    }

    @Test
    public void videoAskedForBeforeTheSdkIsInitializedIsNotReady() {
        // A new manager rather than the singleton; its SDK start never runs because the looper is
        // not idled.
        AdsManager early = new AdsManager();
        early.setAdsHandler("Ads");
        early.init(activity, null);
        early.showVideoAds();
        assertEquals("[" + unity("AdsCollapsed", "LoadFailed") + "]", text(UnityPlayer.messages));
    }

    @Test
    public void revenueBelowOneCentIsCarriedThenReported() {
        idle();
        MaxRewardedAd.testRevenue = 0.004;
        // Three shows at 0.004 each: 0.004 and 0.008 stay below one cent and are carried, and the
        // third reaches 0.012 and is reported.
        for (int i = 0; i < 3; i++) {
            ads.showVideoAds();
            idle();
        }

        String logged = text(FirebaseAnalytics.logged);
        // Four pieces around the pattern mean three impression entries.
        assertEquals(logged, 4, logged.split("ad_impression \\{ad_format=Rewarded, ad_platform=appLovin, "
                + "ad_source=AppLovin, ad_unit_name=YOUR_AD_UNIT_ID, currency=USD, value=0.004\\}").length);
        // The carried total is kept as a float, so 0.012 reads back as 0.012000000104308128 when
        // widened to double.
        assertTrue(logged, logged.endsWith(", Total_Ads_Revenue_001 {currency=USD, value=0.012000000104308128}]"));
        assertEquals(1, logged.split("Total_Ads_Revenue_001").length - 1);
        // After the report the cache is set back to 0; the default of -1 would show the key
        // missing.
        assertEquals(0f, activity.getSharedPreferences("TaichiTroasCache", 0).getFloat("TaichiTroasCache", -1), 0);
        assertTrue(text(Adjust.tracked).contains(
                "trackAdRevenue applovin_max_sdk 0.004 USD network=AppLovin unit=YOUR_AD_UNIT_ID placement=null"));
    }

    @Test
    public void purchaseRevenueIsLoggedAsAnImpression() {
        // trackARO reports a purchase amount as an ad impression with source google_purchase.
        Helper.Instance().init(activity);
        Helper.Instance().trackARO(1.99);
        assertEquals("[ad_impression {ad_format=google, ad_platform=appLovin, ad_source=google_purchase, "
                + "ad_unit_name=cd_tech, currency=USD, value=1.99}]", text(FirebaseAnalytics.logged));
    }
}
