package com.zenratra.sdk.dataacqu.constant;

/**
 * Field names of the stored and uploaded rows. Names without the "__" prefix are working fields
 * that DBManager reads and removes before an upload.
 */
public enum FieldConstant {
    __APPID("__appid"),
    __NONE_ID("__none_id"),
    __EVENT("__event"),
    __DATA_TYPE("__data_type"),
    __DID("__did"),
    __FID("__fid"),
    __BID("__bid"),
    __NETWORK_NAME("__network_name"),
    __SESSION_ID("__session_id"),
    __EVENT_TIME("__event_time"),
    __EVENT_MS("__event_ms"),
    __FIRST_START_TIME("__first_start_time"),
    __ACTIVITE_DAYS("__activite_days"),
    __PLAY_TIME("__play_time"),
    __REG("__reg"),
    __APP_VERSION("__app_version"),
    __SDK_VERSION("__sdk_version"),
    __PKG("__pkg"),
    __OS("__os"),
    __OS_VERSION("__os_version"),
    __MODEL("__model"),
    __BRAND("__brand"),
    __LANG("__lang"),
    __DATA_STATUS("__data_status"),
    __SDK_SEND_TIME("__sdk_send_time"),
    SIGN("sign"),
    // 1: the row's time was taken from the calibrated clock; 0: DBManager computes it from elapsed_realtime
    SDK_TIME_ISCHECK("sdk_time_ischeck"),
    ELAPSED_REALTIME("elapsed_realtime"),
    // 1: __first_start_time is already set; 0: DBManager computes it
    FIRST_START_TIME_ISCHECK("first_start_time_ischeck"),
    // true on the rows the SDK stores by itself
    IS_SDK("is_sdk");

    private final String name;

    FieldConstant(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
