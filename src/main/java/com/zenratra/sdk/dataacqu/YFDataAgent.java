package com.zenratra.sdk.dataacqu;

import android.app.Application;

import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;

import java.util.Map;

/**
 * The analytics calls the bridges make.
 * SKELETON: signatures only; the analytics issue makes each call go to EventDataManager.getInstance().
 */
public class YFDataAgent {

    public static void init(Application context, AcquInitCallBack callBack) {
    }

    public static void trackEvents(String eventName, Map<String, Object> properties) {
    }

    public static void trackUserSet(Map<String, Object> properties) {
    }

    public static void trackUserAdd(Map<String, Object> properties) {
    }

    public static void trackUserSetOnce(Map<String, Object> properties) {
    }

    public static void setLoginAccount(String bid, String netWorkName) {
    }

    public static void setLogSwitch(boolean isDebug) {
    }

    public static void getRegion(RegionCallback callback) {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }
}
