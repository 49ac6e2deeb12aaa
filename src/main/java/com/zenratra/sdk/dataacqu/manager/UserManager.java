package com.zenratra.sdk.dataacqu.manager;

import android.content.Context;
import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.utils.CacheUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a user row: the system fields at the top level of the stored JSON, the preset
 * fields (with the caller's fields) under "props".
 */
public class UserManager {

    private static UserManager instance;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public Map<String, Object> getUserSystemFieldsMap(Context context) {
        Map<String, Object> map = new HashMap<>();
        PresetFieldsManager.putIdFields(map);
        PresetFieldsManager.putTimeFields(map);
        return map;
    }

    /**
     * is_sdk marks the rows the SDK stores by itself (isSendPreset); only those carry the SDK's
     * own fields: the first launch (user_setonce), one more active day (user_add), the login
     * account (user_set).
     */
    public Map<String, Object> getUserPresetFieldsMap(Context context, String dataType, boolean isSendPreset) {
        Map<String, Object> map = new HashMap<>();
        map.put(FieldConstant.IS_SDK.getName(), isSendPreset);
        if (!isSendPreset) {
            return map;
        }
        CacheUtils cacheUtils = EventDataManager.cacheUtils;
        AppInfo appInfo = AppInfo.getInstance();
        if ("user_setonce".equals(dataType)) {
            long firstStartTime = TimeCalibrationUtil.getTime(SystemClock.elapsedRealtime()) / 1000L;
            if (PresetFieldsManager.isCalibrated()) {
                map.put(FieldConstant.__FIRST_START_TIME.getName(), firstStartTime);
                map.put(FieldConstant.FIRST_START_TIME_ISCHECK.getName(), "1");
                cacheUtils.putLong("__first_start_time", firstStartTime);
            } else {
                // 未校准：DBManager 发送时以校准时间计算 __first_start_time
                map.put(FieldConstant.FIRST_START_TIME_ISCHECK.getName(), "0");
            }
            map.put(FieldConstant.__APP_VERSION.getName(), appInfo.versionName);
            map.put(FieldConstant.__OS.getName(), "android");
            map.put(FieldConstant.__MODEL.getName(), appInfo.model);
            map.put(FieldConstant.__BRAND.getName(), appInfo.brand);
            // 首次启动已记录（EventDataUtils.isFirstStartApp 读取）
            cacheUtils.putString("first_start_app", String.valueOf(firstStartTime));
        } else if ("user_add".equals(dataType)) {
            map.put(FieldConstant.__ACTIVITE_DAYS.getName(), 1);
        } else if ("user_set".equals(dataType)) {
            map.put(FieldConstant.__BID.getName(), PresetFieldsManager.cacheString(cacheUtils, "__bid"));
            map.put(FieldConstant.__NETWORK_NAME.getName(), PresetFieldsManager.cacheString(cacheUtils, "__network_name"));
            map.put(FieldConstant.__APP_VERSION.getName(), appInfo.versionName);
        }
        return map;
    }
}
