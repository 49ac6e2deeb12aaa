// Stand-in for the Umeng analytics SDK: not the real library.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        System.out.println("[Umeng] init " + deviceType);
    }
}
