package com.zenratra.sdk.cconfig.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Request fields and manifest meta-data of the remote config and A/B modules.
 */
public class ParmUtils {

    /**
     * The fields every config and A/B request carries: app id (the APP_KEY meta-data, or the
     * package name when it is missing), package, app version name and code, and OS version.
     * Answers null when they cannot be read.
     */
    public static JSONObject getCofigField(Context context) {
        if (context == null) {
            return null;
        }
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            Object appKey = getMetaData(context, "APP_KEY");
            JSONObject fields = new JSONObject();
            fields.put("appid", appKey == null || TextUtils.isEmpty(appKey.toString()) ? packageName : appKey.toString());
            fields.put("package", packageName);
            fields.put("app_version", info.versionName);
            fields.put("app_version_code", info.versionCode);
            fields.put("os_version", Build.VERSION.RELEASE);
            return fields;
        } catch (Exception e) {
            YLog.d("ParmUtils getCofigField failed " + e.getMessage());
            return null;
        }
    }

    /**
     * A boolean meta-data value of the application; false when it is absent.
     */
    public static boolean getBoobleMetaData(Context context, String key) {
        Object value = getMetaData(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    private static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (Exception e) {
            YLog.d("ParmUtils meta-data " + key + " failed " + e.getMessage());
            return null;
        }
    }
}
