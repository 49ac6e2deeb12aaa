package com.zenratra.sdk.cconfig.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences file of the remote config module (last version and update time).
 */
public class SharedPreferencesUtils {
    private static final String SP_NAME = "cconfig_sp";

    public static SharedPreferences getSharedPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
