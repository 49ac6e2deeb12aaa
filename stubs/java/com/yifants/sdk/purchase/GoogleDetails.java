// Stand-in for the game SDK's product details (com.yifants.sdk.purchase): not the real library.
package com.yifants.sdk.purchase;

import org.json.JSONObject;

public class GoogleDetails {
    private final String productId;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String formattedPrice;

    GoogleDetails(String productId, long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
        this.productId = productId;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /** The details as Play's JSON. */
    public String getOriginalJson() {
        try {
            return new JSONObject()
                    .put("productId", productId)
                    .put("type", "inapp")
                    .put("price", formattedPrice)
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", priceCurrencyCode)
                    .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
