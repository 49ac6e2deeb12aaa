/*
 * Drives GalvaTixSDK the way Unity's calls do, inside a Robolectric launcher activity that is
 * built fresh for every test. Results are read back from recording lists: UnityPlayer.messages for
 * what reached Unity, Adjust.tracked for tracked events, and CollectorService rows or the cloud
 * archive for uploads. The SDK object and the storage manager are single per process, so state
 * left by one test is seen by the next. For that reason, tests that sign in log out at their end,
 * and setUp clears Unity's messages and the Facebook session. Waits poll against deadlines and
 * idle the main looper so that work posted there runs.
 */
package com.galvatix.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;
import com.facebook.login.LoginManager;
import com.garlavel.libmediation.PrivacyActivy;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norrivex.railway.empire.tycoon.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.sdk.dataacqu.sqlite.QueuedRows;
import com.zenratra.storage.m.GameStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.storage.StorageManager;
import storage.query.QueryCallback;
import stubserver.CollectorService;
import stubserver.StubServer;

/** The calls Unity makes on GalvaTixSDK, from the launcher activity that starts it. */
@RunWith(RobolectricTestRunner.class)
public class GalvaTixSDKTest {
    /**
     * The one SDK object of the process; every test in the class works on this same instance.
     */
    private final GalvaTixSDK sdk = GalvaTixSDK.instance();
    private Activity activity;

    @BeforeClass
    public static void startServer() {
        // Up before the first test's app starts, so the start's analytics login reaches it.
        StubServer.ensureStarted();
    }

    @Before
    public void setUp() {
        // Unity messages are addressed to this object name.
        Android2Unity.instance().setmU3DObjectName("Game");
        // Cleared under the list's lock, since callbacks on other threads append to it.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // Each test starts without a Facebook session left behind by an earlier test.
        LoginManager.getInstance().logOut();
        // Creating, starting and resuming the launcher runs the SDK start that the tests rely on.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Waits for Unity's message to that method and answers its payload. */
    public static JSONObject unity(String method) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            synchronized (UnityPlayer.messages) {
                for (Iterator<String> it = UnityPlayer.messages.iterator(); it.hasNext(); ) {
                    // Each message is "receiver method payload"; splitting on the first two spaces
                    // keeps any spaces inside the JSON payload intact.
                    String[] line = it.next().split(" ", 3);
                    if (line[1].equals(method)) {
                        // The matched message is removed, so two waits for the same method need
                        // two messages, as with the binding test's two HandleBindingSuccess
                        // answers.
                        it.remove();
                        return new JSONObject(line[2]);
                    }
                }
            }
            // Between scans, runs what was posted to the main looper, because many answers reach
            // Unity only from there; gives up after 20 seconds of wall time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // fail throws AssertionError, so the null return is never reached.
        fail("no " + method + " to Unity");
        return null;
    }

    /**
     * Answers the last n entries of Adjust's record; with 10 entries and n = 4, that is indices 6
     * to 9.
     */
    private static List<String> lastTracked(int n) {
        synchronized (Adjust.tracked) {
            return Adjust.tracked.subList(Adjust.tracked.size() - n, Adjust.tracked.size());
        }
    }

