// Stand-in for the game SDK's purchase record (com.yifants.sdk.purchase): not the real library.
// It reads the purchase's JSON; purchaseState is the state the purchase carries there.
package com.yifants.sdk.purchase;

import org.json.JSONObject;

public class GooglePurchase {
    private final String orderId;
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;

    GooglePurchase(String purchaseJson) {
        try {
            JSONObject json = new JSONObject(purchaseJson);
            orderId = json.optString("orderId");
            productId = json.optString("productId");
            purchaseToken = json.optString("purchaseToken");
            purchaseState = json.optInt("purchaseState");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseType() {
        return "inapp";
    }

    @Override
    public String toString() {
        return "GooglePurchase{" + orderId + ", " + productId + ", state " + purchaseState + "}";
    }
}
