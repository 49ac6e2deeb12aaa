/*
 * Bridges game-side calls to Android platform features and several analytics back-ends through one
 * shared instance. init stores the Activity that most other methods use to start intents, build
 * SDK helpers or read package info, so it must run before them. Account, cloud-save and key-value
 * calls are forwarded to SocialNetworkCenter's native network. Events go to Adjust, IFAnalytics or
 * YFDataAgent as property maps, and the asynchronous server time is returned through
 * Android2Unity. In-app rating takes two steps: preInAppRatting caches a ReviewInfo that
 * intentToMarket later launches, and intentToMarket falls back to a store link when none is ready.
 */
package com.galvatix.libmediation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alibaba.fastjson.JSONObject;
import com.common.android.cdkey.CDKeyHandler;
import com.common.android.social_network.FaceBookNetwork;
import com.common.android.social_network.SocialNetworkCenter;
import com.zenratra.gamecode.YFGameCode;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.garlavel.libmediation.PrivacyActivy;
import com.garlavel.libmediation.analytics.IFAnalytics;
import com.garlavel.libmediation.analytics.IFAnalyticsInfo;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.yifants.sdk.ExitListener;
import com.yifants.sdk.SDKAgent;
import com.yifants.sdk.YFTimeCallBack;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GalvaTixSDK {
    /**
     * Lazily created shared instance, handed out by instance().
     */
    private static GalvaTixSDK mSigleInstance; // 单例
    /**
     * Returned by getFacebookPageURL and opened by intentToFacebookMainPage.
     */
    private static String FACEBOOK_URL = "https://www.facebook.com/000000000000000";
    private static String FACEBOOK_PAGE_ID = "000000000000000";
    private Activity mActivity;
    /**
     * Created on the first verifyCDKey call and reused for later ones.
     */
    private CDKeyHandler mCDKeyHandler = null;

    /**
     * Replaced on every preInAppRatting call; intentToMarket uses the in-app flow only while both
     * this field and reviewInfo are non-null.
     */
    private ReviewManager reviewManager;
    /**
     * Set only when a review request succeeds and reset to null once a launched flow completes, so
     * another preInAppRatting is needed before the in-app flow can show again.
     */
    private ReviewInfo reviewInfo = null;
    /**
     * Private so that instances come only from instance().
     */
    private GalvaTixSDK()
    {

    }
    private String getFacebookPageURL() {
        return FACEBOOK_URL;
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each creating an instance.
     */
    public static GalvaTixSDK instance()
    {
        if(mSigleInstance == null) {
            synchronized (GalvaTixSDK.class) {
                if (mSigleInstance == null) {
                    mSigleInstance = new GalvaTixSDK();
                }
            }
        }
        return mSigleInstance;
    }

    /**
     * Same as sendEvent but also logs the token; the event carries no callback parameters.
     */
    public void adjustTrack(String token) {
        Log.i("GarlaVelSDK", "======> android adjustTrack() token : " + token);
        AdjustEvent event = new AdjustEvent(token);
        Adjust.trackEvent(event);
    }

    public void bindFacebookAccount() {
        SocialNetworkCenter.instance().getNativeNetWork().bindFacebookAccount();
    }

    public void bindGoogleAccount() {
        SocialNetworkCenter.instance().getNativeNetWork().bindGoogleAccount();
    }

    public void commitdata() {
        SocialNetworkCenter.instance().getNativeNetWork().commitData();
    }

    /**
     * Catching Throwable also covers a NullPointerException when init has not run yet, so callers
     * get the placeholder text instead of a crash. sendEmail uses this value in its mail subject.
     */
    public String getAppName() {
        String result = "app name error!";
        try {
            result = mActivity.getPackageManager().getApplicationLabel(mActivity.getApplicationInfo()).toString();
        } catch (Throwable e){
            Log.i("GarlaVelSDK", "getAppName >> e:" + e.toString());
        }
        return result;
    }

    public String getData(String key) {
        return SocialNetworkCenter.instance().getNativeNetWork().getData(key) ;
    }

    public String getFBNickName() {
        return new FaceBookNetwork(mActivity).getFBUserNickName();
    }

    public String getRemoteData(String key) {
        return SocialNetworkCenter.instance().getNativeNetWork().getRemoteData(key);
    }

    /**
     * The result arrives asynchronously, and both outcomes call the same Unity method; on failure
     * the string "0" is sent, so the receiver must read "0" as no time.
     */
    public void getServerTime() {
        SDKAgent.getTime(new YFTimeCallBack() {
            @Override
            public void onSuccess(String time) {
                Android2Unity.instance().callUnity3D("HandleTimeResult", time);
            }

            @Override
            public void onFail(int code, String message) {
                Android2Unity.instance().callUnity3D("HandleTimeResult", "0");
            }
        });
    }

    /**
     * Like getAppName, it returns a placeholder on failure, but it catches only Exception, which
     * still includes the NullPointerException thrown before init.
     */
    public String getVersionName() {
        String result = "version name error!";
        try{
            result = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The Activity is stored first because each of the following initialisers receives it, and
     * later methods depend on it too.
     */
    public void init(Activity activity) {
        mActivity = activity;
        // 初始化数据抓取
        IFAnalytics.instance().startSession(mActivity, IFAnalyticsInfo.TEA);

        // 初始化社交组件
        SocialNetworkCenter.instance().init(mActivity);

        // ggs 游戏码登陆接口
        YFGameCode.init(mActivity);
    }

    public void intentToFacebookMainPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getFacebookPageURL()));
        mActivity.startActivity(intent);
    }

    /**
     * Prefers the Play in-app review when a ReviewInfo was prepared; otherwise it sends the user
     * to the store page for this package.
     */
    public void intentToMarket() {
        if(this.reviewInfo != null && this.reviewManager != null)
        {
            Task<Void> flow = this.reviewManager.launchReviewFlow(mActivity, this.reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Clears the cached info whatever the outcome, so a later call uses the store
                    // link until a new request succeeds.
                    reviewInfo = null;
                }
            });
        }
        else
        {
            String webMarketLink = "market://details?id=" + mActivity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webMarketLink));
            boolean hasMarketApp = intent.resolveActivity(mActivity.getPackageManager()) != null;
            if (hasMarketApp) {//如果有应用市场
                mActivity.startActivity(intent);
            } else {//没有应用市场，我们通过浏览器跳转到Google Play
                // The same intent is reused with only its data replaced by an https link, which a
                // browser can open when no store app is present.
                webMarketLink = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
                intent.setData(Uri.parse(webMarketLink));
                mActivity.startActivity(intent);
            }
        }
    }

    public boolean isSocialAccount() {
        return SocialNetworkCenter.instance().getNativeNetWork().isSocialAccount();
    }

    public void login() {
        // logoutFacebook passes the same network id, so login and logout act on the same network
        // object.
        SocialNetworkCenter.instance().getNetWork(3570).login();
    }

    public void logoutFacebook()
    {
        SocialNetworkCenter.instance().getNetWork(3570).logout();
    }

    public void oResume()
    {
    }

    /**
     * Forwards activity results so that social sign-in flows started through SocialNetworkCenter
     * can finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        SocialNetworkCenter.instance().onActivityResult(requestCode, resultCode, intent);
    }

    public void onPause() {
        SocialNetworkCenter.instance().getNativeNetWork().onPause();
    }

    public void openCloudArchive() {
        SocialNetworkCenter.instance().getNativeNetWork().openCloudArchive();
    }

    /**
     * Must run after init because it builds the ReviewManager from mActivity. The request is
     * asynchronous, so calling intentToMarket right afterwards may still use the store link. A
     * failed request leaves reviewInfo unchanged.
     */
    public void preInAppRatting()
    {
        this.reviewManager = ReviewManagerFactory.create(mActivity);
        Task<ReviewInfo> reviewInfoTask = this.reviewManager.requestReviewFlow();
        reviewInfoTask.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                }
            }
        });
    }

    /**
     * Forwards to the native network's pullData.
     */
    public void saveData() {
        SocialNetworkCenter.instance().getNativeNetWork().pullData();
    }

    public void sendEmail()
    {
        String mailTo = "mailto:feedback@support.example";
        Uri uri = Uri.parse(mailTo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // With an app label "Foo" and version "1.2", the subject becomes "Foo(android-v1.2)"; the
        // char '(' joins as text because the left operand is already a String.
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName()+ '(' + "android"  + "-v" + getVersionName() + ')');
        // The chooser opens only when some app handles the mailto intent; otherwise the user sees
        // a short toast and nothing is sent.
        boolean hasMailApp = intent.resolveActivity(mActivity.getPackageManager()) != null;
        if(hasMailApp) {
            mActivity.startActivity(Intent.createChooser(intent, ""));
        } else {
            Toast.makeText(mActivity, "find mail app falied !", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendEvent(String token) {
        this.sendEventWithParam(token, null, null);
    }

    /**
     * The callback parameter is added only when both name and value are non-null; sendEvent passes
     * two nulls, so its events carry no parameter.
     */
    public void sendEventWithParam(String token, String paramName, String paramValue) {
        AdjustEvent event = new AdjustEvent(token);
        if (paramName != null && paramValue != null) {
            event.addCallbackParameter(paramName, paramValue);
        }
        Adjust.trackEvent(event);
    }

    public boolean setData(String key, String value) {
        return SocialNetworkCenter.instance().getNativeNetWork().setData(key, value);
    }

    public void setStorage(int storage) {
        SocialNetworkCenter.instance().getNativeNetWork().setStorage(storage);
    }

    /**
     * Shows the SDK's exit prompt; confirming calls SDKAgent.exit, and declining leaves the app
     * running.
     */
    public void showExit()
    {
        SDKAgent.showExit(mActivity, new ExitListener() {
            @Override
            public void onExit() {
                SDKAgent.exit(mActivity);
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * The target activity gets the address under the extra key "url".
     */
    public void showWebsite(String url) {
        Intent webPrivacy = new Intent(mActivity, PrivacyActivy.class);
        webPrivacy.putExtra("url",url);
        mActivity.startActivity(webPrivacy);
    }

    public void trackAppStart() {
        // Stores the current time as a Timestamp object in the user property last_star_date.
        Timestamp nowStamp = new Timestamp(System.currentTimeMillis());
        Map dic = new HashMap<String, Object>();
        dic.put("last_star_date", nowStamp);
        YFDataAgent.trackUserSet(dic);
    }

    public void trackBoostEvent(int grid, int boostCost, int price, String boostName)
    {
        Map dic = new ConcurrentHashMap<String, String>();
        dic.put("restaurant", Integer.toString(grid));
        dic.put("lv", Integer.toBinaryString(boostCost));
        dic.put("star", Integer.toString(price));
        dic.put("boost", boostName);
        // IFAnalytics receives the original arguments.
        IFAnalytics.instance().trackBoostEvent(grid, boostCost, price, boostName);
    }

    public void trackEASEvent(String name, String value)
    {
        // value must be a JSON object string; its top-level entries are copied into a HashMap, for
        // example {"coins":5} becomes the map coins → 5 sent as properties of event name.
        JSONObject jsonObject = JSONObject.parseObject(value);
        Map<String, Object> map = new HashMap<>();
        for(Map.Entry<String, Object> entry: jsonObject.entrySet()){
            map.put(entry.getKey(), entry.getValue());
        }
        YFDataAgent.trackEvents(name, map);
    }

    public void trackEASUserSetAddEvent(String value)
    {
        // Same JSON-to-map copy as trackEASEvent, but the map goes to trackUserAdd.
        JSONObject jsonObject = JSONObject.parseObject(value);
        Map<String, Object> map = new HashMap<>();
        for(Map.Entry<String, Object> entry: jsonObject.entrySet()){
            map.put(entry.getKey(), entry.getValue());
        }
        YFDataAgent.trackUserAdd(map);
    }

    public void trackEASUserSetEvent(String value)
    {
        // Same copy, sent through trackUserSet.
        JSONObject jsonObject = JSONObject.parseObject(value);
        Map<String, Object> map = new HashMap<>();
        for(Map.Entry<String, Object> entry: jsonObject.entrySet()){
            map.put(entry.getKey(), entry.getValue());
        }
        YFDataAgent.trackUserSet(map);
    }

    public void trackEASUserSetOnceEvent(String value)
    {
        // Same copy, sent through trackUserSetOnce.
        JSONObject jsonObject = JSONObject.parseObject(value);
        Map<String, Object> map = new HashMap<>();
        for(Map.Entry<String, Object> entry: jsonObject.entrySet()){
            map.put(entry.getKey(), entry.getValue());
        }
        YFDataAgent.trackUserSetOnce(map);
    }

    /**
     * Uses the keys model and level_id, which trackLevelResultEvent also uses, so enter and result
     * events share key names.
     */
    public void trackEnterLevelEvent(String mode, int level)
    {
        Map<String, Object> dic = new HashMap<>();
        dic.put("model", mode);
        dic.put("level_id", level);
        YFDataAgent.trackEvents("levelenter", dic);
    }

    public void trackEventIF(String token, String value)
    {
        IFAnalytics.instance().trackEvent(token, value);
    }

    /**
     * Sent through trackUserSetOnce instead of trackUserSet, with the current time and the level
     * at purchase.
     */
    public void trackFirstPurchase(int level)
    {
        Timestamp nowStamp = new Timestamp(System.currentTimeMillis());
        Map dic = new HashMap<String, Object>();
        dic.put("first_purcharse_date", nowStamp);
        dic.put("first_purcharse_level", level);
        YFDataAgent.trackUserSetOnce(dic);
    }

    public void trackLevelResultEvent(String model, int level, String result)
    {
        Map<String, Object> dic = new HashMap<>();
        dic.put("model", model);
        dic.put("level_id", level);
        dic.put("level_result", result);
        YFDataAgent.trackEvents("levelresult", dic);
    }

    /**
     * Level 1 adds 1 to total_up_area and any other level adds 1 to total_up_item; for example
     * level 3 increments total_up_item. Either way, last_levelup_date is then set to now.
     */
    public void trackLevelUpDevice(int level)
    {
        if(level == 1)
        {
            Map dic = new HashMap<String, Object>();
            dic.put("total_up_area", 1);
            YFDataAgent.trackUserAdd(dic);
        }
        else
        {
            Map dic = new HashMap<String, Object>();
            dic.put("total_up_item", 1);
            YFDataAgent.trackUserAdd(dic);
        }
        Timestamp nowStamp = new Timestamp(System.currentTimeMillis());
        Map dic = new HashMap<String, Object>();
        dic.put("last_levelup_date", nowStamp);
        YFDataAgent.trackUserSet(dic);
    }

    public void trackMiniGameLevel(int level)
    {
        Map dic = new HashMap<String, Object>();
        dic.put("last_minigame_level", level);
        YFDataAgent.trackUserSet(dic);
    }

    public void trackPlayerInfoEvent(int diamond, int gold, int level)
    {
        Map<String, Object> dic = new HashMap<>();
        dic.put("gem", diamond);
        dic.put("coin", gold);
        dic.put("level", level);
        YFDataAgent.trackUserSet(dic);
    }

    /**
     * The float revenue is passed to trackUserAdd under total_iap_revenue, then last_purchase_date
     * is set to the current time in a separate call.
     */
    public void trackPurchaseTotalRevenue(float revenue)
    {
        Map dic = new HashMap<String, Object>();
        dic.put("total_iap_revenue", revenue);
        YFDataAgent.trackUserAdd(dic);
        Timestamp nowStamp = new Timestamp(System.currentTimeMillis());
        Map nowStampDic = new HashMap<String, Object>();
        nowStampDic.put("last_purchase_date", nowStamp);
        YFDataAgent.trackUserSet(nowStampDic);
    }

    public void trackUserCheated(int isCheat)
    {
        Map dic = new HashMap<String, Object>();
        dic.put("cheated", isCheat);
        YFDataAgent.trackUserSet(dic);
    }

    /**
     * Expects at least eight comma-separated integers in a fixed order: gem, common key, rare key,
     * epic key, coupon, rank, star, map. For example "10,1,0,0,3,5,2,4" sets last_gem 10 and
     * last_map 4. Fewer fields throw ArrayIndexOutOfBoundsException, spaces or non-numbers throw
     * NumberFormatException, and fields after the eighth are ignored.
     */
    public void trackUserData(String data)
    {
        String[] splitData = data.split(",");
        int lastGem = Integer.parseInt(splitData[0]);
        int lastCommonKey = Integer.parseInt(splitData[1]);
        int lastRareKey = Integer.parseInt(splitData[2]);
        int lastEpicKey = Integer.parseInt(splitData[3]);
        int lastCoupon = Integer.parseInt(splitData[4]);
        int lastRank = Integer.parseInt(splitData[5]);
        int lastStar = Integer.parseInt(splitData[6]);
        int lastMap = Integer.parseInt(splitData[7]);

        Map<String, Object> dic = new HashMap<>();
        dic.put("last_gem", lastGem);
        dic.put("last_commen_key", lastCommonKey);
        dic.put("last_rare_key", lastRareKey);
        dic.put("last_epic_key", lastEpicKey);
        dic.put("last_coupon", lastCoupon);
        dic.put("last_rank", lastRank);
        dic.put("last_star", lastStar);
        dic.put("last_map", lastMap);
        YFDataAgent.trackUserSet(dic);
    }

    /**
     * The handler is created lazily from mActivity, so init must have run first.
     */
    public void verifyCDKey(String cdKey) {
        if(mCDKeyHandler == null) {
            mCDKeyHandler = new CDKeyHandler(mActivity);
        }

        mCDKeyHandler.VerifyCDKey(cdKey);
    }
}
