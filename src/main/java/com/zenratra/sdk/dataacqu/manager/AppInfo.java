/*
 * Collects app and device facts into a singleton for the row builders to read. appinfos fills the
 * public fields from the package, Build and the default locale. It also publishes the version code
 * to EventDataManager.versionCode and stores the app id and a device id in
 * EventDataManager.cacheUtils. The fields start as empty strings, so reads made before appinfos
 * give empty values.
 */
package com.zenratra.sdk.dataacqu.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.utils.AppUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * What the collection reads about the app and the device. appinfos caches the app id (manifest
 * meta-data EAS_APP_ID) and the device id (_did) before the first request and sets
 * EventDataManager.versionCode.
 */
public class AppInfo {

    private static AppInfo instance;

    public String packageName = "";

    public String versionName = "";

    public String osVersion = "";

    public String model = "";

    public String brand = "";

    public String language = "";

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    /**
     * EventDataManager.cacheUtils must be set before this call, because it is used here without a
     * null check.
     */
    public void appinfos(Context context) {
        packageName = context.getPackageName();
        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        brand = Build.BRAND;
        language = Locale.getDefault().toString();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            // If the package lookup fails, versionName and versionCode keep their earlier values.
            EventDataManager.versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            LogUtils.e(" appinfos version: " + e.getMessage());
        }
        String appId = AppUtils.getMetaDataInApp(context, "EAS_APP_ID");
        // A missing meta-data value leaves any app id cached earlier in place.
        if (appId != null) {
            EventDataManager.cacheUtils.putString("EAS_APP_ID", appId);
        }
        // 设备 id：ANDROID_ID，取不到时生成一次并缓存
        if (TextUtils.isEmpty(EventDataManager.cacheUtils.getString("_did"))) {
            String did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID is replaced by a random UUID. Once cached, the id is kept,
            // because later calls skip this block.
            if (TextUtils.isEmpty(did)) {
                did = UUID.randomUUID().toString();
            }
            EventDataManager.cacheUtils.putString("_did", did);
        }
        LogUtils.d(" appinfos appid: " + EventDataManager.cacheUtils.getString("EAS_APP_ID") + " did: " + EventDataManager.cacheUtils.getString("_did") + " version: " + EventDataManager.versionCode);
    }
}
