/*
 * Holds the bit flags that pick analytics back ends and reads string settings from the app
 * manifest's meta-data.
 */
package com.garlavel.libmediation.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class IFAnalyticsInfo
{
    /**
     * Each constant is a separate bit (1, 2, 4), so they can be OR-ed into one flags value and
     * tested with &.
     */
    public static final int FIREBASE = 1;
    public static final int TEA		 = 1 << 1;
    public static final int UMENG	 = 1 << 2;
    private static final String TEA_APP_KEY = "TEA_APPKEY";

    public static String getAppKey_TEA(Context context) {
        return getMetaData(context, TEA_APP_KEY);
    }

    private static final String CHANNEL = "UMENG_CHANNEL";
    public static String getChannel(Context context) {
        return getMetaData(context, CHANNEL);
    }

    /**
     * Reads a manifest meta-data entry as a string; returns null when the key is absent or the app
     * has no meta-data at all.
     */
    public static String getMetaData(Context context, String key)
    {
        String value = null;

        try
        {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object object = appInfo.metaData == null ? null : appInfo.metaData.get(key);
            if (object != null)
            {
                // toString lets non-string meta-data through, e.g. an integer 12 comes back as
                // "12".
                value = object.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // If the package lookup throws NameNotFoundException, value stays null.
        return value;
    }

}
