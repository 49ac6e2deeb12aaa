/*
 * Exercises Helper through a UnityPlayerActivity built by Robolectric, covering the restart job
 * and the rating flow. setUp builds and sets up the activity, drains the main looper so posted
 * start-up work finishes, and clears the activities started so far. Each test then sees only the
 * intents its own calls start.
 */
package com.galvatix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Helper's jobs as the second activity (which inits it) runs them for Unity. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    private UnityPlayerActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadow = shadowOf(activity);
        shadow.clearNextStartedActivities();
    }

    @Test
    public void doRestartStartsTheLaunchIntentInACleanTaskAndFinishes() {
        Helper.Instance().doRestart();

        Intent intent = shadow.getNextStartedActivity();
        assertEquals("com.norrivex.railway.empire.tycoon.UnityPlayerActivity", intent.getComponent().getClassName());
        // Masks the intent's flags to these two, so any other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingUsesTheInAppReviewOnceThenTheStorePage() {
        Helper.Instance().intentToMarket();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadow.getNextStartedActivity().getDataString());

        // preInAppRatting posts its work to the main looper, so the looper is idled before and
        // after the rating call. With review info prepared, intentToMarket starts no activity,
        // which assertNull checks.
        Helper.Instance().preInAppRatting();
        shadowOf(Looper.getMainLooper()).idle();
        Helper.Instance().intentToMarket();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());

        // The review info is used up: the next rating opens the store page again.
        Helper.Instance().intentToMarket();
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }
}
