/*
 * Gives the bridges one static entry point for analytics. Every call except getRegion is forwarded
 * unchanged to the EventDataManager singleton. getRegion answers from the cached country when
 * EventDataUtils.isGeo reports one. Otherwise it asks the geo service through HttpUtils.get,
 * parses the reply, stores the country under _geo_cty and answers. On each path the callback
 * receives exactly one of onRegSuccess or onRegFailed.
 */
package com.zenratra.sdk.dataacqu;

import android.app.Application;

import biz2.Geo;

import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;
import com.zenratra.utils.http.Callback;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Request;
import com.zenratra.utils.http.Response;

import java.io.IOException;
import java.util.Map;

/**
 * The analytics calls the bridges make, each going to EventDataManager.getInstance().
 */
public class YFDataAgent {

    public static void init(Application context, AcquInitCallBack callBack) {
        EventDataManager.getInstance().init(context, callBack);
    }

    public static void trackEvents(String eventName, Map<String, Object> properties) {
        EventDataManager.getInstance().trackEvents(eventName, properties);
    }

    public static void trackUserSet(Map<String, Object> properties) {
        EventDataManager.getInstance().trackUserSet(properties);
    }

    public static void trackUserAdd(Map<String, Object> properties) {
        EventDataManager.getInstance().trackUserAdd(properties);
    }

    public static void trackUserSetOnce(Map<String, Object> properties) {
        EventDataManager.getInstance().trackUserSetOnce(properties);
    }

    public static void setLoginAccount(String bid, String netWorkName) {
        EventDataManager.getInstance().setLoginAccount(bid, netWorkName);
    }

    public static void setLogSwitch(boolean isDebug) {
        EventDataManager.getInstance().setLogSwitch(isDebug);
    }

    /**
     * Answers the country the geo service gave: the cached one, or asks the service (as
     * EventDataUtils.getGeo does at init) and caches its answer.
     */
    public static void getRegion(final RegionCallback callback) {
        // The cached path returns at once, without a request.
        if (EventDataUtils.isGeo()) {
            callback.onRegSuccess(EventDataManager.cacheUtils.getString("_geo_cty"));
            return;
        }
        HttpUtils.get("https://geo.example/getgeo", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Network errors reach onRegFailed with the exception's message.
                LogUtils.e(" getRegion onFailure: " + e.getMessage());
                callback.onRegFailed(e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                String country;
                try {
                    // A reply that fails to parse goes to onRegFailed and leaves the cached
                    // country unchanged.
                    country = Geo.Response.parseFrom(response.responseContent).getCty();
                } catch (Exception e) {
                    LogUtils.e(" getRegion is Exception: " + e.getMessage());
                    callback.onRegFailed(e.getMessage());
                    return;
                }
                // When the cache is not set up yet, the country is still answered but is not
                // stored.
                if (EventDataManager.cacheUtils != null) {
                    EventDataManager.cacheUtils.put("_geo_cty", country);
                }
                callback.onRegSuccess(country);
            }
        });
    }

    public static void onPause() {
        EventDataManager.getInstance().onPause();
    }

    public static void onResume() {
        EventDataManager.getInstance().onResume();
    }

    public static void onDestroy() {
        EventDataManager.getInstance().onDestroy();
    }
}
