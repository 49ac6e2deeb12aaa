package com.zenratra.sdk.dataacqu.utils;

import android.content.Context;

public class NetworkUtils {

    /** True when the device has a connected network (false without a context). */
    public static boolean isNetworkAvailable(Context context) {
        // The null check comes first so isConnected never sees a null context.
        return context != null && com.zenratra.utils.NetworkUtils.isConnected(context);
    }
}
