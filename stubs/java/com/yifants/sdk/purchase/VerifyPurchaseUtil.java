// Stand-in for the game SDK's purchase verification (com.yifants.sdk.purchase): not the real
// library. Verifying reports the state the purchase carries.
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class VerifyPurchaseUtil {
    private static VerifyPurchaseUtil instance;
    private OnVerifyPurchaseListener listener;
    private int maxVerifyTime;

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase googlePurchase);

        void onVerifyError(int code, GooglePurchase googlePurchase);
    }

    public static synchronized VerifyPurchaseUtil getInstance() {
        if (instance == null) {
            instance = new VerifyPurchaseUtil();
        }
        return instance;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
        this.maxVerifyTime = maxVerifyTime;
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Activity activity) {
        return this;
    }

    public void verifyPurchase(int responseCode, Purchase purchase) {
        final GooglePurchase googlePurchase = new GooglePurchase(purchase.getOriginalJson());
        System.out.println("[Billing] verifyPurchase " + googlePurchase.getOrderId() + " " + googlePurchase.getProductId()
                + " (within " + maxVerifyTime + " s)");
        final OnVerifyPurchaseListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onVerifyFinish(googlePurchase);
                }
            }
        });
    }

    public void verifyPurchase(int responseCode, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            verifyPurchase(responseCode, purchase);
        }
    }
}
