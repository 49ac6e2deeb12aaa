/*
 * Checks ad flows from AdsManager to Unity and Adjust. setUp initialises the manager on a fresh
 * activity, has SDKAgent load ads with no delay and runs pending main-looper work. It then clears
 * Unity's messages and Adjust's tracked list, so only the test's own events remain. Each test
 * shows ads or calls the listener directly, idles the looper, and compares the ordered
 * HandleAdsResult summaries and the tracked Adjust events.
 */
package com.galvatix.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.unity3d.player.UnityPlayer;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.AdListener;
import com.yifants.sdk.SDKAgent;
import com.zenratra.sdk.dataacqu.sqlite.DBManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.CollectorService;

/** The ads Unity asks for through AdsManager, answered by SDKAgent's ads through AdsManager's listener. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private final AdsManager ads = AdsManager.instance();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads.init(activity);
        SDKAgent.setDelayLoadAdsTime(0);
        SDKAgent.onLoadAds(activity);
        // Idling before the clear means anything sent to Unity while loading is dropped rather
        // than counted by a test.
        idle();
        Android2Unity.instance().setmU3DObjectName("Game");
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        synchronized (Adjust.tracked) {
            Adjust.tracked.clear();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ad results Unity got, as "type event platform". */
    private static List<String> adResults() throws Exception {
        List<String> results = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String line : UnityPlayer.messages) {
                String[] parts = line.split(" ", 3);
                // Every captured line must be a HandleAdsResult sent to Game; any other message
                // fails the test here.
                assertEquals("Game HandleAdsResult", parts[0] + " " + parts[1]);
                JSONObject data = new JSONObject(parts[2]).getJSONObject("data");
                // A missing adType or adPlatform shows as "-", so an absent field reads
                // differently from an empty one in the summary.
                results.add(data.optString("adType", "-") + " " + data.getString("adEvent") + " "
                        + data.optString("adPlatform", "-"));
            }
        }
        return results;
    }

    private static String adjust() {
        synchronized (Adjust.tracked) {
            return Adjust.tracked.toString();
        }
    }

    @Test
    public void rewardedVideoReachesUnityAndAddsACompletedAd() throws Exception {
        assertTrue(ads.hasVideoAds());
        ads.showVideoAds();
        idle();

        // Order: the video opens, rewards and closes, and a new one is loaded afterwards.
        assertEquals("[video AdsExpanded stub, video AdsRewarded stub, video AdsCollapsed stub, video AdsLoaded stub]",
                adResults().toString());
        // ad_date is left out of the match because its value varies.
        assertTrue(adjust(), adjust().contains("trackEvent d2ue3u {ad_pid=stub_video, ad_adtype=video, ad_adnet=stub, "
                + "ad_adpage=main, ad_event=1, ad_date="));
        // The reward's user_add row is stored, or already sent to the collector.
        Field field = DBManager.class.getDeclaredField("mUserDataDBHelper");
        field.setAccessible(true);
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = ((SQLiteOpenHelper) field.get(null)).getReadableDatabase()
                .rawQuery("SELECT event_values FROM easpro_user_android WHERE event_key = ?", new String[]{"user_add"})) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0));
            }
        }
        // The row may already have gone to the collector, so both sources are joined before the
        // check.
        rows.append(CollectorService.rows("user"));
        assertTrue(rows.toString(), rows.toString().contains("\"total_complete_ad\":1"));
    }

    @Test
    public void interstitialIsShownAndClosedWithoutReward() throws Exception {
        assertTrue(ads.hasInterstitial("level_end"));
        ads.showInterstitial(true, 3, "level_end");
        idle();

        assertEquals("[interstitial AdsExpanded stub, interstitial AdsCollapsed stub, interstitial AdsLoaded stub]",
                adResults().toString());
        assertTrue(adjust(), adjust().contains("ad_adtype=interstitial, ad_adnet=stub, ad_adpage=level_end, "
                + "ad_event=1"));

        // Hiding the interstitial asks the SDK to hide that, not the banner.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures stdout, where SDKAgent prints the call, and restores it in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            ads.hideInterstitial();
        } finally {
            System.setOut(out);
        }
        assertEquals("[SDKAgent] hideInterstitial", printed.toString().trim());
    }

    @Test
    public void bannerNativeAndIconShowsReachUnityAsExpanded() throws Exception {
        assertTrue(ads.hasNativeAds() && ads.hasPlayIconAds());
        ads.showBanner();
        ads.showNativeAds(0, 0, 300, 200);
        ads.showPlayIconAds(0, 0, 50, 50);
        idle();

        assertEquals("[banner AdsExpanded stub, native AdsExpanded stub, icon AdsExpanded stub]",
                adResults().toString());
        // The banner has no page: Adjust gets it empty.
        assertTrue(adjust(), adjust().contains("ad_adtype=banner, ad_adnet=stub, ad_adpage=, ad_event=1"));
    }

    @Test
    public void sdkCallbacksWithNullFieldsAndFailures() throws Exception {
        // Takes AdsManager's private listener, so SDK callbacks can be fed straight to it.
        Field field = AdsManager.class.getDeclaredField("listener");
        field.setAccessible(true);
        AdListener listener = (AdListener) field.get(ads);

        listener.onAdShow(new AdBase());
        listener.onAdClicked(new AdBase());
        AdBase failed = new AdBase();
        failed.type = "video";
        failed.name = "stub";
        // The error and not-found callbacks both reach Unity as AdsFailed, carrying the type and
        // name set on failed.
        listener.onAdError(failed, "no fill", null);
        listener.onAdNoFound(failed);

        // A show's null fields reach Unity and Adjust empty; a click's reach Unity as they are.
        assertEquals("[ AdsExpanded , - AdsClicked -, video AdsFailed stub, video AdsFailed stub]",
                adResults().toString());
        // The entry with ad_event 1 comes from the show and the one with 2 from the click, both
        // with empty fields.
        assertTrue(adjust(), adjust().contains("{ad_pid=, ad_adtype=, ad_adnet=, ad_adpage=, ad_event=1, ad_date="));
        assertTrue(adjust(), adjust().contains("{ad_pid=, ad_adtype=, ad_adnet=, ad_adpage=, ad_event=2, ad_date="));
    }
}
