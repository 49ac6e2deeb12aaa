// Stand-in for SafeDK's app hook (an ad-safety SDK): not the real library; records the call.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
        System.out.println("[SafeDK] appClassOnCreateBefore " + context.getPackageName());
    }
}
