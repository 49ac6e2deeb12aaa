/*
 * Keeps a string key/value configuration in memory and refreshes it from a remote HTTP endpoint.
 * Defaults parsed from an XML resource are staged in xmlentyMap. The entries of the row returned
 * by DBAdapter.getTableKeyInSqlite are laid over them, and the result is copied into entyTwoMap,
 * which getConfigValue reads under a fair read-write lock. init activates these maps. At the first
 * Activity start it posts a JSON request, repeats it on a Timer every mLoopTime and retries
 * failures. An accepted reply stores its version and update time in SharedPreferences and a row in
 * the __cc table, then calls activeFetchConfig or notifies the listener; handlerMessageThree
 * rebuilds the active map, and A/B lookups reach YFABTest only when enabled.
 */
package com.zenratra.sdk.cconfig;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.sdk.cconfig.abtest.YFABTest;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.db.DBAdapter;
import com.zenratra.sdk.cconfig.db.SharedPreferencesUtils;
import com.zenratra.sdk.cconfig.entry.Entry;
import com.zenratra.sdk.cconfig.entry.SqlitTableKey;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.zenratra.sdk.cconfig.runnable.RunnableActivityData;
import com.zenratra.sdk.cconfig.utils.HttpUtil;
import com.zenratra.sdk.cconfig.utils.ParmUtils;
import com.zenratra.sdk.cconfig.utils.YLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YFRemoteConfig {

    public static final String TAG = "YFRemoteConfig";
    /**
     * Keys from the XML defaults must match this whole pattern: a letter or underscore, then 1 to
     * 255 letters, digits or underscores. So "a" is rejected, "ab_1" is accepted, and only keys of
     * 2 to 256 characters pass.
     */
    public static final Pattern PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]{1,255}");
    /**
     * Global switch checked first by init, setConfigSettings, setOnNewConfigfecthed, setDefaults,
     * activeFetchConfig and getConfigValue; when false they return early, and getConfigValue
     * returns null.
     */
    public static boolean isCcable = true;
    /**
     * Read again from the APP_INLAND manifest metadata on every init call; getRemtoConfing uses it
     * to pick one of its two request URLs.
     */
    public static boolean isInland = false;
    /**
     * Period in milliseconds for the Timer in scheduleConfigRefresh. It is read only when the
     * timer is scheduled, so a later change does not alter a timer that is already running.
     */
    public static long mLoopTime = 4 * 60 * 60 * 1000;//默认4个小时更新一次
    /**
     * One counter shared by every retry chain, from the first fetch and from the periodic
     * refreshes alike.
     */
    private static volatile AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Application context of the first non-null context passed to init; while it is null,
     * getConfigValue and activeFetchConfig return early.
     */
    private static Context context;
    /**
     * The active map: getConfigValue reads it under the read lock, and initSqlite replaces its
     * whole content under the write lock.
     */
    private static Map<String, Entry> entyTwoMap = new HashMap<>();//第二套配置激活信息
    private static Map<String, String> hashMap = new HashMap<>();
    /**
     * Staging map: initxml fills it with defaults, initSqlite lays the stored entries over it by
     * key, copies it into entyTwoMap and clears it, so it is empty between activations.
     */
    private static Map<String, Entry> xmlentyMap = new HashMap<>();
    /**
     * Read by init, onActivityStarted, the A/B getters and setABTestOnNewConfigfecthed, so it has
     * to be set before any of them.
     */
    private boolean abTestEnble = false;
    /**
     * Set by whichever runs first, init with an Activity or onActivityStarted, so the first fetch,
     * the A/B setup and the refresh timer start only once per process.
     */
    private volatile boolean launch = false;//默认false ，如果为true则已经启动。
    private ActivityLifecycleCallbackImpl mActivityLifecycleCallbacksImpl;
    private RemoteConfigSettings remoteConfigSettings;
    private ConfigStatusChangedListener configStatusChangedListener;
    private ABTestConfigChangedListener abTestConfigChangedListener;
    private int xmlid;
    /**
     * Fair mode. The lock is reentrant, so reloadActivatedConfig can hold the write lock while
     * initxml and initSqlite take it again on the same thread.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);

    private YFRemoteConfig() {
    }

    /**
     * Returns the single instance held by YFRemoteConfigInstance, created when that holder class
     * is first loaded.
     */
    public static YFRemoteConfig getInstance() {
        return YFRemoteConfig.YFRemoteConfigInstance.yfRemoteConfig;
    }

    /**
     * 设置参数配置
     */
    public synchronized void setConfigSettings(RemoteConfigSettings remoteConfigSettings) {
        if (!isCcable) {
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }
        // A null argument is ignored, so earlier settings stay in place.
        if (remoteConfigSettings != null) {
            this.remoteConfigSettings = remoteConfigSettings;
        }
    }

    /**
     * 设置ABtest监听
     */
    public synchronized void setABTestOnNewConfigfecthed(ABTestConfigChangedListener listener) {
        if (!abTestEnble) {
            YLog.d("YFRemoteConfigabetst  disable");
            return;
        }
        // The listener is kept only when A/B testing is already enabled and settings were already
        // given, so setABTestEnble(true) and setConfigSettings must come first. It must also be
        // set before init, because YFABTest.initABTest receives it at launch.
        if (remoteConfigSettings != null) {
            this.abTestConfigChangedListener = listener;
        }
    }

    /**
     * 设置是否启用abtest功能
     */
    public synchronized void setABTestEnble(boolean abTestEnble) {
        // Not gated by isCcable, unlike the other setters.
        this.abTestEnble = abTestEnble;
    }

    /**
     * 设置参数变更监听
     */
    public synchronized void setOnNewConfigfecthed(ConfigStatusChangedListener configStatusChangedListener) {
        if (!isCcable) {
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }
        if (configStatusChangedListener != null) {
            this.configStatusChangedListener = configStatusChangedListener;
        }
    }

    /**
     * 获取当前版本
     */
    public static String getVersion() {
        // Also sent to the server as config_version in every request body.
        return "1.0.7";
    }

    /**
     * @param xmlid res 下面的 Xml 默认配置
     */
    public synchronized void setDefaults(int xmlid) {
        if (!isCcable) {
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }
        YLog.d("YFRemoteConfigxmlid" + xmlid);
        // Read by init and reloadActivatedConfig; 0, the value before any call, makes initxml skip
        // the XML, so only stored entries become active.
        this.xmlid = xmlid;
    }

    /**
     * Sets up the configuration. Only the application context of the first non-null context is
     * kept. The XML defaults and the stored row are activated immediately. With an Activity, the
     * fetch (and optionally A/B) starts right away. Otherwise the fetch waits for the first
     * Activity start through lifecycle callbacks, which are registered only once. setDefaults,
     * setABTestEnble and the listener setters must be called before this method to take effect at
     * launch.
     */
    public void init(Context mContext) {
        if (!isCcable || mContext == null) {
            return;
        }
        // A later call with another context keeps the first application context.
        if (context == null) {
            context = mContext.getApplicationContext();
        }
        isInland = ParmUtils.getBoobleMetaData(mContext, "APP_INLAND");
        // Each init call parses the XML again and then rebuilds the active map from the defaults
        // and the stored row.
        initxml(context, xmlid);
        SqlitTableKey sqlitTableKey = DBAdapter.getInstance(context).getTableKeyInSqlite();
        YLog.d("YFRemoteConfig--cconfig version:" + getVersion() + " isInland是否使用国内地址:" + isInland);
        YLog.d("YFRemoteConfigentyOne __a：" + sqlitTableKey.__a + " __c" + sqlitTableKey.__c + " __ts" + sqlitTableKey.__ts);
        // Activation happens before any fetch, so getConfigValue already answers from the defaults
        // and the stored row when init returns.
        initSqlite(sqlitTableKey);
        if (mContext instanceof Activity) {
            YLog.d("YFRemoteConfigcontext instanceof Activity");
            if (!launch) {
                launch = true;
                YLog.d("YFRemoteConfigActivity init 开始请求配置");
                try {
                    // A/B setup errors are caught here so that the configuration fetch below still
                    // runs.
                    if (abTestEnble) {
                        YFABTest.initABTest(mContext, abTestConfigChangedListener);
                    } else {
                        YLog.d("YFRemoteConfig 当前abTest未打开");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ABLog.e("YFRemoteConfig YFABTest.initABTest error " + e.getMessage());
                }
                getConfig();
            }
        } else {
            //监听所有Activity的生命周期
            YLog.d("YFRemoteConfigcontext instanceof not Activity");
            // Only the first non-Activity init registers callbacks; the fetch then waits for
            // onActivityStarted.
            if (null == mActivityLifecycleCallbacksImpl) {
                mActivityLifecycleCallbacksImpl = new ActivityLifecycleCallbackImpl();
                ((Application) (mContext.getApplicationContext())).registerActivityLifecycleCallbacks(mActivityLifecycleCallbacksImpl);
            }
        }
    }

    /**
     * Starts the first request and the periodic refresh with the same request body.
     */
    private void getConfig() {
        try {
            // When ParmUtils.getCofigField returns null, getRemtoConfing returns at once and no
            // refresh timer is scheduled.
            JSONObject object = ParmUtils.getCofigField(context);
            getRemtoConfing(object, "", false);
            if (object != null) {
                scheduleConfigRefresh(object, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new Timer whose first run comes after mLoopTime and then repeats every
     * mLoopTime. Every run reuses and updates the same JSONObject and passes fromAgin true, so the
     * interval check is bypassed.
     */
    private void scheduleConfigRefresh(final JSONObject object, final String tag) {
        YLog.d("TEST--再次获取在线配置的间隔时间" + mLoopTime);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                YLog.d("TEST--重新请求在线参数=======================");
                getRemtoConfing(object, tag, true);
            }
        }, mLoopTime, mLoopTime);
    }


    /**
     * Treats lastTime as seconds and adds 4 hours (14400 s). For example, lastTime 1000 gives
     * requestime 15400: at current second 15000 it returns true and the request is skipped; at
     * 15400 or later it returns false. With lastTime 0, any real clock time is past 14400, so the
     * first request goes out.
     */
    private boolean isWithinRequestInterval(long lastTime) {
        long requestime = lastTime + 4 * 60 * 60;//4个小时，60s*60*4
        long currentime = System.currentTimeMillis() / 1000;//当前时间/1000 获取秒s
        boolean result = false;
        if (currentime < requestime) {
            result = true;
        }
        YLog.d("YFRemoteConfig[imprint] 下一次在线参数可以请求的时间 requestime: " + requestime + " currentime:" + currentime + " 当前时间是否小于下次能够请求时间：" + result);
        return result;
    }

    /**
     * Adds the stored version and update time to the body, applies the 4-hour gate unless fromAgin
     * is set, and then sends the request; any exception only logs.
     */
    private void getRemtoConfing(JSONObject obj, String tag, boolean fromAgin) {
        if (obj == null) return;
        try {
            boolean withinInterval = false; //为true表示间隔时间未到，不请求
            try {
                SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(context);
                // When nothing is stored, 0 is sent for both. On timed reruns the put calls
                // overwrite the same keys of the reused object.
                long lastVersion = sp.getLong("cconfig_sp_last_version", 0);//从spd当前版本
                long lastRequest = sp.getLong("cconfig_sp_last_request_time", 0);
                withinInterval = isWithinRequestInterval(lastRequest);//判断下次是否可以在请求当前参数
                obj.put("version", lastVersion);
                obj.put("before_update_time", lastRequest);
                obj.put("config_version", getVersion());
            } catch (Exception e) {
                YLog.d("YFRemoteConfig[imprint] get version time fail" + e.getMessage());
            }
            YLog.d("YFRemoteConfig[imprint] send request. appid: " + tag);
            String url;
            if (isInland) {
                url = "https://config-cn.example/param/v1/";
            } else {
                url = "https://config.example/param/v1/";
            }
            YLog.d("YFRemoteConfig[imprint] request url:" + url + " reqData:" + obj.toString());
            // This override has to come after isWithinRequestInterval, because withinInterval is still
            // computed and logged before it is ignored.
            if (fromAgin) {//如果是定时请求
                YLog.d("YFRemoteConfig[imprint] 当前属于倒计时请求，不过滤间隔时间");
                withinInterval = false;
            }
            if (withinInterval) {//判断是否可以
                YLog.d("YFRemoteConfig[imprint] 不能请求在线配置，还在间隔时间内 ");
                return;
            }
            // The body string is fixed here, and every retry resends exactly this string.
            request(url, obj.toString());
        } catch (Exception e) {
            YLog.d("YFRemoteConfig[imprint] fail" + e.getMessage());
        }
    }

    /**
     * Sends one request; its callbacks decide between handing the reply on and retrying.
     */
    private void request(final String url, final String data) {
        try {
            YLog.d("YFRemoteConfig[imprint] one request" + url);
            HttpUtil.post(url, null, data, false, new HttpUtil.CallBack() {
                @Override
                public void onSuccess(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig request config onSuccess code：" + response.responseCode);
                    // Any status other than 200 counts as a failure and goes to tryagin with a 20
                    // s delay. Only a 200 body is decoded and passed through handlerMessageOne to
                    // remoteConfigSucess.
                    if (response.responseCode != 200) {
                        tryagin(url, data, 20);//请求失败
                        return;
                    }
                    String configJson = HttpUtil.decodeData(response.responseContent);
                    YLog.d("YFRemoteConfig request config onSuccess respse：" + configJson);
                    YFRemoteConfig.getInstance().handlerMessageOne(1, configJson);
                }

                @Override
                public void onError(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig[imprint] fail:" + response.errorMessage + " code:" + response.responseCode + " " + response.responseContent);
                    // Transport errors wait 60 s before the retry.
                    tryagin(url, data, 60);//请求失败
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Retries one failed request. Each call uses the counter, which is static and never reset, so
     * it counts across the whole process. Calls 0 to 2 sleep delaySeconds seconds and then
     * send the request again: 20 s after a non-200 reply, 60 s after an error. From the fourth
     * call on, the method sleeps 5 minutes and sends once through requestWithoutRetry, which has no
     * further retry. The sleep blocks whichever thread runs the HttpUtil callback.
     */
    private void tryagin(final String url, final String data, int delaySeconds) {
        YLog.d("YFRemoteConfigrequest error " + delaySeconds);
        try {
            int num = retryCount.getAndIncrement();
            if (num >= 3) {
                Thread.sleep(60 * 1000 * 5);//间隔5分钟
                requestWithoutRetry(url, data);
                return;
            }
            // The retried request can fail and come back here, so a chain ends only when a request
            // succeeds or the counter reaches 3.
            Thread.sleep(delaySeconds * 1000);
            YLog.d("YFRemoteConfig request agin num:" + retryCount.get());
            request(url, data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void requestWithoutRetry(String url, final String data) {
        try {
            HttpUtil.post(url, null, data, false, new HttpUtil.CallBack() {
                @Override
                public void onSuccess(HttpUtil.Response response) {
                    // Decodes the reply and hands it on whatever its status code, unlike request,
                    // which accepts only 200.
                    String configJson = HttpUtil.decodeData(response.responseContent);
                    YLog.d("YFRemoteConfigrequest2 code:" + response.responseCode + "\n reponse:" + configJson);
                    YFRemoteConfig.getInstance().handlerMessageOne(1, configJson);
                }

                @Override
                public void onError(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig[imprint] request2 fail:" + response.errorMessage + " code:" + response.responseCode + " " + response.responseContent);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Accepts a server reply only if its updateTime is nonzero and differs from the stored one. A
     * stored value of 0 means the cache was cleared, so any nonzero time is accepted. On
     * acceptance the new time is saved before the data is stored. That saved time also becomes
     * lastRequest for isWithinRequestInterval on the next start. Returns false when preferences are
     * unavailable.
     */
    private boolean isGetConfig(long newTimeStamp) {
        SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context);
        long oldTimeStamp = 0;
        // Example: with 500 stored, a reply time of 500 returns false, while 600 saves 600 and
        // returns true. A reply without updateTime arrives here as 0 and is rejected.
        if (newTimeStamp == 0 || sharedPreferences == null) {//返回数据time错误
            return false;
        }
        oldTimeStamp = sharedPreferences.getLong("cconfig_sp_last_request_time", 0);
        if (oldTimeStamp == 0) {//缓存数据被清理
            //继续执行
        } else {
            if (newTimeStamp != oldTimeStamp) {
                //继续执行
            } else {
                YLog.d("YFRemoteConfig[imprint] newTimeStamp.equals(oldTimeStamp)");
                return false;
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("cconfig_sp_last_request_time", newTimeStamp);
        // commit writes synchronously, so the new time is stored before the data is inserted.
        editor.commit();
        return true;
    }

    /**
     * Same rule as isGetConfig, applied to the version. In remoteConfigSucess it runs before the
     * updateTime check and its result is ignored, so a new version is stored even when the reply's
     * data is rejected.
     */
    private boolean setVersionToSp(long version) {
        SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context);
        long oldVersion = 0;
        if (version == 0 || sharedPreferences == null) {//返回数据version错误
            return false;
        }
        oldVersion = sharedPreferences.getLong("cconfig_sp_last_version", 0);
        if (oldVersion == 0) {//缓存数据被清理
            //继续执行
        } else {
            if (version != oldVersion) {
                //继续执行
            } else {
                return false;
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        YLog.d("YFRemoteConfig[imprint]--save version :" + version);
        editor.putLong("cconfig_sp_last_version", version);
        editor.commit();
        return true;
    }

    /**
     * Turns the stored row into the active map; a null row activates the XML defaults alone.
     */
    private void initSqlite(SqlitTableKey sqlitTableKey) {
        YLog.d("YFRemoteConfig初始化数据库操作");
        if (sqlitTableKey != null) {
            String __c = sqlitTableKey.__c;
            try {
                readWriteLock.writeLock().lock();
                if (!TextUtils.isEmpty(__c)) {
                    // __c holds a JSON array whose elements are objects, given as strings, with
                    // the fields k, v, t, e and g; an element whose k is missing or empty is not
                    // kept.
                    JSONArray jsonArray = new JSONArray(__c);
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = new JSONObject(jsonArray.getString(i));
                        // An error while reading one element's fields skips only that element.
                        // Parsing the element on the line above is outside this try, so a
                        // malformed element ends the loop in the outer catch before the copy:
                        // entyTwoMap keeps its old content and the staged entries stay in
                        // xmlentyMap.
                        try {
                            String key = "";
                            Entry configEntry = new Entry();
                            if (json.has("k")) {
                                key = json.getString("k");
                                configEntry.key = key;
                            }
                            if (json.has("v")) {
                                configEntry.value = json.getString("v");
                            }
                            if (json.has("t")) {
                                configEntry.type = json.getString("t");
                            }
                            if (json.has("e")) {
                                configEntry.entry = json.getString("e");
                            }
                            if (json.has("g")) {
                                configEntry.g_name = json.getString("g");
                            }
                            if (!TextUtils.isEmpty(key)) {
                                // Stored entries overwrite XML defaults with the same key, and
                                // defaults whose key the stored row lacks stay active.
                                xmlentyMap.put(json.getString("k"), configEntry);
                            }

                        } catch (Exception e) {
                            YLog.d("YFRemoteConfig[active] new __ts active false");
                        }
                    }
                }
                YLog.d("YFRemoteConfigxml默认配置与在线参数合并后的配置:" + toLog(xmlentyMap));
                //给二套配置赋值
                entyTwoMap.clear();
                entyTwoMap.putAll(xmlentyMap);
                xmlentyMap.clear();
                YLog.d("YFRemoteConfig[active] new __ts active success i");
            } catch (Exception e) {
                YLog.d("YFRemoteConfig[active] new __ts active false");
            } finally {
                readWriteLock.writeLock().unlock();
            }
        } else {
            try {
                YLog.d("YFRemoteConfig远程数据为空，加载本地xml默认配置");
                readWriteLock.writeLock().lock();
                entyTwoMap.clear();
                entyTwoMap.putAll(xmlentyMap);
                xmlentyMap.clear();
                YLog.d("YFRemoteConfig[active] new __ts active success ii");
            } catch (Exception e) {
            } finally {
                readWriteLock.writeLock().unlock();
            }
        }
    }

    /**
     * Requires init to have stored a context.
     */
    public void activeFetchConfig() {
        if (!isCcable) {
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }
        if (context == null) {
            YLog.d("YFRemoteConfigUMRemoteConfig did not init");
            return;
        }
        try {
            // run() is called directly, so the work happens on the caller's thread, inside the
            // write lock when reached from remoteConfigSucess.
            new RunnableActivityData(context).run();
        } catch (Exception e) {
        }
    }


    /**
     * Returns null when disabled, before init, when the key is absent or when its entry has no
     * value. Values come back as strings for the caller to convert.
     */
    public String getConfigValue(String key) {
        if (!isCcable) {
            YLog.d("YFRemoteConfigremote __ts disable");
            return null;
        }
        if (context == null) {
            YLog.d("YFRemoteConfigUMRemoteConfig did not init");
            return null;
        }
        String value = null;
        try {
            readWriteLock.readLock().lock();
            Entry entry = entyTwoMap.get(key);
            if (entry != null) {
                value = entry.value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readWriteLock.readLock().unlock();
        }
        return value;
    }

    public <T> T getABTestValue(String key, T defaultValue) {
        if (abTestEnble) {
            // Delegates to YFABTest; when A/B testing is disabled, the caller's default comes back
            // unchanged.
            return YFABTest.shareInstance().getABTestValue(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 获取A/B测试的值
     */
    public String getABTestValue(String key) {
        if (abTestEnble) {
            return YFABTest.shareInstance().getABTestValue(key);
        } else {
            return null;
        }
    }

    /**
     * 获取ABTest 的 Experiment Path
     */
    public String getExperimentPath(String key) {
        if (abTestEnble) {
            return YFABTest.shareInstance().getExperimentPath(key);
        } else {
            return null;
        }
    }

    private void requestAbLog(final String url, final String data) {
        try {
            HttpUtil.post(url, null, data, false, new HttpUtil.CallBack() {
                @Override
                public void onSuccess(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig request abLog onSuccess code：" + response.responseCode);
                    handlerMessageTwo(2, response.responseContent, data);
                }

                @Override
                public void onError(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig[imprint] fail:" + response.errorMessage + " code:" + response.responseCode + " " + response.responseContent);
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Parses the defaults resource into xmlentyMap under the write lock; a null context or an id
     * of 0 or less leaves the map untouched.
     */
    private void initxml(Context context, int xmlid) {
        YLog.d("YFRemoteConfig初始化xml操作");
        if (context == null || xmlid <= 0) {
            return;
        }
        XmlResourceParser xmlResourceParser = null;
        try {
            readWriteLock.writeLock().lock();
            // The resource holds entry elements with key and value children; each text node goes
            // to whichever of those tags was opened last.
            xmlResourceParser = context.getResources().getXml(xmlid);
            String k = null, v = null, currTag = null;
            int eventType = xmlResourceParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        YLog.d("YFRemoteConfigxml解析开始");
                        break;
                    case XmlPullParser.START_TAG:
                        currTag = xmlResourceParser.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        // An entry is kept only when its closing tag comes after both a key and a
                        // value were read and the trimmed key matches PATTERN. The untrimmed key
                        // is stored.
                        if (xmlResourceParser.getName().equals("entry") && k != null && v != null && PATTERN.matcher(k.trim()).matches()) {
                            hashMap.put(k, v);
                            Entry configEntry = new Entry();
                            configEntry.key = k;
                            configEntry.value = v;
                            xmlentyMap.put(k, configEntry);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if ("key".equals(currTag)) {
                            k = xmlResourceParser.getText();
                        } else if ("value".equals(currTag)) {
                            v = xmlResourceParser.getText();
                        }
                        break;
                }
                eventType = xmlResourceParser.next();
            }
            YLog.d("YFRemoteConfigxmlentyMap 当前默认配置:" + toLog(xmlentyMap));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            YLog.d("YFRemoteConfig[xmlLoad] xml load fail");
        } catch (IOException e) {
            e.printStackTrace();
            YLog.d("YFRemoteConfig[xmlLoad] xml load fail");
        } finally {
            if (xmlResourceParser != null) {
                xmlResourceParser.close();
            }
            // Released in finally, so a parse error cannot leave other threads blocked on the
            // lock.
            readWriteLock.writeLock().unlock();
        }

    }

    /**
     * Builds one "[K] -> key [V] -> value" block per entry for logging, using Entry.toString; a
     * null map gives an empty string.
     */
    private String toLog(Map<String, Entry> map) {
        StringBuffer str = new StringBuffer();
        if (map != null) {
            for (Map.Entry<String, Entry> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().toString();
                str.append("\n[K] -> " + key + " ");
                str.append("[V] -> " + value + "\n");
            }
        }
        return str.toString();
    }

    /**
     * fetch config
     */
    public void remoteConfigSucess(String configJson) {
        // Empty or null replies are ignored.
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            readWriteLock.writeLock().lock();
            JSONObject json = new JSONObject(configJson);
            String data = "";
            long updateTime = 0;
            if (json.has("version")) {
                long version = json.getLong("version");
                setVersionToSp(version);
            }
            if (json.has("updateTime")) {
                updateTime = json.getLong("updateTime");
            }
            // Example: a reply with version 3, updateTime 600 and a data field passes when 500 is
            // stored. The same reply again fails here, because 600 is now stored.
            if (isGetConfig(updateTime)) {//该数据正常可以使用
                if (json.has("data")) {
                    data = json.getString("data");
                }

                String updatetime = String.valueOf(updateTime);
                // String.valueOf never gives an empty string, so only data decides whether
                // anything is stored.
                if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(updatetime)) {
                    //向sqlite中添加
                    if (!insterConfigtoDb(data, updatetime, "0")) {
                        // Not stored: the saved update time is cleared, so the reply is taken again.
                        SharedPreferencesUtils.getSharedPreferences(context).edit().remove("cconfig_sp_last_request_time").commit();
                        return;
                    }
                    DBAdapter.getInstance(context).deleteConfig();
                    YLog.d("YFRemoteConfigget new config success:" + remoteConfigSettings.isAutoUpdateModeEnabled());
                    if (remoteConfigSettings != null) {
                        // With auto update on, activeFetchConfig is called at once; otherwise only
                        // onFetchComplete fires. Neither happens when remoteConfigSettings is
                        // null.
                        if (remoteConfigSettings.isAutoUpdateModeEnabled()) {
                            activeFetchConfig();
                        } else {
                            if (configStatusChangedListener != null) {
                                configStatusChangedListener.onFetchComplete();
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Inserts one row into __cc inside a transaction and returns whether it was stored. A failure
     * leaves the stored configuration unchanged. endTransaction runs only when the database handle
     * exists, and the adapter is always closed afterwards.
     */
    private boolean insterConfigtoDb(String data, String updatetime, String activeFlag) {
        //向数据库中增加本次通信返回的参数
        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        boolean inserted = false;
        try {
            dbAdapter.getWritableDatabase();
            dbAdapter.database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("__ts", updatetime);
            contentValues.put("__c", data);
            contentValues.put("__a", activeFlag);
            YLog.d("YFRemoteConfig[DbManager] insert timeStamp: " + updatetime + " content: " + data + " active: " + activeFlag);
            // insert returns -1 on failure. setTransactionSuccessful is reached only if nothing
            // above threw, so an exception makes endTransaction roll back.
            inserted = dbAdapter.database.insert("__cc", null, contentValues) != -1;
            dbAdapter.database.setTransactionSuccessful();
        } catch (SQLiteDatabaseCorruptException e) {
            YLog.d("YFRemoteConfig[DbManager] insert failed");
        } catch (Throwable e) {
        } finally {
            try {
                if (dbAdapter.database != null) {
                    dbAdapter.database.endTransaction();
                }
            } catch (Throwable e2) {
                // A failing endTransaction counts as not stored, even when the insert returned a
                // row id.
                inserted = false;
            }
            dbAdapter.close();
        }
        return inserted;
    }

    private void abtestSucess(String responseBody, String requestData) {
        YLog.d("YFRemoteConfig messagecode == 2 ");
        try {
            readWriteLock.writeLock().lock();
            // The request data is saved only when the reply body is empty and the request was not;
            // a non-empty reply leaves the preferences untouched.
            if (TextUtils.isEmpty(responseBody) && !TextUtils.isEmpty(requestData)) {
                try {
                    SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context);
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("abtest_sp_last_request_data", requestData);
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    public void handlerMessageOne(int messagecode, String configJson) {
        // Only code 1 is acted on; other codes are ignored.
        if (messagecode == 1) {
            remoteConfigSucess(configJson);
        }
    }

    public void handlerMessageTwo(int messagecode, String responseBody, String requestData) {
        YLog.d("YFRemoteConfig handlerMessage messagecode: " + messagecode + " object: " + responseBody + " timeStampa: " + requestData);
        // Only code 2 is acted on; the log line runs for every code.
        if (messagecode == 2) {
            abtestSucess(responseBody, requestData);
        }
    }

    public void handlerMessageThree(int messagecode, boolean success) {
        // Only code 3 is acted on.
        if (messagecode == 3) {
            reloadActivatedConfig(success);
        }
    }

    /**
     * false leaves the active map as it is. true rebuilds the map from the XML and the current
     * stored row, then fires onActiveComplete only if both the settings and the listener are set.
     */
    private void reloadActivatedConfig(Boolean success) {
        try {
            readWriteLock.writeLock().lock();
            if (success) {
                initxml(context, xmlid);
                SqlitTableKey sqlitTableKey = DBAdapter.getInstance(context).getTableKeyInSqlite();
                initSqlite(sqlitTableKey);
                YLog.d("YFRemoteConfigactive new __ts success");
                if (remoteConfigSettings != null) {
                    if (configStatusChangedListener != null) {
                        configStatusChangedListener.onActiveComplete();
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    public static class YFRemoteConfigInstance {
        private static final YFRemoteConfig yfRemoteConfig = new YFRemoteConfig();
    }


    /**
     * Inner class, so it reads launch, abTestEnble and the A/B listener of the enclosing
     * singleton.
     */
    public class ActivityLifecycleCallbackImpl implements Application.ActivityLifecycleCallbacks {
        private static final int ACTIVITY_TIME_T = 15;
        /**
         * Started minus stopped activities, kept at 0 or more by the clamp in onActivityStopped.
         */
        private int activitySize = 0;
        private long startTime = 0l;
        private long pauseTime = 0l;

        ActivityLifecycleCallbackImpl() {
            startTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activitySize++;

            // Same start sequence as init with an Activity, except that the A/B setup gets the
            // stored application context instead of the activity.
            if (!launch) {
                launch = true;
                YLog.d("YFRemoteConfigonActivityStarted 开始请求配置");
                try {
                    if (abTestEnble) {
                        YFABTest.initABTest(context, abTestConfigChangedListener);
                    } else {
                        YLog.d("YFRemoteConfig 当前abTest未打开");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ABLog.e("YFRemoteConfig YFABTest.initABTest error " + e.getMessage());
                }
                getConfig();
            }

            if (activitySize == 1) {
                startTime = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activitySize--;
            if (activitySize < 0)
                activitySize = 0;
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }


}
