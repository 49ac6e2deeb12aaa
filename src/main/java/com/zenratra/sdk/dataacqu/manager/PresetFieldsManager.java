/*
 * Builds the top-level fields of each stored event row; UserManager reuses the id and time helpers
 * for user rows. getPresetFields combines the event name, the cached ids, the AppInfo snapshot,
 * the session and active-day counters, and the time fields. The counters are added only when the
 * cache exists. Cache reads fall back to empty strings or are skipped while the cache is unset.
 */
package com.zenratra.sdk.dataacqu.manager;

import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.EventDataUtils;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.utils.CacheUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The preset fields of an event row (the top level of the stored JSON; the caller's fields go
 * under "props").
 */
public class PresetFieldsManager {

    private static PresetFieldsManager instance;

    public static synchronized PresetFieldsManager getInstance() {
        if (instance == null) {
            instance = new PresetFieldsManager();
        }
        return instance;
    }

    /**
     * Returns a new HashMap on each call. __sdk_version and __os are the same constants on every
     * row.
     */
    public Map<String, Object> getPresetFields(String eventName) {
        Map<String, Object> map = new HashMap<>();
        map.put(FieldConstant.__EVENT.getName(), eventName);
        putIdFields(map);
        AppInfo appInfo = AppInfo.getInstance();
        map.put(FieldConstant.__PKG.getName(), appInfo.packageName);
        map.put(FieldConstant.__APP_VERSION.getName(), appInfo.versionName);
        map.put(FieldConstant.__SDK_VERSION.getName(), "2.3.1");
        map.put(FieldConstant.__OS.getName(), "android");
        map.put(FieldConstant.__OS_VERSION.getName(), appInfo.osVersion);
        map.put(FieldConstant.__MODEL.getName(), appInfo.model);
        map.put(FieldConstant.__BRAND.getName(), appInfo.brand);
        map.put(FieldConstant.__LANG.getName(), appInfo.language);
        if (EventDataManager.cacheUtils != null) {
            // 本次启动内的序号，init 时重置
            map.put(FieldConstant.__SESSION_ID.getName(), EventDataUtils.addSessionId("__session_id"));
            // 活跃天数，发送时由 DBManager 以缓存值重写
            map.put(FieldConstant.__ACTIVITE_DAYS.getName(), EventDataUtils.activiteDays());
        }
        putTimeFields(map);
        return map;
    }

    /** __appid, a new __none_id, and the device and account ids the cache holds. */
    static void putIdFields(Map<String, Object> map) {
        CacheUtils cacheUtils = EventDataManager.cacheUtils;
        // A fresh random id on each call, so each row gets its own __none_id even for the same
        // event.
        map.put(FieldConstant.__NONE_ID.getName(), UUID.randomUUID().toString());
        map.put(FieldConstant.__APPID.getName(), cacheString(cacheUtils, "EAS_APP_ID"));
        map.put(FieldConstant.__DID.getName(), cacheString(cacheUtils, "_did"));
        map.put(FieldConstant.__FID.getName(), cacheString(cacheUtils, "__fid"));
        map.put(FieldConstant.__BID.getName(), cacheString(cacheUtils, "__bid"));
    }

    /**
     * The row's time. Before the time is calibrated, sdk_time_ischeck is "0" and DBManager computes
     * __event_time from elapsed_realtime when it sends the row.
     */
    static void putTimeFields(Map<String, Object> map) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The clock is read once, so elapsed_realtime, __event_time and __event_ms all describe
        // the same instant.
        long time = TimeCalibrationUtil.getTime(elapsedRealtime);
        map.put(FieldConstant.ELAPSED_REALTIME.getName(), elapsedRealtime);
        // Seconds are computed by integer division: 12345678 ms becomes 12345.
        map.put(FieldConstant.__EVENT_TIME.getName(), time / 1000L);
        map.put(FieldConstant.__EVENT_MS.getName(), time);
        // Stored as the strings "1" and "0", not as a boolean.
        map.put(FieldConstant.SDK_TIME_ISCHECK.getName(), isCalibrated() ? "1" : "0");
    }

    static boolean isCalibrated() {
        // False while the cache is unset, so rows built that early are marked "0".
        return EventDataManager.cacheUtils != null && EventDataManager.cacheUtils.getBoolean("is_calibration_time");
    }

    static String cacheString(CacheUtils cacheUtils, String key) {
        // A null cache and a missing key both give "", so the id fields are never null.
        String value = cacheUtils == null ? null : cacheUtils.getString(key);
        return value == null ? "" : value;
    }
}
