/*
 * Records analytics data for an Android app: events and user properties go into a local database
 * through DBManager, and timers driven by a server-supplied upload strategy send them on. init
 * must run first, because it sets the shared static cacheUtils and mContext that later calls read.
 * It also picks collector URLs, requests the upload strategy, and on a pool thread loads the
 * "{appid}.json" asset config and records the first-start and launch rows. Each public track
 * method lower-cases the caller's keys and checks them against the config maps. That check only
 * logs and never rejects data. The method then merges the keys with system and preset fields and
 * saves the resulting JSON row.
 */
package com.zenratra.sdk.dataacqu.manager;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.EventDataUtils;
import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.listener.GetDataUploadStrategyCallBack;
import com.zenratra.sdk.dataacqu.listener.GetFidCallBack;
import com.zenratra.sdk.dataacqu.sqlite.DBManager;
import com.zenratra.sdk.dataacqu.utils.NetWorkStateReceiver;
import com.zenratra.sdk.dataacqu.utils.NetworkUtils;
import com.zenratra.sdk.dataacqu.utils.ThreadPoolsUtils;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.utils.CacheUtils;
import com.zenratra.utils.EncryptUtils;
import com.zenratra.utils.http.Callback;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Request;
import com.zenratra.utils.http.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDataManager {

    /**
     * getRandomUrl picks one of these once, persists it under "user_random_url", and reuses it on
     * later launches.
     */
    private static String[] userServerPool = {"https://log1.collector.example/track/v1/user/", "https://log2.collector.example/track/v1/user/", "https://log3.collector.example/track/v1/user/"};

    /**
     * Unlike the user pool, the event URL is picked again on every init and is not persisted.
     */
    private static String[] eventServerPool = {"https://log1.collector.example/track/v1/event/", "https://log2.collector.example/track/v1/event/", "https://log3.collector.example/track/v1/event/"};

    /**
     * Lazily created by getInstance. The null check there is not synchronized.
     */
    private static EventDataManager instance = null;

    /**
     * Assigned in init. The track methods pass it to NetworkUtils and UserManager, so they depend
     * on init having run first.
     */
    public static Application mContext;// app上下文

    /**
     * Written by onResume and read by onPause. If onPause comes before any onResume, the field is
     * still 0 and the play time becomes the whole elapsedRealtime since boot.
     */
    private static long playStartTime;

    public static String versionCode = "";

    // 本次访问服务器的随机地址
    public static String userUrl = "https://log1.collector.example/track/v1/user/";

    /**
     * Default event URL, which getRandomUrl replaces during init.
     */
    public static String eventUrl = "https://log1.collector.example/track/v1/event/";

    // 单次从本地数据库获取条数限制
    public static volatile int mountNum = 1;

    // 定时 gap 秒时长
    public static volatile int gap = 5;

    // 1 数据加密 0 不加密
    public int mEnCode = 0;

    // 数据加密mount条数
    public int mEncodeMount = 10;

    /**
     * Created in init from the Application. setLoginAccount, sendHistoryStatusCode and onDestroy
     * guard against null; getFidToServer and contrastUserMap do not, so those must run after init.
     */
    public static CacheUtils cacheUtils;

    // 当前用户服务器地址
    public static List<String> userUrls;
    // 当前事件服务器地址
    public static List<String> eventUrls;

    // 退出时长（秒）
    private int time_seconds = 3600;

    //  控制是否检测appid.json配置
    private boolean isCheckAssetsJson = true;

    // custom_prop 配置属性获取
    private HashMap<String, String> customFieldPropMap = new HashMap<>();
    /**
     * Maps event name to the JSONArray of {f_en, f_type} entries from the config's custom_prop
     * section. customFieldPropMap above is filled from these arrays as events are checked. It is
     * never cleared, so it accumulates fields declared for every event checked so far.
     */
    private HashMap<String, JSONArray> customPropMap = new HashMap<>();

    // preset_prop 配置属性获取
    private HashMap<String, String> presetPropMap = new HashMap<>();

    // user_custom_prop 配置属性获取
    private HashMap<String, String> userCustomPropMap = new HashMap<>();


    /**
     * Used for FID requests from init and trackEvents. It only logs the outcome.
     */
    private GetFidCallBack mGetFidCallBack = new GetFidCallBack() {
        @Override
        public void onSuccess(String fid) {
            LogUtils.d(" 获取fid成功:" + fid);
        }

        @Override
        public void onFailed(String exception) {
            LogUtils.d(" 获取fid失败:" + exception);
        }
    };
    /**
     * Receives the upload strategy from getAppConfigToServer and then starts both DB timers. The
     * timers are scheduled on the failure path as well, so uploading begins either way: with the
     * server's gap or with the default of 5 seconds.
     */
    public GetDataUploadStrategyCallBack mGetDataUploadStrategyCallBack = new GetDataUploadStrategyCallBack() {
        @Override
        public void onSuccess(int mount, int gap, int enCode, int encodeMount) {
            LogUtils.d(" 获取数据最大上传条数、gap时间以及压缩配置：," +
                    " mount:  " + mount + " gap: " + gap + " enCode: " + enCode + " encodeMount: " + encodeMount);

            // mount and gap are applied as a pair. For example, mount=50 with gap=0 leaves both
            // fields at their previous values, 1 and 5 by default.
            if (mount > 0 && gap > 0) {
                EventDataManager.mountNum = mount;
                EventDataManager.gap = gap;
            }

            // This can only switch encoding on. A value of 0 from the server does not turn it back
            // off.
            if (enCode == 1) {
                mEnCode = enCode;
            }

            if (encodeMount > 0) {
                mEncodeMount = encodeMount;
            }

            // gap is in seconds and is used as both the first delay and the period. For example,
            // gap=10 gives 10000 ms for each.
            if (DBManager.mUserTimer != null) {
                DBManager.mUserTimer.schedule(DBManager.mUserTimerTask, EventDataManager.gap * 1000, EventDataManager.gap * 1000);
            }

            if (DBManager.mEventTimer != null) {
                DBManager.mEventTimer.schedule(DBManager.mEventTimerTask, EventDataManager.gap * 1000, EventDataManager.gap * 1000);
            }
        }

        // On failure, gap keeps whatever value it already had, which is 5 unless an earlier
        // success changed it.
        @Override
        public void onFailed(String exception) {
            LogUtils.d(" 获取数据最大上传条数、gap时间以及压缩配置失败: " + exception);
            if (DBManager.mUserTimer != null) {
                DBManager.mUserTimer.schedule(DBManager.mUserTimerTask, EventDataManager.gap * 1000, EventDataManager.gap * 1000);
            }

            if (DBManager.mEventTimer != null) {
                DBManager.mEventTimer.schedule(DBManager.mEventTimerTask, EventDataManager.gap * 1000, EventDataManager.gap * 1000);
            }
        }
    };

    /**
     * Returns the single shared instance. All shared state (cache, URLs, config maps) lives on
     * this object or in static fields.
     */
    public static EventDataManager getInstance() {
        if (instance == null) {
            instance = new EventDataManager();
        }
        return instance;
    }

    /**
     * 初始化方法，建议放在Application中初始化
     *
     * @param context             Application context
     * @param acquInitCallBack，外部回调
     */
    public void init(final Application context, AcquInitCallBack acquInitCallBack) {
        // cacheUtils and mContext are assigned before anything else, because getRandomUrl, the
        // appid read and every later step depend on them.
        LogUtils.d(" 初始化 SDK");
        cacheUtils = CacheUtils.get(context);
        mContext = context;
        DBManager.init(context);
        AppInfo.getInstance().appinfos(context);
        // 随机一个服务器地址
        getRandomUrl(userServerPool, eventServerPool);
        // The app id is read from the cache rather than passed in. A null value makes init report
        // failure, but the config request and the background work below still run.
        final String appid = cacheUtils.getString("EAS_APP_ID");
        // Resets the calibration flag before TimeCalibrationUtil.calibration may run further down.
        cacheUtils.putBoolean("is_calibration_time", false);
        //从服务器拉取数据上传策略
        getAppConfigToServer(appid, mGetDataUploadStrategyCallBack);

        // The strategy request above was already made, whatever the network state. The callback
        // gets exactly one result: failure if offline or if appid is null, otherwise success. An
        // empty appid string passes this null check.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (appid == null) {
                acquInitCallBack.onInitFailed("appid is null,please configure appid.");
                LogUtils.e(" error, appid is null! ");
            } else {
                acquInitCallBack.onInitSuccess();
                LogUtils.d(" 初始化成功!");
                //时间校准
                TimeCalibrationUtil.calibration();
                // An FID is requested only when none is stored yet. The result is only logged
                // through mGetFidCallBack.
                if (!EventDataUtils.isFid()) {
                    getFidToServer("", "", mGetFidCallBack);
                }
                //获取经纬度
                EventDataUtils.getGeo();
                //发送历史状态码
                if (!EventDataUtils.isFid()) {
                    // isFid is checked again after getGeo. Stored status codes are sent only if
                    // there is still no FID at that point.
                    sendHistoryStatusCode();
                }
            }
        } else {
            acquInitCallBack.onInitFailed("network exception init failed.");
            LogUtils.e(" error, Network is unable! ");
        }

        // Runs whatever the network or appid outcome above. readJsonConfig comes first, so the
        // validation maps are loaded before any background rows are built. Because readJsonConfig
        // is synchronized on this instance, a track call that arrives while it holds the lock
        // waits for it.
        ThreadPoolsUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //读取配置文件
                readJsonConfig(context, appid);
                // user_setonce is recorded only on the app's first start, and user_add only on the
                // first start of each day. Both include preset fields.
                if (EventDataUtils.isFirstStartApp()) {
                    sdkAutoTrackUserData("user_setonce", true);
                }

                if (EventDataUtils.isFirstTimeEveryDay()) {
                    sdkAutoTrackUserData("user_add", true);
                }
                //重置 session_id
                cacheUtils.putLong("__session_id", -1L);
                // The session id was reset to -1 just before this launch event is recorded.
                // onDestroy writes the same value.
                sdkAutoTrackEventData("launch");
                // 注册广播接收
                NetWorkStateReceiver.getInstance().registerNetWorkStateReceiver(mContext);
            }
        });
    }

    /**
     * <pre>
     *     自定义事件打点 (限制了使用key的规则，
     *     如果用户上传key有大写则自动转小写，
     *     value没有限制，由用户根据需求定）
     * </pre>
     *
     * @param eventName 事件名
     * @param map       自定义事件属性， Key-value 健值对,key限制与用户表一致  自定义字段不要以__开头
     */
    public synchronized void trackEvents(String eventName, Map<String, Object> map) {
        // Flow: reject empty input, lower-case the keys, retry the FID if needed, validate against
        // the config, merge with preset fields, and save to the event table.
        LogUtils.d(" 接口调用打点,map: " + eventName);
        // A null or empty map drops the call. A property-less event therefore cannot be recorded
        // here, although sdkAutoTrackEventData stores events with an empty map.
        if (null == map || map.size() <= 0) {
            LogUtils.d(" eventMaps集合为空->return.");
            return;
        }
        //key 字段转换为小写
        Map<String, Object> lowercaseProps = EventDataUtils.getKeyLowercaseMap(map);
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // Retries the FID only when online, when none is stored, and when
            // EventDataUtils.fidRequestStatus is not -1.
            if (!EventDataUtils.isFid() && EventDataUtils.fidRequestStatus != -1) {
                LogUtils.e(" 网络正常，没有本地fid，重新请求FID!");
                getFidToServer("", "", mGetFidCallBack);
            }
        }
        // 判断开关是否开启appid.json配置
        if (isCheckAssetsJson) {
            // Validation runs only for events listed in custom_prop, and it only logs. The row on
            // the next lines is saved whether or not validation found problems.
            if (customPropMap.size() > 0 && customPropMap.containsKey(eventName)) {
                // 检测事件预置属性、自定义属性
                checkEventProp(eventName, lowercaseProps);
            } else {
                LogUtils.e(" appid.json 配置文件为空或者 custom_event不包含该事件: " + eventName);
            }
        }
        // 打点事件参数最终结果，自定义参数和预设参数组成
        String rowJson = EventDataUtils.combinJson(PresetFieldsManager.getInstance().getPresetFields(eventName), lowercaseProps);
        // The event row is saved with the lower-cased caller keys merged into the preset fields
        // for this event name.
        DBManager.saveEventData(eventName, rowJson);
    }

    /**
     * <pre>
     *     自定义事件打点 (限制了使用key的规则，
     *     如果用户上传key有大写则自动转小写，
     *     value没有限制，由用户根据需求定）
     * </pre>
     *
     * @param eventName 事件名
     * @param mapJson   自定义事件属性， Key-value 健值对,key限制与用户表一致  自定义字段不要以__开头
     */
    public synchronized void trackEvents(String eventName, String mapJson) {
        LogUtils.d(" 接口调用打点,传参json: " + eventName);
        // The parsed map goes through the map overload's empty check. Re-entering this
        // synchronized method on the same thread is allowed by Java's reentrant monitors.
        trackEvents(eventName, EventDataUtils.josnToMap(mapJson));
    }


    /**
     * <pre>
     *     采集用户属性接口，用于设置新用户的属性或不想做首次留存的属性
     * </pre>
     *
     * @param properties 用户属性， Key-value 健值对 自定义字段不要以__开头
     */
    public synchronized void trackUserSet(Map<String, Object> properties) {
        // Unlike trackUserAdd and trackUserSetOnce, this method sends only the keys whose values
        // differ from the last cached user_set values.
        LogUtils.d(" 接口打点.");
        if (null == properties || properties.size() <= 0) {
            LogUtils.d("传入的userMap集合为空.");
            return;
        }
        //key 字段转换为小写
        Map<String, Object> copyUserMaps = EventDataUtils.getKeyLowercaseMap(properties);
        if (isCheckAssetsJson) {
            // 和json配置文件进行检测添加
            checkUserProp(copyUserMaps);
        }
        //匹配用户数据属性，缓存对比 返回需要上报的user_set 字段
        Map<String, Object> changedFields = contrastUserMap(copyUserMaps);
        // Example: with a cache of {level:3}, a call with {level:3, vip:1} yields {vip:1}. A call
        // repeating cached values exactly yields an empty map and stores nothing.
        if (null == changedFields || changedFields.size() <= 0) {
            LogUtils.d(" trackUserSet contrast user data ,need load data is null");
            return;
        }
        // 预置特定字段名
        Map<String, Object> systemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
        // The data type field is added to the system map, which combinJson merges with the preset
        // map below.
        systemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_set");
        // false is passed for isSendPreset here and in the other public user calls. The SDK's own
        // automatic rows pass true.
        Map<String, Object> presetFieldsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, "user_set", false);
        // The changed caller fields are put after the preset fields, so a caller key equal to a
        // preset key replaces it.
        presetFieldsMap.putAll(changedFields);
        // 最终结果，系统预置字段 + 预置字段 + 自定义字段
        String rowJson = EventDataUtils.combinJson(systemFieldsMap, presetFieldsMap);
        // 插入数据库
        DBManager.saveUserData("user_set", rowJson);
    }

    /**
     * <pre>
     *     采集用户属性接口，用于设置新用户的属性或不想做首次留存的属性
     * </pre>
     *
     * @param propertiesJson 用户属性， Key-value 健值对 自定义字段不要以__开头
     */
    public synchronized void trackUserSet(String propertiesJson) {
        LogUtils.d(" 接口打点,传参json");
        // An unparseable or empty JSON string ends at the empty-map check in the map overload.
        trackUserSet(EventDataUtils.josnToMap(propertiesJson));
    }

    /**
     * <pre>
     *     特征统计类的属性，只能是数值型，类似虚拟币数量、经验值
     * </pre>
     *
     * @param userMap 如：{"hotpot":1, "test":2} ,
     *                hotpot的值会累加,test的为新加属性值
     *                "hotpot": 1
     */
    public synchronized void trackUserAdd(Map<String, Object> userMap) {
        // Every key is stored on every call, with no cache comparison. Any accumulation of values,
        // such as hotpot, is not done by this method.
        LogUtils.d(" 接口打点，传参map");
        if (null == userMap || userMap.size() <= 0) {
            LogUtils.d(" uaserAddMap集合为空,->return.");
            return;
        }
        //key 字段转换为小写
        Map<String, Object> copyUserMaps = EventDataUtils.getKeyLowercaseMap(userMap);
        if (isCheckAssetsJson) {
            checkUserProp(copyUserMaps);
        }

        // 预置特定字段名
        Map<String, Object> systemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
        systemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_add");
        Map<String, Object> presetFieldsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, "user_add", false);
        // Caller keys are merged last, so a caller key equal to a preset key replaces the preset
        // value.
        presetFieldsMap.putAll(copyUserMaps);
        // 最终结果，系统预置字段 + 预置字段 + 自定义字段
        String rowJson = EventDataUtils.combinJson(systemFieldsMap, presetFieldsMap);
        DBManager.saveUserData("user_add", rowJson);
    }

    /**
     * <pre>
     *     特征统计类的属性，只能是数值型，类似虚拟币数量、经验值
     * </pre>
     *
     * @param userAddMaps 如：{"hotpot":1, "test":2} ,
     *                    hotpot的值会累加,test的为新加属性值，
     *                    "hotpot": 1
     */
    public synchronized void trackUserAdd(String userAddMaps) {
        LogUtils.d(" 接口打点，传参json");
        // Delegates to the map overload, which ignores a null or empty result.
        trackUserAdd(EventDataUtils.josnToMap(userAddMaps));
    }

    /**
     * <pre>
     *     对于同一个属性，不想被后面设置的属性覆盖则使用这个接口，比如首次注册时候的渠道信息。
     * </pre>
     *
     * @param userSetOnceMaps key-value 用户属性（仅设置一次）, 自定义字段不要以__开头
     */
    public synchronized void trackUserSetOnce(Map<String, Object> userSetOnceMaps) {
        // Stores all given keys on every call, with no cache comparison. The set-once semantics
        // are not applied by this method.
        LogUtils.d(" 接口打点，传参map");
        if (null == userSetOnceMaps || userSetOnceMaps.size() <= 0) {
            LogUtils.d(" userSetOnceMaps集合为空,->return.");
            return;
        }
        //key 字段转换为小写
        Map<String, Object> copyUserMaps = EventDataUtils.getKeyLowercaseMap(userSetOnceMaps);
        if (isCheckAssetsJson) {
            checkUserProp(copyUserMaps);
        }
        // 预置特定字段名
        Map<String, Object> systemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
        systemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_setonce");
        Map<String, Object> presetFieldsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, "user_setonce", false);
        // As in the other user calls, caller values overwrite any preset field with the same
        // lower-cased key.
        presetFieldsMap.putAll(copyUserMaps);
        // 最终结果，系统预置字段 + 预置字段 + 自定义字段
        String rowJson = EventDataUtils.combinJson(systemFieldsMap, presetFieldsMap);
        DBManager.saveUserData("user_setonce", rowJson);
    }

    /**
     * <pre>
     *     对于同一个属性，不想被后面设置的属性覆盖则使用这个接口，比如首次注册时候的渠道信息。
     * </pre>
     *
     * @param userSetOnceMaps key-value 用户属性（仅设置一次）, 自定义字段不要以__开头
     */
    public synchronized void trackUserSetOnce(String userSetOnceMaps) {
        LogUtils.d(" 接口打点,传参json");
        // Delegates to the map overload, which ignores a null or empty result.
        trackUserSetOnce(EventDataUtils.josnToMap(userSetOnceMaps));
    }

    /**
     * <pre>
     *     当游戏只有内部账户系统，需要通过设置bid来进行数据分析时，可以通过此接口来设置登录成功的bid
     * </pre>
     *
     * @param bid         登录成功的账户id
     * @param netWorkName 账户网络名称
     */
    public void setLoginAccount(String bid, String netWorkName) {
        // The bid must be non-empty. The network name is stored as given, even if it is null or
        // empty.
        LogUtils.d(" bid: " + bid + " ,networkName: " + netWorkName);
        if (bid == null || TextUtils.isEmpty(bid)) {
            LogUtils.e(" bid is null or isEmpty!");
            return;
        }

        // Before init, cacheUtils is null and the call returns without storing anything.
        if (cacheUtils == null) {
            LogUtils.d(" cacheUtils is null.");
            return;
        }

        cacheUtils.putString("__network_name", netWorkName);

        cacheUtils.putString("__bid", bid);
        // The bid is synced to the server only when a local FID already exists. A null callback is
        // passed, so the result is not observed here.
        String localFid = cacheUtils.getString("__fid");
        LogUtils.d(" set bid: " + bid + " fid: " + localFid);
        if (!TextUtils.isEmpty(localFid)) {
            getFidToServer(bid, localFid, null);
        }
        // The userlogin event row is saved before the user_set row. The user_set row carries
        // preset fields, not caller properties.
        sdkAutoTrackEventData("userlogin");
        sdkAutoTrackUserData("user_set", true);
    }

    /**
     * 读取 json 配置文件 (on the pool thread; synchronized like the track calls that read its maps)
     */
    private synchronized void readJsonConfig(Application context, String appid) {
        // The asset name is built from the appid, so a null appid gives "null.json". An empty or
        // missing file turns isCheckAssetsJson off, and nothing in this class turns it back on.
        String jsonInfo = EventDataUtils.getAssetsJson(context, appid + ".json");
        if (TextUtils.isEmpty(jsonInfo)) {
            // 未配置配置文件 关闭校验
            isCheckAssetsJson = false;
            LogUtils.d("json配置文件不存在，不进行校验!");
            return;
        }

        try {
            JSONObject mainJson = new JSONObject(jsonInfo);
            // 校验，防止 json文件被修改 config/{appid}.json
            // sign= encryptMD5(appid#version#create_time)
            String sign = mainJson.optString("sign");
            String createTime = mainJson.optString("create_time");
            String version = mainJson.optString("version");
            String data_sign = mainJson.optString("data_sign");
            String data = mainJson.optString("data");
            // The expected sign is the MD5 of "appid#version#create_time", and data_sign is the
            // MD5 of the data string. A mismatch of either is only logged, and parsing continues
            // with the same data.
            String expectedSign = EncryptUtils.encryptMD5(appid + "#" + version + "#" + createTime);
            String expectedDataSign = EncryptUtils.encryptMD5(data);
            if (!expectedSign.equals(sign)) {
                LogUtils.e("json配置文件错误sign不匹配.");
            }

            if (!expectedDataSign.equals(data_sign)) {
                LogUtils.e("json配置文件错误data_sign不匹配,当前json文件被修改.");
            }

            // A missing section (optJSONArray or optJSONObject yields null) is skipped and
            // leaves its map empty.
            JSONObject jsonObject = new JSONObject(data);
            // 用户自定义属性
            JSONArray jsonArray = jsonObject.optJSONArray("user_custom_prop");
            // The null check in the loop condition skips a missing section. A non-object element
            // makes getJSONObject throw, which ends parsing; entries already added to the maps are
            // kept.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String attribute = object.optString("f_en");
                String f_type = object.optString("f_type");
                userCustomPropMap.put(attribute, f_type);
            }

            JSONObject event_custom_prop = jsonObject.optJSONObject("custom_prop");
            if (event_custom_prop != null) {
                // A value that is not an array makes optJSONArray return null, and that null is
                // still stored. The event then passes trackEvents' containsKey check but reaches
                // the "jsonArray is null" branch in checkEventProp.
                for (Iterator iterator = event_custom_prop.keys(); iterator.hasNext(); ) {
                    String eventName = (String) iterator.next();
                    JSONArray array = event_custom_prop.optJSONArray(eventName);
                    customPropMap.put(eventName, array);
                }
            }

            // Preset field types are stored under a single map shared by all events.
            JSONArray preset_prop_array = jsonObject.optJSONArray("preset_prop");
            for (int i = 0; preset_prop_array != null && i < preset_prop_array.length(); i++) {
                JSONObject object = preset_prop_array.getJSONObject(i);
                String attribute = object.optString("f_en");
                String f_type = object.optString("f_type");
                presetPropMap.put(attribute, f_type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(e.getLocalizedMessage());
        }


    }

    /**
     * 校验事件属性  custom_prop、preset_prop
     */
    private void checkEventProp(String eventName, Map<String, Object> eventInfo) {
        // Results are logged only; the event map is never modified.
        if (customPropMap.size() > 0) {
            JSONArray array = customPropMap.get(eventName);

            if (array != null) {
                // Each declared field is added to customFieldPropMap before its type check. A
                // field declared for one event therefore stays known when other events are checked
                // later.
                for (int i = 0; i < array.length(); i++) {
                    try {
                        //自定义属性进行校验 f_en
                        JSONObject object = array.getJSONObject(i);
                        String f_en = object.optString("f_en");
                        String f_type = object.optString("f_type");
                        customFieldPropMap.put(f_en, f_type);

                        // Values are converted with String.valueOf before the numeric checks, so a
                        // String "5" and an Integer 5 are checked the same way.
                        if (eventInfo.containsKey(f_en)) {
                            if ("int".equals(f_type)) {
                                if (!EventDataUtils.isNumeric(String.valueOf(eventInfo.get(f_en)))) {
                                    LogUtils.e(" custom_prop: " + f_en + " value type not int！");
                                }
                            } else if ("double".equals(f_type)) {
                                if (!EventDataUtils.isDouble(String.valueOf(eventInfo.get(f_en)))) {
                                    LogUtils.e(" custom_prop: " + f_en + " value type not double！");
                                }
                            } else if ("datetime".equals(f_type)) {
                            }
                        }

                    } catch (Exception e) {
                        // A malformed entry is logged and skipped, and the remaining entries are
                        // still checked.
                        e.printStackTrace();
                        LogUtils.e(e.getLocalizedMessage());
                    }

                }
            } else {
                LogUtils.d("eventName jsonArray is null !");
            }

        } else {
            LogUtils.d("check customPropMap size is 0 !");
        }


        // Type rules from preset_prop apply to any matching key in any event.
        if (presetPropMap.size() > 0) {
            for (Map.Entry<String, String> preset_prop : presetPropMap.entrySet()) {
                // 预置属性
                String f_en = preset_prop.getKey();
                if (eventInfo.containsKey(f_en)) {
                    String f_type = preset_prop.getValue();
                    if ("int".equals(f_type)) {
                        if (!EventDataUtils.isNumeric(String.valueOf(eventInfo.get(f_en)))) {
                            LogUtils.e(" preset_prop: " + f_en + " value type not int！");
                        }
                    } else if ("double".equals(f_type)) {
                        if (!EventDataUtils.isDouble(String.valueOf(eventInfo.get(f_en)))) {
                            LogUtils.e(" preset_prop: " + f_en + " value type not double！");
                        }
                    }
                }
            }
        } else {
            LogUtils.d(" check presetPropMap size is 0 !");
        }

        // 判断 自定义字段 是否在配置文件中
        if (eventInfo.size() > 0) {
            for (Map.Entry<String, Object> entry : eventInfo.entrySet()) {
                String key = entry.getKey();
                if (!presetPropMap.containsKey(key) && !customFieldPropMap.containsKey(key)) {
                    LogUtils.e(" the current field property: " + key + " ,does not exist in the appid.json config.");
                }
            }
        }
    }

    /**
     * 校验用户属性 user_custom_prop
     * json文件不存在不需要判断
     */
    private void checkUserProp(Map<String, Object> userInfo) {
        // With no user_custom_prop section, every user call logs an error and skips both checks.
        // Validation never blocks the data.
        if (userCustomPropMap.size() > 0) {
            // 校验 用户属性是否在配置文件中
            // 自定义字段不在配置文件中警告
            if (userInfo.size() > 0) {
                // First reports keys that are not declared, then type-checks the declared keys
                // that are present.
                for (Map.Entry<String, Object> entry : userInfo.entrySet()) {
                    String key = entry.getKey();
                    if (!userCustomPropMap.containsKey(key)) {
                        LogUtils.e(" the current field property: " + key + " ,does not exist in the userCustomPropMap appid.json config.");
                    }
                }
            }
            for (Map.Entry<String, String> entry : userCustomPropMap.entrySet()) {
                // 用户自定义属性
                String f_en = entry.getKey();
                if (userInfo.containsKey(f_en)) {
                    String f_type = entry.getValue();
                    // Only "int" and "double" types are checked. Any other declared type is
                    // accepted without a check.
                    if ("int".equals(f_type)) {
                        if (!EventDataUtils.isNumeric(String.valueOf(userInfo.get(f_en)))) {
                            LogUtils.e(" user_custom_prop: " + f_en + " value type not int！");
                        }
                    } else if ("double".equals(f_type)) {
                        if (!EventDataUtils.isDouble(String.valueOf(userInfo.get(f_en)))) {
                            LogUtils.e(" user_custom_prop: " + f_en + " value type not double！");
                        }
                    }

                }
            }

        } else {
            LogUtils.e(" appid.json config is null");
        }
    }


    /**
     * 将bid传入服务器同步后 获取fid
     */
    private void getFidToServer(String bid, String fid, GetFidCallBack callBack) {
        // Requires init to have set cacheUtils. The timestamp is the calibrated time in whole
        // seconds; for example, 123456789 ms becomes "123456".
        String appId = cacheUtils.getString("EAS_APP_ID");
        String did = cacheUtils.getString("_did");
        String timeStamp = String.valueOf(TimeCalibrationUtil.getTime(SystemClock.elapsedRealtime()) / 1000L);
        EventDataUtils.getFid(timeStamp, appId, did, bid, fid, callBack);
    }

    /**
     * 获取App 上传策略（数量、gap时间、加密）
     */
    public void getAppConfigToServer(String appId, final GetDataUploadStrategyCallBack mGetDataUploadStrategyCallBack) {
        // The request is asynchronous, and its result reaches the callback only. A missing "data"
        // or "eventUpload" object makes optJSONObject return null, and the dereference then
        // throws; the catch below turns that into onFailed.
        String url = "https://config.collector.example/sapi/v1/config/" + appId;
        HttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Network failure is reported as onFailed, so the strategy callback still starts
                // the timers with the current gap.
                if (null != mGetDataUploadStrategyCallBack) {
                    mGetDataUploadStrategyCallBack.onFailed(" get app data upload strategy is error: " + e.getMessage());
                }
                LogUtils.e("onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                try {
                    //读取响应体内容
                    String data = new String(response.responseContent, "utf-8");
                    JSONObject resultObject = new JSONObject(data);
                    String codeStr = resultObject.optString("code");
                    if ("200".equals(codeStr)) {
                        JSONObject dataObject = resultObject.optJSONObject("data");
                        JSONObject uploadMountObject = dataObject.optJSONObject("eventUpload");
                        int mount = uploadMountObject.optInt("mount");
                        int gap = uploadMountObject.optInt("gap");
                        int enCode = uploadMountObject.optInt("encode");
                        int encodeMount = uploadMountObject.optInt("encodeMount");
                        if (null != mGetDataUploadStrategyCallBack) {
                            mGetDataUploadStrategyCallBack.onSuccess(mount, gap, enCode, encodeMount);
                        }
                    } else {
                        if (null != mGetDataUploadStrategyCallBack) {
                            mGetDataUploadStrategyCallBack.onFailed("get app data upload strategy is onResponse errorCode: " + codeStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.getMessage());
                    if (null != mGetDataUploadStrategyCallBack) {
                        mGetDataUploadStrategyCallBack.onFailed("getAppConfigToServer is Exception:  " + e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * 发送历史状态码
     */
    private void sendHistoryStatusCode() {
        // Before init there is no cache, and nothing is sent.
        if (cacheUtils == null) {
            return;
        }

        // The cache maps each URL to its recorded status codes joined by "|". Each URL gets one
        // summary request.
        HashMap<String, String> codesByUrl = (HashMap<String, String>) cacheUtils.getObject("send_url_code");

        if (codesByUrl != null && codesByUrl.size() > 0) {
            for (String url : codesByUrl.keySet()) {
                String content = countStatusCodes(codesByUrl.get(url));
                EventDataUtils.sendResultCode(url, content);
            }
        }

        // The stored codes are cleared right after the send calls, whatever their outcome, so each
        // batch is sent once.
        cacheUtils.putObject("send_url_code", null);
    }

    // 统计 "|" 分隔的状态码出现次数，拼成 "code|count,code|count"
    private String countStatusCodes(String codes) {
        // Example: "200|200|500" becomes "200|2,500|1", in HashMap order. A null input throws
        // inside the try and returns "". An empty input splits into one empty code and gives "|1".
        StringBuffer sb = new StringBuffer();
        HashMap<String, Integer> map = new HashMap<>();
        try {
            String[] codeList = codes.split("\\|");

            for (int i = 0; i < codeList.length; i++) {
                if (map.get(codeList[i]) != null) {
                    int count = map.get(codeList[i]) + 1;
                    map.put(codeList[i], count);
                } else {
                    map.put(codeList[i], 1);
                }
            }

            for (String code : map.keySet()) {
                sb.append(code);
                sb.append("|");
                sb.append(map.get(code));
                sb.append(",");
            }

            // Removes the trailing comma added after the last pair.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(e.getMessage());
        }
        return sb.toString();
    }

    // 服务器随机获取地址
    private void getRandomUrl(String[] userServerPool, String[] eventServerPool) {
        // Math.random() is in [0,1); multiplied by the pool length of 3 and truncated, it gives an
        // index from 0 to 2. For example, 0.7 gives 2.1, which becomes index 2. If cacheUtils is
        // null, userUrl keeps its default.
        if (cacheUtils != null) {
            String userRandomUrl = cacheUtils.getString("user_random_url");
            if (userRandomUrl == null) {
                userUrl = userServerPool[(int) (Math.random() * userServerPool.length)];
                cacheUtils.put("user_random_url", userUrl);
            } else {
                userUrl = userRandomUrl;
            }
        }
        eventUrl = eventServerPool[(int) (Math.random() * eventServerPool.length)];
        LogUtils.d("this random(userUrl): " + userUrl + ", this random(eventUrl): " + eventUrl);
    }

    public void setLogSwitch(boolean isDebug) {
        LogUtils.d("setLogSwitch: " + isDebug);
        LogUtils.setDebug(isDebug);
    }

    public void setExitTime(int sessionInterval) {
        LogUtils.d("setExitTime: " + sessionInterval);
        // Stores the session interval in seconds, which defaults to 3600.
        this.time_seconds = sessionInterval;
    }

    public void onPause() {
        LogUtils.d("pause ");
        // 预置字段名
        Map<String, Object> presetFieldsMap = PresetFieldsManager.getInstance().getPresetFields("eas_app_end");
        HashMap<String, Object> params = new HashMap<>();
        // Play time is in whole seconds since the last onResume. For example, 125000 - 5000 ms
        // gives 120.
        long playTime = (SystemClock.elapsedRealtime() - playStartTime) / 1000;
        LogUtils.d("game play time:" + playTime);
        params.put(FieldConstant.__PLAY_TIME.getName(), playTime);
        // 预置字段+游戏时长
        String rowJson = EventDataUtils.combinJson(presetFieldsMap, params);
        // Saved as an event row made of this event's preset fields plus the play time.
        DBManager.saveEventData("eas_app_end", rowJson);
    }

    public void onResume() {
        LogUtils.d("resume");
        // elapsedRealtime is used, so changes to the wall clock do not affect play time.
        playStartTime = SystemClock.elapsedRealtime();
    }

    public void onDestroy() {
        LogUtils.d("destroy");
        // 清理session_id
        if (cacheUtils != null) {
            // Writes the same -1 session id that init writes before its launch event.
            cacheUtils.putLong("__session_id", -1L);
        }
    }

    /**
     * Same merge as the public user calls, but with no caller fields, validation or cache
     * comparison. isSendPreset is passed through to UserManager.
     */
    private void sdkAutoTrackUserData(String dataType, boolean isSendPreset) {
        // 预置特定字段名
        Map<String, Object> systemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
        systemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), dataType);
        Map<String, Object> presetFieldsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, dataType, isSendPreset);
        String rowJson = EventDataUtils.combinJson(systemFieldsMap, presetFieldsMap);
        DBManager.saveUserData(dataType, rowJson);
    }

    /**
     * The empty map means the stored row holds only the preset fields for this event name.
     */
    private void sdkAutoTrackEventData(String eventName) {
        HashMap<String, Object> map = new HashMap<>();
        Map<String, Object> presetFields = PresetFieldsManager.getInstance().getPresetFields(eventName);
        // 预置字段+空的自定义字段
        String rowJson = EventDataUtils.combinJson(presetFields, map);
        DBManager.saveEventData(eventName, rowJson);
    }

    /**
     * 与本地缓存比较自定义匹配用户user字段，并返回上报uaser字段
     *
     * @param userMap 传入的user参数
     * @return 需要上报的user字段
     */
    public synchronized Map<String, Object> contrastUserMap(Map<String, Object> userMap) {
        // A null or empty input is returned unchanged, and the cache is not touched.
        LogUtils.d(" => contrastUserMap: " + userMap);
        if (userMap == null || userMap.size() <= 0) {
            return userMap;
        }
        // The cache holds the last value sent for each user_set key and persists across launches.
        HashMap<String, Object> userCacheMap = (HashMap<String, Object>) cacheUtils.getSerializable("dataacqu_user_custom_prop");
        boolean isChangeData = false;
        HashMap<String, Object> needUserMap = new HashMap<>();

        for (Map.Entry<String, Object> entry : userMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // With no cache yet, each key is treated as new. The new map then stores the remaining
            // keys as well, since it is no longer null after the first one.
            if (userCacheMap == null) {
                LogUtils.d(" => contrastUserMap: lastUserFieldsMap is null");
                userCacheMap = new HashMap<>();
                userCacheMap.put(key, value);
                needUserMap.put(key, value);
                isChangeData = true;
                continue;
            }

            if (userCacheMap.containsKey(key)) {
                if (!value.equals(userCacheMap.get(key))) {
                    LogUtils.d(" => contrastUserMap: user fields has change");
                    isChangeData = true;
                    needUserMap.put(key, value);
                    userCacheMap.put(key, value);
                }
            } else {
                LogUtils.d(" => contrastUserMap: add new user field");
                isChangeData = true;
                needUserMap.put(key, value);
                userCacheMap.put(key, value);
            }
        }

        // The cache is written only when some key was new or changed. This happens before the
        // caller saves the row, so the cache reflects what this call is about to send.
        if (isChangeData) {
            cacheUtils.putSerializable("dataacqu_user_custom_prop", userCacheMap);
        }
        LogUtils.d(" => contrastUserMap result: " + needUserMap.toString());
        return needUserMap;

    }
}
