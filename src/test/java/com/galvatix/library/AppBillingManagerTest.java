/*
 * Runs AppBillingManager as the second activity uses it, with a fresh manager and store connection
 * in every test, and checks what reaches the Unity receiver "Billing". setup sends the same two
 * products as the other IAP test. Product state comes from GoogleBillingUtil.setTestProduct and is
 * set back to 0 after each test. This manager answers through _OnIap and _OnVerify methods and
 * finishes orders by order id.
 */
package com.galvatix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** IAP of the second activity through AppBillingManager; billing answers unpaid unless a test sets a product. */
@RunWith(RobolectricTestRunner.class)
public class AppBillingManagerTest {
    private AppBillingManager iap;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh manager over a store connection not yet made, as at the app's start.
        reset(AppBillingManager.class, "_Instance");
        reset(GoogleBillingUtil.class, "instance");
        iap = AppBillingManager.Instance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        iap.init(activity);
        iap.setBillingHandler("Billing");
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void tearDown() {
        GoogleBillingUtil.setTestProduct("gems", 0);
        GoogleBillingUtil.setTestProduct("no_ads", 0);
    }

    /**
     * Nulls a private static field by reflection, so the next Instance() call builds a new object.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private void setup() {
        // Does not idle, so the store connection completes only when unity() runs the looper.
        iap.unitySetupBilling("[{\"sku\":\"gems\",\"type\":1},{\"sku\":\"no_ads\",\"type\":0}]");
    }

    private static List<String> unity() throws Exception {
        return unity("Billing");
    }

    /**
     * Runs the posted answers, then answers what reached Unity's receiver as "method msg [freeRestore]"
     * and forgets it (the IAP bridges' messages).
     */
    public static List<String> unity(String receiver) throws Exception {
        // Runs posted store answers first, so they are in the list when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String line : UnityPlayer.messages) {
                String[] parts = line.split(" ", 3);
                // Every message must be addressed to the given receiver.
                assertEquals(receiver, parts[0]);
                JSONObject data = new JSONObject(parts[2]);
                String freeRestore = data.optString("freeRestore");
                // Order ids are masked, so a message of "GPA.1234-5678|gems" is listed as
                // "GPA|gems" and lines compare equal across runs.
                lines.add((parts[1] + " " + data.get("msg") + (freeRestore.isEmpty() ? "" : " " + freeRestore))
                        .replaceAll("GPA[-.0-9]*", "GPA"));
            }
            // Clearing makes each call return only what arrived since the previous one.
            UnityPlayer.messages.clear();
        }
        return lines;
    }

    @Test
    public void purchaseBeforeTheStoreIsReadyFails404ThenUnpaidFails100() throws Exception {
        setup();
        iap.purchaseInApp("gems");
        // The first buy comes before the connection has completed and fails with 404; unity() then
        // idles, so the second buy reaches the store and fails unpaid with 100.
        assertEquals("[_OnIapPurchaseFail 404]", unity().toString());
        iap.purchaseInApp("gems");
        assertEquals("[_OnIapPurchaseFail 100]", unity().toString());
    }

    @Test
    public void queryAnswersEmptyBeforeSetupThenTheProductDetails() throws Exception {
        iap.queryPurchase();
        // Before any setup, the query answers an empty msg.
        assertEquals("[_OnIapQueryResult ]", unity().toString());
        GoogleBillingUtil.setTestProduct("no_ads", 1);
        setup();
        // Discards the messages from setup.
        unity();
        iap.queryPurchase();
        assertEquals("[_OnIapQueryResult [{\"productId\":\"no_ads\",\"price\":\"$0.99\","
                + "\"price_currency_code\":\"USD\",\"price_amount_micros\":\"990000\"}]]", unity().toString());
    }

    @Test
    public void purchasesAreDeliveredAndEachOrderVerifiedOnce() throws Exception {
        GoogleBillingUtil.setTestProduct("gems", 1);
        GoogleBillingUtil.setTestProduct("no_ads", 1);
        setup();
        unity();
        for (int i = 0; i < 2; i++) {
            iap.purchaseInApp("gems");
            // Each buy of gems gets its own order, and each order is verified once.
            assertEquals("[_OnIapPurchaseSuccess GPA|gems, _OnVerifySuccess GPA|gems|inapp]", unity().toString());
        }
        // The consumed orders stay unfinished, and are restored, until Unity says it delivered them.
        iap.restorePurchase();
        // Both unfinished gems orders come back together in one message, joined by a comma and
        // marked as a free restore.
        assertEquals("[_OnIapPurchaseSuccess GPA|gems,GPA|gems yes]", unity().toString());
        // Finishing each stored unfinished order by its id must report true.
        for (String order : activity.getPreferences(0).getStringSet("KEY_UNFINISHED_IAP", null)
                .toArray(new String[0])) {
            assertTrue(iap.notifySkuFinished(order));
        }
        iap.restorePurchase();
        // With no order left unfinished, restore has nothing to give and fails with 0.
        assertEquals("[_OnIapPurchaseFail 0]", unity().toString());
        // A managed product is delivered and verified at once.
        iap.purchaseInApp("no_ads");
        assertEquals("[_OnIapPurchaseSuccess GPA|no_ads, _OnVerifySuccess GPA|no_ads|inapp]", unity().toString());
    }

    @Test
    public void ownedProductsAreRestoredAndABuyOfOneRestoresToo() throws Exception {
        setup();
        unity();
        // Set after setup, so the products become owned only for the restore.
        GoogleBillingUtil.setTestProduct("gems", 2);
        GoogleBillingUtil.setTestProduct("no_ads", 2);
        iap.restorePurchase();
        assertEquals("[_OnIapPurchaseSuccess GPA|no_ads yes, _OnIapPurchaseSuccess GPA|gems yes]", unity().toString());
        iap.purchaseInApp("no_ads");
        // Buying the owned no_ads answers with the restore line rather than a new purchase.
        assertEquals("[_OnIapPurchaseSuccess GPA|no_ads yes]", unity().toString());
    }

}
