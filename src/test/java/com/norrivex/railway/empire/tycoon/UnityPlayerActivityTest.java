/*
 * Starts the launcher UnityPlayerActivity under Robolectric and checks three things: the SDK start
 * reaches AIHelpSupport's init, calls to Unity made before the receiver is named still arrive, and
 * back opens an exit dialog instead of finishing. start() ensures the StubServer is running,
 * clears AIHelpSupport's log, builds the activity and idles the main looper so posted start-up
 * work has run.
 */
package com.norrivex.railway.empire.tycoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavel.libmediation.bridge.Android2Unity;
import com.unity3d.player.UnityPlayer;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The launcher activity as Android starts it: the SDK start, and back showing the exit prompt. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private UnityPlayerActivity start() {
        StubServer.ensureStarted();
        synchronized (AIHelpSupport.sent) {
            AIHelpSupport.sent.clear();
        }
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startRunsTheSdkStartUpToSupport() {
        start();
        synchronized (AIHelpSupport.sent) {
            assertTrue(AIHelpSupport.sent.toString(), AIHelpSupport.sent.toString().contains("init"));
        }
    }

    /** The three calls' messages to Unity, once the receiver is named "Game". */
    private static List<String> sendAll(UnityPlayerActivity activity, String nameFirst) throws Exception {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // With nameFirst empty, the three calls happen while no receiver is named; their messages
        // are expected to reach Game only once it is named below.
        activity.SetU3DGameObjectName(nameFirst);
        Android2Unity.instance().callUnity3D("HandleIABPositive", "coins_100", "yes");
        Android2Unity.instance().callUnity3D("HandleIABQueryResult", new JSONArray("[\"coins_100\"]"));
        Android2Unity.instance().callUnity3D("HandleTimeResult", new JSONObject("{\"a\":1}"), new JSONObject("{\"b\":2}"));
        activity.SetU3DGameObjectName("Game");
        List<String> sent = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String line : UnityPlayer.messages) {
                // Keeps only lines sent to Game by the three handlers and drops any other messages
                // the activity sends. The regex needs a space after the handler name, so the
                // arguments must follow.
                if (line.matches("Game Handle(IABPositive|IABQueryResult|TimeResult) .*")) {
                    sent.add(line);
                }
            }
        }
        return sent;
    }

    @Test
    public void callsMadeBeforeUnityNamesItsReceiverReachItAsMade() throws Exception {
        UnityPlayerActivity activity = start();
        List<String> direct = sendAll(activity, "Game");
        assertEquals(3, direct.size());
        // The deferred list must equal the direct one, with the same lines in the same order.
        assertEquals(direct, sendAll(activity, ""));
    }

    @Test
    public void backShowsTheExitPromptInsteadOfClosing() {
        UnityPlayerActivity activity = start();
        // Clears earlier dialogs so that getLatestAlertDialog returns the one opened by back.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
