// Stand-in for the game SDK's Google Play billing helper (com.yifants.sdk.purchase): not the real
// library. It answers unpaid: setup succeeds, queries find no product details, nothing is owned and
// a purchase is canceled. Only a test's own setTestProduct call makes a product purchasable or
// owned. Answers come on the main thread.
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingUtil {
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static GoogleBillingUtil instance;
    /** sku -> 1 purchasable, 2 owned (set by tests only). */
    private static final Map<String, Integer> testProducts = new LinkedHashMap<>();
    /** sku -> the purchase that owns it. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int orderCount;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean autoConsume;
    private boolean debug;
    private boolean ready;
    private String[] inAppSkus = new String[0];
    private OnStartSetupFinishedListener setupListener;
    private OnQueryFinishedListener queryListener;
    private OnQueryUnConsumeOrderListener unConsumeListener;
    private OnPurchaseFinishedListener purchaseListener;
    private OnConsumeFinishedListener consumeListener;
    private OnQueryHistoryQurchaseListener historyListener;
    private OnQueryPurchasesAsyncListener purchasesListener;

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<GoogleDetails> details);

        void onQueryFail(int responseCode, String skuType, List<GoogleDetails> details);

        void onQueryError();
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> unConsumeOrders);

        void onQueryUnConsumeFail(int responseCode, String message);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchasePending(int responseCode, Purchase purchase);

        void onPurchaseCanceled();

        void onPurchaseError(String reason);

        void onPurchaseFailed(int responseCode);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode, String message);

        void onRepeatConsume(String purchaseToken);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchases);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> purchases);
    }

    /**
     * For tests only: state 1 makes the product purchasable, 2 makes it owned (and purchasable),
     * 0 makes it unknown again.
     */
    public static void setTestProduct(String sku, int state) {
        synchronized (testProducts) {
            owned.remove(sku);
            testProducts.remove(sku);
            if (state > 0) {
                testProducts.put(sku, state);
            }
            if (state == 2) {
                owned.put(sku, newPurchase(sku));
            }
        }
    }

    private static Purchase newPurchase(String sku) {
        int n = ++orderCount;
        try {
            return new Purchase(new JSONObject()
                    .put("orderId", "GPA.0000-0000-0000-" + n)
                    .put("productId", sku)
                    .put("purchaseToken", "token-" + n + "-" + sku)
                    .put("purchaseState", 0)
                    .put("purchaseTime", System.currentTimeMillis())
                    .toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsume) {
        this.autoConsume = autoConsume;
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] skus) {
        this.inAppSkus = skus;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        setupListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        queryListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        unConsumeListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        purchaseListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        consumeListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
        historyListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener listener) {
        purchasesListener = listener;
        return this;
    }

    /** Connects to the store; once set up, the orders left unconsumed are reported. */
    public GoogleBillingUtil build(Activity activity) {
        a();
        main.post(new Runnable() {
            @Override
            public void run() {
                List<GooglePurchase> orders = new ArrayList<>();
                for (Purchase purchase : ownedPurchases()) {
                    orders.add(new GooglePurchase(purchase.getOriginalJson()));
                }
                if (unConsumeListener != null) {
                    unConsumeListener.onQueryUnConsumeSuccess(0, orders);
                }
            }
        });
        return this;
    }

    public void setDebugAble(boolean debug) {
        this.debug = debug;
    }

    public boolean isReady() {
        return ready;
    }

    /** (Re)connects to the store. */
    public void a() {
        print("startConnection");
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (setupListener != null) {
                    setupListener.onSetupSuccess();
                }
            }
        });
    }

    public void queryInventoryInApp() {
        print("querySkuDetails inapp " + Arrays.toString(inAppSkus));
        main.post(new Runnable() {
            @Override
            public void run() {
                List<GoogleDetails> details = new ArrayList<>();
                for (String sku : inAppSkus) {
                    if (testState(sku) > 0) {
                        details.add(new GoogleDetails(sku, 990000, "USD", "$0.99"));
                    }
                }
                if (queryListener != null) {
                    queryListener.onQuerySuccess("inapp", details);
                }
            }
        });
    }

    public void queryHistoryInApp() {
        print("queryPurchaseHistory inapp");
        main.post(new Runnable() {
            @Override
            public void run() {
                if (historyListener != null) {
                    historyListener.onPurchaseHistoryResponse("inapp", 0, ownedPurchases());
                }
            }
        });
    }

    public void queryPurchasesInApp() {
        print("queryPurchases inapp");
        main.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener != null) {
                    purchasesListener.onQueryPurchasesAsyncCallback("inapp", ownedPurchases());
                }
            }
        });
    }

    public void purchaseInApp(Activity activity, final String sku) {
        print("launchBillingFlow " + sku);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (purchaseListener == null) {
                    return;
                }
                Purchase purchase = null;
                boolean alreadyOwned;
                synchronized (testProducts) {
                    alreadyOwned = owned.containsKey(sku);
                    if (!alreadyOwned && testProducts.containsKey(sku)) {
                        purchase = newPurchase(sku);
                        owned.put(sku, purchase);
                    }
                }
                if (alreadyOwned) {
                    purchaseListener.onPurchaseFailed(ITEM_ALREADY_OWNED);
                } else if (purchase == null) {
                    purchaseListener.onPurchaseCanceled();
                } else {
                    purchaseListener.onPurchaseCompleted(0, purchase);
                    if (autoConsume) {
                        consumeAsync(purchase.getPurchaseToken());
                    }
                }
            }
        });
    }

    public void consumeAsync(final String purchaseToken) {
        print("consume " + purchaseToken);
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                synchronized (testProducts) {
                    for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
                        if (entry.getValue().getPurchaseToken().equals(purchaseToken)) {
                            owned.remove(entry.getKey());
                            found = true;
                            break;
                        }
                    }
                }
                if (consumeListener == null) {
                    return;
                }
                if (found) {
                    consumeListener.onConsumeSuccess(purchaseToken);
                } else {
                    consumeListener.onConsumeFail(ITEM_NOT_OWNED, "item not owned");
                }
            }
        });
    }

    /** Reports to the game's servers whether the product was delivered. */
    public void updateStatus(String sku, int status) {
        print("updateStatus " + sku + " " + status);
    }

    private static int testState(String sku) {
        synchronized (testProducts) {
            Integer state = testProducts.get(sku);
            return state == null ? 0 : state;
        }
    }

    private static List<Purchase> ownedPurchases() {
        synchronized (testProducts) {
            return new ArrayList<>(owned.values());
        }
    }

    private void print(String line) {
        System.out.println("[Billing] " + line);
    }
}
