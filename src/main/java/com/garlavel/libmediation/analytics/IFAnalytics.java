/*
 * Process-wide analytics front that records which back ends a session enabled and forwards game
 * events to them. startSession must run first: it keeps the context and sets an enabled flag for
 * each bit found in flags, and only the UMeng bit also starts its SDK. The track methods send to
 * UMeng only while its flag is set, so before startSession, or without the UMeng bit, no event is
 * handed to an SDK.
 */
package com.garlavel.libmediation.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFAnalytics {
    protected  static IFAnalytics instance = null;
    /**
     * Lazy singleton: the second null check inside the lock keeps two racing threads from each
     * building an instance.
     */
    public static IFAnalytics instance(){
        if(instance == null){
            synchronized (IFAnalytics.class){
                if(instance == null){
                    instance = new IFAnalytics();
                }
            }
        }
        return instance;
    }

    // Member Attribute
    protected Context context;

    protected boolean isFirebaseInitialized = false;
    protected boolean isTEAInitialized = false;
    protected boolean isUMengtInitialized = false;
    protected boolean isDubugMode = false;

    /**
     * Each back end is tested by masking its bit, e.g. flags = FIREBASE | UMENG = 5: 5 & TEA = 0,
     * so TEA stays off, while 5 & UMENG = 4 turns UMeng on and initializes it.
     */
    public void startSession(Context context, int flags){
        this.context = context;
        if (IFAnalyticsInfo.TEA  == (flags & IFAnalyticsInfo.TEA)) {
            isTEAInitialized = true;

            String appKey = IFAnalyticsInfo.getAppKey_TEA(context);
            String channel = IFAnalyticsInfo.getChannel(context);
        }

        if (IFAnalyticsInfo.FIREBASE == (flags & IFAnalyticsInfo.FIREBASE)) {
            isFirebaseInitialized = true;
        }

        if (IFAnalyticsInfo.UMENG == (flags & IFAnalyticsInfo.UMENG)) {
            isUMengtInitialized = true;
            UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
            // AUTO leaves page tracking to the UMeng SDK instead of manual page calls.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }
    }

    public void trackBoostEvent(int restaurant, int lv, int star, String start_or_end){
        // Firebase
        Bundle bundle = new Bundle();
        bundle.putInt("restaurant", restaurant);
        bundle.putInt("lv", lv);
        bundle.putInt("star", star);
        bundle.putString("boost", start_or_end);

        // Sent as UMeng event Boost; start_or_end goes in as a string here, while trackLevelEvent
        // sends it as an int.
        if(isUMengtInitialized){
            Map<String, Object> map = new HashMap<>();
            map.put("restaurant",restaurant);
            map.put("lv",lv);
            map.put("star",star);
            map.put("start_or_end", start_or_end);
            MobclickAgent.onEventObject(context, "Boost", map);
        }
    }

    public void trackLevelEvent(int restaurant, int lv, int star, int start_or_end){
        // Firebase
        Bundle bundle = new Bundle();
        bundle.putInt("restaurant", restaurant);
        bundle.putInt("lv", lv);
        bundle.putInt("star", star);
        bundle.putInt("start_or_end", start_or_end);

        if(isUMengtInitialized){
            Map<String, Object> map = new HashMap<>();
            map.put("restaurant",restaurant);
            map.put("lv",lv);
            map.put("star",star);
            map.put("start_or_end", start_or_end);
            MobclickAgent.onEventObject(context, "Level", map);
        }
    }

    /**
     * key is the UMeng event id and a non-empty value is sent as its label, e.g.
     * trackEvent("shop", null) ends in onEvent(context, "shop").
     */
    public void trackEvent(String key, String value){
        // Firebase
        if(isFirebaseInitialized){
            if((value != null && !value.isEmpty()))
            {
                Bundle bundle = new Bundle();
                bundle.putString("key", value);
            }
        }

        if(isTEAInitialized){
            if(value != null){
                try {
                    if((value.isEmpty() == false)){
                        JSONObject json = new JSONObject();
                        json.put("key",value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if(isUMengtInitialized){
            Log.i("TEST","UMENG ==>  key = " + key);
            if(value != null && !value.isEmpty()){
                MobclickAgent.onEvent(context,key,value);
            }
            else{
                MobclickAgent.onEvent(context,key);
            }
        }
    }
}
