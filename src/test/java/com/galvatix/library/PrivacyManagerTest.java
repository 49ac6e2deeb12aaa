/*
 * Tests PrivacyManager's consent flow against the UMP consent classes and checks what it reports
 * to Adjust. Each test resets Constant.agreePolicy, empties Adjust's tracked call log and builds a
 * fresh Activity. Then init is called and the main looper is idled so the asynchronous consent
 * update and form can run. Finally the status, the agreement flag and the third-party sharing
 * lines are checked. sharing() filters the log down to trackThirdPartySharing lines so other
 * Adjust calls don't change the counts.
 */
package com.galvatix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.zenratra.core.plugin.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    /**
     * Expected log line when consent covers everything: eea, ad_personalization and ad_user_data
     * are all 1.
     */
    private static final String DMA_GRANTED =
            "trackThirdPartySharing enabled=null {google_dma={eea=1, ad_personalization=1, ad_user_data=1}}";

    private Activity activity;

    @Before
    public void setUp() {
        // agreePolicy is static and survives between tests, so it is cleared here; the tests
        // expect it to turn true only through the consent flow.
        Constant.agreePolicy = false;
        synchronized (Adjust.tracked) {
            Adjust.tracked.clear();
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<String> sharing() {
        List<String> lines = new ArrayList<>();
        synchronized (Adjust.tracked) {
            for (String line : Adjust.tracked) {
                if (line.startsWith("trackThirdPartySharing")) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    @Test
    public void consentFlowShowsTheFormOnceThenReportsObtainedAndSharesDma() {
        PrivacyManager.Instance().init(activity);
        // Right after init the status is -1, because the consent update answers asynchronously and
        // has not run until the looper is idled below.
        assertEquals(-1, PrivacyManager.Instance().getPrivacyStatus());
        shadowOf(Looper.getMainLooper()).idle();

        // The form loaded while consent was REQUIRED, so requestPrivacy showed it; dismissing it
        // left consent OBTAINED and sent the DMA flags to Adjust.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, PrivacyManager.Instance().getPrivacyStatus());
        assertTrue(Constant.agreePolicy);
        List<String> sent = sharing();
        assertEquals(1, sent.size());
        assertEquals(DMA_GRANTED, sent.get(0));

        // Next start: the answer is remembered; no form is loaded, asking again shows none.
        Constant.agreePolicy = false;
        PrivacyManager.Instance().init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, PrivacyManager.Instance().getPrivacyStatus());
        assertTrue(Constant.agreePolicy);
        PrivacyManager.Instance().requestPrivacy();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is still one after the second init and requestPrivacy, so a remembered answer
        // sends no further DMA flags.
        assertEquals(1, sharing().size());
    }

    @Test
    public void declinedPurposesReachAdjustAsNotGranted() {
        // The user grants only purpose 1: no personalisation (3, 4), no user data (7).
        ConsentForm.purposeConsents = "1000000000";
        PrivacyManager.Instance().init(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[trackThirdPartySharing enabled=null {google_dma={eea=1, ad_personalization=0, ad_user_data=0}}]",
                sharing().toString());
    }

    @Test
    public void failedUpdateGivesStatusZeroAndNoAgreement() {
        // After failNextUpdate, the update started by init is expected to fail. The test then
        // expects status 0, agreePolicy left false and nothing shared with Adjust.
        ConsentInformation.failNextUpdate();
        PrivacyManager.Instance().init(activity);
        assertEquals(-1, PrivacyManager.Instance().getPrivacyStatus());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, PrivacyManager.Instance().getPrivacyStatus());
        assertFalse(Constant.agreePolicy);
        assertTrue(sharing().isEmpty());
    }

    @Test
    public void adjustDmaEncodesEachFlag() {
        PrivacyManager.Instance().init(activity);
        // The looper is not idled, so the consent flow has shared nothing yet and get(0) is this
        // call's line. The flags map in argument order to eea, ad_personalization and
        // ad_user_data: (true, false, true) gives 1, 0, 1.
        PrivacyManager.Instance().adjustDMA(true, false, true);

        assertEquals("trackThirdPartySharing enabled=null {google_dma={eea=1, ad_personalization=0, ad_user_data=1}}",
                sharing().get(0));
    }
}
