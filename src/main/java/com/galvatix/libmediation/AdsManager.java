/*
 * Bridges an ad-mediation SDK (SDKAgent) to Unity and to analytics. init stores the Activity and
 * registers one AdListener; the show, hide and has methods then delegate to SDKAgent, several of
 * them with the fixed placement "main". The listener turns each ad lifecycle event into a Unity
 * callback with a status string (AdsLoaded, AdsExpanded, AdsCollapsed, AdsRewarded, AdsClicked,
 * AdsFailed). Shows and clicks also send an Adjust event, and rewards update user properties
 * through YFDataAgent. init must run before any method that passes mActivity, or those methods
 * hand the SDK a null Activity.
 */
package com.galvatix.libmediation;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.AdListener;
import com.yifants.sdk.SDKAgent;

import java.sql.Timestamp;
import java.util.HashMap;

public class AdsManager {

    /**
     * Adjust event token shared by the show and click reports; their ad_event parameter tells them
     * apart.
     */
    private final static String AD_TOKEN = "d2ue3u";

    private static AdsManager mSigleInstance = null;
    private Activity mActivity;

    /**
     * One listener serves every ad type. Unity receives adBase.type as the ad kind, a status
     * string, and adBase.name, the same field Adjust gets as ad_adnet.
     */
    private AdListener listener = new AdListener() {
        @Override
        public void onAdStartLoad(AdBase adBase) {
            super.onAdStartLoad(adBase);
        }


        @Override
        public void onAdClosed(AdBase adBase) {
            super.onAdClosed(adBase);
            Android2Unity.instance().callUnity3DAdsCallbak(adBase.type, "AdsCollapsed", adBase.name);
        }

        @Override
        public void onRewarded(AdBase adBase) {
            super.onRewarded(adBase);
            Android2Unity.instance().callUnity3DAdsCallbak(adBase.type, "AdsRewarded", adBase.name);

            // Passes 1 under total_complete_ad to trackUserAdd and the current time under
            // last_complete_ad to trackUserSet, so each reward touches both user properties.
            HashMap<String, Object> user_add = new HashMap<>();
            user_add.put("total_complete_ad", 1);
            YFDataAgent.trackUserAdd(user_add);

            Timestamp tsTemp = new Timestamp(System.currentTimeMillis());
            HashMap<String, Object> user_set = new HashMap<>();
            user_set.put("last_complete_ad", tsTemp);
            YFDataAgent.trackUserSet(user_set);
        }

        @Override
        public void onAdView(AdBase adBase) {
            super.onAdView(adBase);
        }

        @Override
        public void onAdViewEnd(AdBase adBase) {
            super.onAdViewEnd(adBase);
        }

        @Override
        public void onAdShow(AdBase adBase) {
            super.onAdShow(adBase);
            try {
                // Blanks null fields in place on the AdBase, so the Unity callback and the log
                // call below receive non-null strings.
                if(adBase.type == null)
                {
                    adBase.type = "";
                }
                if(adBase.page == null)
                {
                    adBase.page = "";
                }
                if(adBase.name == null)
                {
                    adBase.name = "";
                }
                if(adBase.adId == null)
                {
                    adBase.adId = "";
                }

                Android2Unity.instance().callUnity3DAdsCallbak(adBase.type, "AdsExpanded", adBase.name);

                Log.i("JAVA_AdListener Show", adBase.type);

                AdjustEvent event = new AdjustEvent(AD_TOKEN);
                event.addCallbackParameter("ad_pid", handleNullString(adBase.adId));
                event.addCallbackParameter("ad_adtype", handleNullString(adBase.type));
                event.addCallbackParameter("ad_adnet", handleNullString(adBase.name));
                event.addCallbackParameter("ad_adpage", handleNullString(adBase.page));
                event.addCallbackParameter("ad_event", "1");   //事件类型	展示为1；点击为2
                // Converts to whole seconds since the epoch as text; for example, 123456789 ms
                // becomes "123456".
                event.addCallbackParameter("ad_date", Long.valueOf(System.currentTimeMillis() / 1000).toString());


                // Price extras are attached only when the SDK supplied them, so an event may carry
                // neither, one or both.
                if (adBase.existExt("fb_encryption_cpm")) {
                    event.addCallbackParameter("enc_ecpm", adBase.getExt("fb_encryption_cpm"));
                }

                if (adBase.existExt("ecpm")) {
                    event.addCallbackParameter("ecpm", adBase.getExt("ecpm"));
                }

                Adjust.trackEvent(event);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdInit(AdBase adBase, String message) {
            super.onAdInit(adBase, message);
        }

        @Override
        public void onAdError(AdBase adBase, String message, Exception e) {
            // Errors and no-fill both map to AdsFailed, so Unity cannot tell them apart from the
            // status string alone.
            Android2Unity.instance().callUnity3DAdsCallbak(adBase.type, "AdsFailed", adBase.name);
        }

        @Override
        public void onAdClicked(AdBase adBase) {
            super.onAdClicked(adBase);

            Android2Unity.instance().callUnity3DAdsCallbak(adBase.type, "AdsClicked", adBase.name);

            // Builds the same report as onAdShow but with ad_event 2, without first blanking
            // adBase fields and outside a try block; handleNullString still keeps each parameter
            // non-null.
            AdjustEvent event = new AdjustEvent(AD_TOKEN);
            event.addCallbackParameter("ad_pid", handleNullString(adBase.adId));
            event.addCallbackParameter("ad_adtype", handleNullString(adBase.type));
            event.addCallbackParameter("ad_adnet", handleNullString(adBase.name));
            event.addCallbackParameter("ad_adpage", handleNullString(adBase.page));
            event.addCallbackParameter("ad_event", "2");   //事件类型	展示为1；点击为2
            event.addCallbackParameter("ad_date", Long.valueOf(System.currentTimeMillis() / 1000).toString());

            if (adBase.existExt("fb_encryption_cpm")) {
                event.addCallbackParameter("enc_ecpm", adBase.getExt("fb_encryption_cpm"));
            }

            if (adBase.existExt("ecpm")) {
                event.addCallbackParameter("ecpm", adBase.getExt("ecpm"));
            }

            Adjust.trackEvent(event);
        }

        @Override
        public void onAdNoFound(AdBase adBase) {
            Android2Unity.instance().callUnity3DAdsCallbak(adBase.type, "AdsFailed", adBase.name);
        }

        @Override
        public void onAdLoadSucceeded(AdBase adBase) {
            Android2Unity.instance().callUnity3DAdsCallbak(adBase.type, "AdsLoaded", adBase.name);
        }
    };

    /**
     * Maps null to the empty string and returns any other value unchanged.
     */
    private String handleNullString(String str) {
        if (str == null) {
            str = "";
        }
        return str;
    }

    /**
     * Double-checked lazy creation: the first check skips locking once the instance exists, and
     * the second check under the class lock stops two threads from each creating one.
     */
    static public AdsManager instance() {
        if (mSigleInstance == null) {
            synchronized (AdsManager.class) {
                if (mSigleInstance == null) {
                    mSigleInstance = new AdsManager();
                }
            }
        }
        return mSigleInstance;
    }

    private AdsManager() {

    }

    //======= need call =======//
    public void init(Activity activity) {
        this.mActivity = activity;
        SDKAgent.setAdListener(listener);
    }

    /**
     * Native and video queries and shows use the fixed placement "main".
     */
    public boolean hasNativeAds() {
        return SDKAgent.hasNative("main");
    }

    public void showNativeAds(int xPos, int yPos, int width, int height) {
        SDKAgent.showNative(this.mActivity, xPos, yPos, width, height, "main");
    }

    public void hideNativeAds() {
        SDKAgent.hideNative(this.mActivity);
    }

    public void showBanner() {
        SDKAgent.showBanner(this.mActivity);
    }

    public void hideBanner() {
        SDKAgent.hideBanner(this.mActivity);
    }

    public void showInterstitial(String page) {
        // Passes a maxShowTime of 0 when the caller gives none.
        showInterstitial(page, 0);
    }

    public void showInterstitial(String page, int maxShowTime) {
        SDKAgent.showInterstitial(page, maxShowTime);
    }

    public void hideInterstitial() {
        SDKAgent.hideInterstitial(mActivity);
    }

    /**
     * These overloads reach the same SDKAgent.showInterstitial(page, maxShowTime) call as the
     * page-only ones.
     */
    public void showInterstitial(boolean isTransactionFinish, int levelCount, String page) {
        showInterstitial(isTransactionFinish, levelCount, page, 0);
    }

    public void showInterstitial(boolean isTransactionFinish, int levelCount, String page, int maxShowTime) {
        SDKAgent.showInterstitial(page, maxShowTime);
    }

    /**
     * Queries by the scene passed in, unlike the native and video checks, which use "main".
     */
    public boolean hasInterstitial(String scene) {
        return SDKAgent.hasInterstitial(scene);
    }


    public boolean hasVideoAds() {
        return SDKAgent.hasVideo("main");
    }

    public void showVideoAds() {
        SDKAgent.showVideo("main");
    }


    public boolean hasPlayIconAds() {
        return SDKAgent.hasIcon();
    }

    public void showPlayIconAds(int xPos, int yPos, int width, int height) {
        this.mActivity.getResources().getDisplayMetrics();
        SDKAgent.showIcon(this.mActivity, xPos, yPos, width, height, null);
    }

    public void hidePlayIconAds() {
        SDKAgent.hideIcon(this.mActivity);
    }

}
