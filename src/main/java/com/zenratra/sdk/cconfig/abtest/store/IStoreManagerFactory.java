package com.zenratra.sdk.cconfig.abtest.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The A/B module's disk store: one preferences file.
 */
public class IStoreManagerFactory {
    private static final String STORE_NAME = "abtest_store";
    private static SharedPreferences storeManager;

    /**
     * Calling this again replaces the store with the same file, and a null context throws.
     */
    public static synchronized void initStoreManager(Context context) {
        storeManager = context.getApplicationContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The store, or null before initStoreManager.
     */
    public static synchronized SharedPreferences getStoreManager() {
        return storeManager;
    }
}
