package com.norrivex.railway.empire.tycoon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.aihelp.init.AIHelpSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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

    @Test
    public void backShowsTheExitPromptInsteadOfClosing() {
        UnityPlayerActivity activity = start();
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
