/*
 * Runs InAppBillingManager as Unity does, on a fresh instance per test, and checks the lines it
 * sends to the Unity object "Game". Store behaviour comes from GoogleBillingUtil.setTestProduct:
 * with 0 a buy fails unpaid, with 1 it succeeds, and with 2 the product is already owned. tearDown
 * puts both products back to 0. Messages are read through AppBillingManagerTest.unity, which idles
 * the main looper, formats each message as "method msg [freeRestore]" and clears the list.
 */
package com.galvatix.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.galvatix.library.AppBillingManagerTest;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.unity3d.player.UnityPlayer;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** IAP as Unity runs it through InAppBillingManager; billing answers unpaid unless a test sets a product. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingManagerTest {
    /**
     * The tests show gems (type 1) consumed after a buy and no_ads (type 0) kept.
     */
    private static final String SKUS = "[{\"sku\":\"gems\",\"type\":1},{\"sku\":\"no_ads\",\"type\":0}]";
    private Activity activity;
    private InAppBillingManager iap;

    @Before
    public void setUp() throws Exception {
        // Nulls the static singleton by reflection, so instance() builds a new manager without the
        // setup or unfinished orders of an earlier test.
        Field instance = InAppBillingManager.class.getDeclaredField("mSigleInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        iap = InAppBillingManager.instance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Android2Unity.instance().setmU3DObjectName("Game");
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void tearDown() {
        GoogleBillingUtil.setTestProduct("gems", 0);
        GoogleBillingUtil.setTestProduct("no_ads", 0);
    }

    private void setup() {
        iap.unitySetupBilling(activity, SKUS);
        // Runs the posted store connection, so the store is ready when setup returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unity() throws Exception {
        return AppBillingManagerTest.unity("Game");
    }

    @Test
    public void callsBeforeTheStoreIsSetUpFail() throws Exception {
        // Without idling, the store connection has not completed, so each call gives its not-ready
        // answer: -1 for buying, restoring and history, and an empty query result.
        iap.unitySetupBilling(activity, SKUS);
        iap.purchaseInApp("gems");
        iap.queryPurchase();
        iap.restorePurchase();
        iap.queryHistoryOrders();
        assertEquals("[HandleIABNegative -1, HandleIABQueryResult , HandleIABNegative -1, HandleIABNegative -1]",
                unity().toString());
    }

    @Test
    public void unpaidPurchaseFailsWith100() throws Exception {
        setup();
        iap.purchaseInApp("gems");
        assertEquals("[HandleIABNegative 100]", unity().toString());
    }

    @Test
    public void queryAnswersTheProductDetailsAndASecondSetupTheKeptOnes() throws Exception {
        GoogleBillingUtil.setTestProduct("no_ads", 1);
        setup();
        iap.queryPurchase();
        // Only no_ads, set to 1, appears in the details; gems, left at 0, is not listed.
        String details = "HandleIABQueryResult [{\"productId\":\"no_ads\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}]";
        assertEquals("[" + details + "]", unity().toString());
        // A second setup answers the details it already kept, without a new query.
        iap.unitySetupBilling(activity, SKUS);
        assertEquals("[" + details + "]", unity().toString());
    }

    @Test
    public void purchasesAreDeliveredAndVerifiedUnmanagedOnesOnceConsumed() throws Exception {
        GoogleBillingUtil.setTestProduct("gems", 1);
        GoogleBillingUtil.setTestProduct("no_ads", 1);
        setup();
        iap.purchaseInApp("gems");
        // Each purchase reaches Unity as delivered, then as verified with its order id, which the
        // reader masks to GPA.
        assertEquals("[HandleIABPositive gems, VerifyFinish GPA|gems|inapp]", unity().toString());
        iap.purchaseInApp("no_ads");
        assertEquals("[HandleIABPositive no_ads, VerifyFinish GPA|no_ads|inapp]", unity().toString());
        // The consumed product stays unfinished until Unity says it delivered it.
        assertTrue(iap.notifySkuFinished("gems"));
        // A second report for the same sku finds nothing left to finish.
        assertFalse(iap.notifySkuFinished("gems"));
    }

    @Test
    public void ownedProductsAreRestoredAndABuyOfOneRestoresToo() throws Exception {
        setup();
        // Set after setup, so both products become owned only at restore time.
        GoogleBillingUtil.setTestProduct("gems", 2);
        GoogleBillingUtil.setTestProduct("no_ads", 2);
        iap.restorePurchase();
        assertEquals("[HandleIABPositive no_ads yes, HandleIABPositive gems yes]", unity().toString());
        iap.purchaseInApp("no_ads");
        // Buying the owned no_ads answers with the restore line rather than a new purchase.
        assertEquals("[HandleIABPositive no_ads yes]", unity().toString());
    }

    @Test
    public void unmanagedProductsOwnedAtSetupAreConsumed() throws Exception {
        GoogleBillingUtil.setTestProduct("gems", 2);
        GoogleBillingUtil.setTestProduct("no_ads", 2);
        setup();
        // gems, owned at setup, is consumed without any message to Unity, so the restore below
        // returns only no_ads.
        assertEquals("[]", unity().toString());
        iap.restorePurchase();
        assertEquals("[HandleIABPositive no_ads yes]", unity().toString());
    }

    @Test
    public void unfinishedPurchaseIsRestoredUntilResetAllIap() throws Exception {
        GoogleBillingUtil.setTestProduct("gems", 1);
        setup();
        iap.purchaseInApp("gems");
        unity();
        iap.restorePurchase();
        assertEquals("[HandleIABPositive gems yes]", unity().toString());

        // resetAllIap forgets the unfinished gems order and empties the activity's preferences, so
        // the restore that follows fails with 0.
        iap.resetAllIap();
        assertFalse(iap.notifySkuFinished("gems"));
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());
        iap.restorePurchase();
        assertEquals("[HandleIABNegative 0]", unity().toString());
    }
}
