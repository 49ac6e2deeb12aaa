/*
 * Gives the Unity game's native side one shared entry for store rating, support mail, app and
 * device facts, remote config, analytics tracking and small key-value storage. init must run
 * first, because nearly every method reads the stored Activity or the preference file that init
 * opens. Rating works in two steps: preInAppRatting fetches a ReviewInfo in the background, and
 * intentToMarket shows the in-app review if one is ready, otherwise it opens the store listing.
 * RemoteConfigCheck registers region and config callbacks, and these push their results into Unity
 * through UnitySendMessage. The tracking methods parse a JSON string into a plain map and pass it
 * to Adjust or YFDataAgent.
 */
package com.galvatix.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.alibaba.fastjson.JSONObject;
import com.zenratra.sdk.cconfig.RemoteConfigSettings;
import com.zenratra.sdk.cconfig.YFRemoteConfig;
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Helper {
    /**
     * Created on the first Instance call and reused after that.
     */
    private static Helper _Instance = null;
    private Activity _activity;
    private ReviewManager _reviewManager;
    /**
     * Set only by the completion listener in preInAppRatting, and cleared once a review flow has
     * been launched, so each fetched ReviewInfo is used at most once.
     */
    private ReviewInfo _reviewInfo = null;

    /**
     * Name of the Unity GameObject that receives the OnUpdateConfig and OnUpdateRegion messages.
     */
    private static String _REMOTE_CONFIG_OBJECT = "AndroidRemoteConfig";

    private SharedPreferences sharedPreferences;
    private static final String PREF_FILE = "galvatix_data_storage";
    private static final String TAG = "CDHelper";
    /**
     * Stored in place of a null value and returned for a missing or empty key, so callers get the
     * text "null" rather than a Java null.
     */
    private static final String DEFAULT_VALUE = "null";

    public static Helper Instance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (_Instance == null) {
            synchronized (Helper.class) {
                if (_Instance == null) {
                    _Instance = new Helper();
                }
            }
        }
        return _Instance;
    }

    public void init(Activity activity) {
        _activity = activity;
        // setData and getData depend on this preference file, so init must be called before them.
        sharedPreferences = activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public void preInAppRatting() {
        _reviewManager = ReviewManagerFactory.create(_activity);
        // The request completes asynchronously. If intentToMarket runs before it succeeds, it
        // falls back to the store link.
        Task<ReviewInfo> request = _reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // A failed request leaves _reviewInfo unchanged.
            if (task.isSuccessful()) {
                _reviewInfo = task.getResult();
            }
        });
    }

    /**
     * 应用内评分的弹窗
     */
    public void intentToMarket() {
        // Both are set only after preInAppRatting has run and its request has succeeded.
        if (_reviewInfo != null && _reviewManager != null) {
            Task<Void> flow = _reviewManager.launchReviewFlow(_activity, _reviewInfo);
            flow.addOnCompleteListener(task -> {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                this._reviewInfo = null;
            });
        } else {
            String marketUrl = "market://details?id=" + _activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            // A null result means no installed app handles the market: scheme. The same intent is
            // then pointed at the web listing so a browser can open it.
            if (intent.resolveActivity(_activity.getPackageManager()) != null) {
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(_activity, intent);
            } else {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + _activity.getPackageName()));
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(_activity, intent);
            }
        }
    }

    public String getAppName() {
        try {
            // Any failure, including a Throwable, yields the fixed error text instead of a label.
            return String.valueOf(_activity.getPackageManager().getApplicationLabel(_activity.getApplicationInfo()));
        } catch (Throwable e) {
            Log.i("CDGame", "getAppName >> e:" + e.toString());
            return "app name error!";
        }
    }

    public void sendEmail() {
        String mail = "support@games.example";
        Uri uri = Uri.parse("mailto:" + mail);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        StringBuilder sb = new StringBuilder();
        // Builds a subject such as "MyGame(android-v1.2.3)". A failed version lookup puts the
        // error text in its place.
        sb.append(this.getAppName()).append("(android-v").append(this.getVersionName()).append(")");
        intent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
        // Shows a chooser with an empty title if a mail app can handle the intent; otherwise shows
        // a toast.
        if (intent.resolveActivity(_activity.getPackageManager()) != null) {
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(_activity, Intent.createChooser(intent, ""));
        } else {
            Toast.makeText(_activity, "find mail app falied !", Toast.LENGTH_SHORT).show();
        }
    }

    public void RemoteConfigCheck() {
        //关闭自动更新配置
        YFRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
//1.获取地区信息回调
        YFDataAgent.getRegion(new RegionCallback() {
            @Override
            public void onRegFailed(String msg) {

            }

            @Override
            public void onRegSuccess(String region) {
                _UpdateRegion(region);
            }
        });
//2.注册回调：网络请求配置完成回调和配置更新(激活)回调
        // 添加参数更新监听器
        ConfigStatusChangedListener listener = new ConfigStatusChangedListener() {
            /**
             * 拉取配置完成后执行此回调，在此调用activeFetchConfig()方法完成配置的激活
             */
            @Override
            public void onFetchComplete() {
                Log.i("YFRemoteConfig","在线参数更新配置拉取成功，调用激活接口");
                // Activation raises onActiveComplete, which forwards the new value to Unity.
                YFRemoteConfig.getInstance().activeFetchConfig();
            }

            @Override
            public void onActiveComplete() {
                _UpdateRemoteConfig();
            }
        };

        // The listener is registered before init is called.
        YFRemoteConfig.getInstance().setOnNewConfigfecthed(listener);
        //初始化
        YFRemoteConfig.getInstance().init(_activity);
    }

    public boolean isDebug() {
        // The bit is set when the app is built as debuggable.
        return (_activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public String getSystemLanguage() {
        Configuration config = _activity.getResources().getConfiguration();
        LocaleList locales = config.getLocales();
        // Takes the first locale in the user's preference list.
        Locale locale = locales.get(0);
        String ret = locale.getLanguage();
        // Chinese is split by region. "zh-Hans-CN" contains CN and returns "cn", while
        // "zh-Hant-TW" or "zh-Hant-HK" return "tw". Any other language returns its bare code, such
        // as "en".
        if (ret.equals("zh")) {
            String tag = locale.toLanguageTag();
            if (tag.contains("CN") || tag.contains("cn")) {
                ret = "cn";
            } else {
                ret = "tw";
            }
        }
        return ret;
    }

    public void doRestart() {
        Intent intent = _activity.getPackageManager().getLaunchIntentForPackage(_activity.getPackageName());
        // These flags start the launch activity in a fresh task and clear the old one. finish then
        // closes this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _activity.startActivity(intent);
        _activity.finish();
    }

    public String getVersionName() {
        PackageManager packageManager = _activity.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            // Flags of 0 request no extra package details. On failure, the error text takes the
            // place of the version.
            packageInfo = packageManager.getPackageInfo(_activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "version name error!";
        }
        return versionName;
    }

    public void adjustTrack(String eventToken) {
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    public void adjustSubscription(String jsonStr) {
        // getLongValue gives 0 for a missing numeric key, and getString gives null for a missing
        // text key.
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        long price = jsonObject.getLongValue("price");
        String currency = jsonObject.getString("currency");
        String sku = jsonObject.getString("sku");
        String orderId = jsonObject.getString("orderId");
        String signature = jsonObject.getString("signature");
        String purchaseToken = jsonObject.getString("purchaseToken");
        long purchaseTime = jsonObject.getLongValue("purchaseTime");

        AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(
                price,
                currency,
                sku,
                orderId,
                signature,
                purchaseToken
        );
        // The purchase time is set separately because the constructor does not take it.
        subscription.setPurchaseTime(purchaseTime);
        Adjust.trackPlayStoreSubscription(subscription);
    }

    //用户属性设置(只设置1次)
    public void trackEASUserSetOnceEvent(String jsonStr) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        // Copies the parsed entries into a plain HashMap for the agent. The three methods below
        // use the same copy.
        Map jsonMap = new HashMap();
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            jsonMap.put(key, value);
        }
        YFDataAgent.trackUserSetOnce(jsonMap);
    }

    //用户属性设置
    public void trackEASUserSetEvent(String jsonStr) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        Map jsonMap = new HashMap();
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            jsonMap.put(key, value);
        }
        // Unlike trackUserSetOnce above, this passes the map to trackUserSet.
        YFDataAgent.trackUserSet(jsonMap);
    }

    //增加用户属性
    public void trackEASUserSetAddEvent(String jsonStr) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        Map jsonMap = new HashMap();
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            jsonMap.put(key, value);
        }
        // Passes the same kind of map to trackUserAdd.
        YFDataAgent.trackUserAdd(jsonMap);
    }

    //事件追踪
    public void trackEASEvent(String eventName, String jsonStr) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        Map jsonMap = new HashMap();
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            jsonMap.put(key, value);
        }
        // The map becomes the properties of the event named eventName.
        YFDataAgent.trackEvents(eventName, jsonMap);
    }

    public void trackARO(double amount) {
        // Passes the amount on to AdsManager unchanged.
        AdsManager.Instance().purchaseARO(amount);
    }

    public String getDeviceId() {
        // "none" is returned if the lookup throws.
        String adId = "none";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_activity);
            adId = adInfo.getId();
        } catch (Exception ex) {
            return adId;
        }
        return adId;
    }

    public boolean setData(String key, String value) {
        // A null or empty key returns false before the preferences are touched.
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "setData failed: key is empty");
            return false;
        }
        try {
            // apply writes asynchronously, so true means the edit was queued, not that it reached
            // disk.
            sharedPreferences.edit()
                    .putString(key, value != null ? value : DEFAULT_VALUE)
                    .apply();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "setData exception: " + key, e);
            return false;
        }
    }

    public String getData(String key) {
        if (TextUtils.isEmpty(key)) {
            return DEFAULT_VALUE;
        }
        // A key that was never stored also returns "null".
        return sharedPreferences.getString(key, DEFAULT_VALUE);
    }

    private void _UpdateRemoteConfig() {
        try {
            // Only the "adjust_iaa_iap_gp" value is forwarded, as a raw string. Errors are
            // printed, and Unity gets no message.
            String jsonStr = YFRemoteConfig.getInstance().getConfigValue("adjust_iaa_iap_gp");
            UnityPlayer.UnitySendMessage(_REMOTE_CONFIG_OBJECT, "OnUpdateConfig", jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void _UpdateRegion(String region) {
        try {
            // Forwards the region string to Unity unchanged.
            UnityPlayer.UnitySendMessage(_REMOTE_CONFIG_OBJECT, "OnUpdateRegion", region);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // Logs the call first, then starts the activity only if the intent is non-null.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
