/*
 * Reads the app's own manifest data through the PackageManager.
 */
package com.zenratra.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /** The app's meta-data value for key as text, or null when the app has none. */
    public static String getMetaDataInApp(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            // toString turns a number or boolean meta-data value into its text, such as 123 into
            // "123".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is reported the same way as a missing key: null.
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
