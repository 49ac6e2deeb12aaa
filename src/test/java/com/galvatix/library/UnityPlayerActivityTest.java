/*
 * Starts the second UnityPlayerActivity with Robolectric, idles the main looper, and checks that
 * its start ran the consent flow through PrivacyManager. The expected result is status OBTAINED
 * with Constant.agreePolicy set. agreePolicy is cleared first because it is static and may already
 * be true from another test.
 */
package com.galvatix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.ump.ConsentInformation;
import com.zenratra.core.plugin.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The second activity, started by explicit intent: its start runs the consent flow first. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void startAsksForConsentAndKeepsTheAnswer() {
        Constant.agreePolicy = false;
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, PrivacyManager.Instance().getPrivacyStatus());
        assertTrue(Constant.agreePolicy);
    }
}