    /**
     * Registers one app for the intent, so Robolectric's package manager resolves it instead of
     * finding nothing; tests use this to take the SDK off its fallback path.
     */
    private void installAppFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app.example";
        info.activityInfo.name = "app.example.Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "app.example";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void eventsReachAdjustWithTheirParameterOnlyWhenNameAndValueAreGiven() {
        sdk.sendEvent("tok1");
        sdk.sendEventWithParam("tok2", "level", "5");
        // A null value drops the parameter, so tok3 is tracked with an empty map, like tok1 and
        // tok4.
        sdk.sendEventWithParam("tok3", "level", null);
        sdk.adjustTrack("tok4");
        assertEquals("[trackEvent tok1 {}, trackEvent tok2 {level=5}, trackEvent tok3 {}, trackEvent tok4 {}]",
                lastTracked(4).toString());
    }

    @Test
    public void bindingReportsItsTypeAndMakesTheAccountSocialUntilLogout() throws Exception {
        sdk.logoutFacebook();
        assertFalse(sdk.isSocialAccount());

        sdk.bindFacebookAccount();
        // Binding answers the account type in msg: 2 for Facebook here and 4 for Google below.
        assertEquals("2", unity("HandleBindingSuccess").getString("msg"));
        assertTrue(sdk.isSocialAccount());
        sdk.bindGoogleAccount();
        assertEquals("4", unity("HandleBindingSuccess").getString("msg"));

        sdk.logoutFacebook();
        assertFalse(sdk.isSocialAccount());
        // Logout also clears the auth agent's signed-in user, not only the social flag.
        assertNull(YFAuthAgent.getCurrentUser());
    }

    @Test
    public void failedSignInReportsBindingFailed() throws Exception {
        // The next login attempt fails, which the SDK must turn into HandleBindingFailed; Google
        // sign-in is armed the same way below.
        LoginManager.failNextLogIn();
        sdk.bindFacebookAccount();
        assertEquals("void", unity("HandleBindingFailed").getString("type"));

        GoogleSignIn.failNextSignIn();
        sdk.bindGoogleAccount();
        assertEquals("void", unity("HandleBindingFailed").getString("type"));
    }

    /** The user of an earlier session, kept on the device, as the app's start finds it. */
    private static void returningUser(String id) {
        // Writes the stored user in the form the auth agent reads at start (a JSON object with
        // user id, sign-in type and account), then reruns the agent's application start over it.
        RuntimeEnvironment.getApplication().getSharedPreferences("yf_auth_user", Context.MODE_PRIVATE).edit()
                .putString("current_user", "{\"userid\":\"" + id + "\",\"stype\":\"facebook\",\"saccount\":\"fb-" + id + "\"}")
                .commit();
        YFAuthAgent.onApploctionCreated(RuntimeEnvironment.getApplication());
    }

    /** Waits until the signed-in user's cloud archive holds the value. */
    private static void awaitCloud(String key, String value) throws Exception {
        // A one-element array, so the anonymous callback can hand its answer out to the loop.
        final String[] cloud = new String[1];
        // Queries again every 50 ms until the latest answer equals the value, and fails after 15
        // seconds.
        for (long end = System.currentTimeMillis() + 15000; !value.equals(cloud[0]); Thread.sleep(50)) {
            assertTrue(key + " in the cloud: " + cloud[0], System.currentTimeMillis() < end);
            StorageManager.getDefault().queryArchives(new String[]{key}, new QueryCallback() {
                @Override
                public void onQueryFinished(GameStorage gameStorage) {
                    // A null archive counts as not yet holding the value.
                    cloud[0] = gameStorage == null ? null : gameStorage.getStringValue(key);
                }

                @Override
                public void onQueryFailed(String errorMsg) {
                }
            });
        }
    }

    @Test
    public void commitDataUploadsTheChangesOnceSynced() throws Exception {
        // The manager is one per process: forget the saves of earlier tests.
        StorageManager.getDefault().lastSaveTime = 0;
        StorageManager.getDefault().saveInProgress = false;
        // A fresh random value per run, so a match in the cloud can only come from this run's
        // upload.
        String mark = UUID.randomUUID().toString();
        // The user id carries the mark as well, so each run signs in as a user with no earlier
        // cloud data.
        returningUser("player-" + mark);
        sdk.openCloudArchive();
        sdk.setData("a1", mark);
        // The login's sync finds an empty cloud and sends the device's archive up.
        sdk.login();
        awaitCloud("a1", mark);
        // Waits up to 5 seconds for the login's save to end, so the commit below starts while no
        // save is running.
        for (long end = System.currentTimeMillis() + 5000; StorageManager.getDefault().saveInProgress; Thread.sleep(20)) {
            assertTrue("save still running", System.currentTimeMillis() < end);
        }

        sdk.setData("c5", mark);
        // Moves Robolectric's clock 15 seconds past the login's save, whose time the manager keeps
        // in lastSaveTime.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        sdk.commitdata();
        awaitCloud("c5", mark);
        sdk.logoutFacebook();
    }

    @Test
    public void returningUserIsTakenUpByLoginAndRedeemsItsUserCode() throws Exception {
        // Starts with no signed-in user, so the save right after has no user to complete for.
        sdk.logoutFacebook();
        sdk.saveData();
        // USER-2001 is the code of user player-1.
        returningUser("player-1");
        synchronized (UnityPlayer.messages) {
            // Neither the save without a user nor the stored user by itself has told Unity that
            // the data is complete.
            assertFalse(UnityPlayer.messages.toString().contains("HandleDataComplete"));
        }

        // Login takes up the stored user, and only after that does a save end with
        // HandleDataComplete.
        sdk.login();
        sdk.saveData();
        unity("HandleDataComplete");

        sdk.verifyCDKey("USER-2001");
        // A redeemed code answers its code and reward type inside the data object.
        JSONObject data = unity("HandleCDKEYSuccess").getJSONObject("data");
        assertEquals("USER-2001", data.getString("cdkey"));
        assertEquals("gems:50", data.getString("type"));
        sdk.logoutFacebook();
    }

    @Test
    public void trackCallsReachTheCollector() throws Exception {
        QueuedRows.dropUserRows();
        String mark = UUID.randomUUID().toString();
        // The random mark goes into the event's properties, so the collector row matched below
        // belongs to this run.
        sdk.trackEASEvent("gx_event", "{\"mark\":\"" + mark + "\"}");
        sdk.trackLevelUpDevice(1);
        // The comma list forms one user-data record; the checks below expect its first field as
        // last_gem 5 and its last field as last_map 7.
        sdk.trackUserData("5,1,0,2,3,10,4,7");

        // Uploads run in the background, so the collector is polled for up to 90 seconds.
        long end = System.currentTimeMillis() + 90000;
        boolean event = false;
        boolean add = false;
        boolean set = false;
        // Each flag is OR-ed in, so a row seen in one round keeps its check passed while later
        // rounds look for the others.
        while (!(event && add && set)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (JSONObject row : CollectorService.rows("event")) {
                event |= mark.equals(row.getJSONObject("props").optString("mark"))
                        && "gx_event".equals(row.optString("__event"));
            }
            for (JSONObject row : CollectorService.rows("user")) {
                JSONObject props = row.getJSONObject("props");
                // The level-up of 1 must arrive as a user_add row that adds 1 to total_up_area.
                add |= "user_add".equals(row.optString("__data_type")) && props.optInt("total_up_area") == 1;
                set |= props.optInt("last_map") == 7 && props.optInt("last_gem") == 5;
            }
        }
    }

    @Test
    public void ratingOpensTheReviewFlowOnceThenTheStorePage() {
        sdk.preInAppRatting();
        shadowOf(Looper.getMainLooper()).idle();
        // The first market request after the rating prompt runs the in-app review flow and starts
        // no activity.
        sdk.intentToMarket();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        String id = activity.getPackageName();
        // With no app for market: links, the second request falls back to the store's web page.
        sdk.intentToMarket();
        assertEquals("https://play.google.com/store/apps/details?id=" + id,
                shadowOf(activity).getNextStartedActivity().getDataString());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        // Once an app handles the market: URI, the request opens that instead.
        installAppFor(market);
        sdk.intentToMarket();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void mailOpensAChooserWithTheAppAndVersionOrToastsWithoutAMailApp() {
        sdk.sendEmail();
        // With no app for mailto, the SDK shows a toast and starts nothing.
        assertEquals("find mail app falied !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@support.example"));
        installAppFor(mail);
        sdk.sendEmail();
        // With a mail app present, the request is wrapped in a chooser; its inner intent carries
        // the mailto address and a subject naming the game and its version.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mail.getData(), sent.getData());
        assertEquals("Game(android-v1.570.5086)", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void webPagesOpen() {
        // Web pages open in the library's own activity, which takes the address from the "url"
        // extra.
        sdk.showWebsite("https://site.example/privacy");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivy.class.getName(), web.getComponent().getClassName());
        assertEquals("https://site.example/privacy", web.getStringExtra("url"));

        // The Facebook page opens as a plain view intent of its web address.
        sdk.intentToFacebookMainPage();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/000000000000000", page.getDataString());

        // In the page: a store link on a device without a store app leaves the page open; back
        // while a page loads closes the loading dialog with the page.
        PrivacyActivy privacy = Robolectric.buildActivity(PrivacyActivy.class, web).setup().get();
        WebView view = privacy.findViewById(com.garlavel.libmediation.R.id.id_webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Makes Robolectric throw ActivityNotFoundException for intents that no app resolves, so
        // the store link below really has nowhere to go.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The client still answers true and claims the link, so the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=none"));
        assertFalse(privacy.isFinishing());
        client.onPageStarted(view, "https://site.example/terms", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        privacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(privacy.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitPromptFinishesTheGameOnlyOnExit() {
        sdk.showExit();
        // The negative button dismisses the prompt and leaves the game running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        sdk.showExit();
        // The positive button finishes the launcher activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverTimeReachesUnity() throws Exception {
        long before = System.currentTimeMillis();
        sdk.getServerTime();
        // The server time arrives in msg as milliseconds; it must fall between the two local
        // readings taken around the call.
        long time = Long.parseLong(unity("HandleTimeResult").getString("msg"));
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }
}
