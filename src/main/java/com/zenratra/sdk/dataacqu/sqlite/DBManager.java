/*
 * Queues analytics events and user records in two SQLite tables and uploads them. saveEventData
 * and saveUserData insert JSON rows with event_state 0. sendEventData and sendUserData first check
 * the network, time calibration and FID, then read the oldest pending rows and enrich each JSON
 * with FID, calibrated times, region, status, send time and an MD5 sign, optionally pass it
 * through enCodeData and Base64, and post it. Rows are set to state 1 while in flight. On success
 * they are deleted and the next pass starts; on a non-2xx failure they go back to 0. init must run
 * first: until then, every method that touches a table returns without doing so.
 */
package com.zenratra.sdk.dataacqu.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.zenratra.sdk.dataacqu.EventDataUtils;
import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;
import com.zenratra.sdk.dataacqu.utils.NetworkUtils;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.utils.EncryptUtils;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * All state is static. sendEventData, sendUserData and saveResponseCode are static synchronized,
 * so they share the class monitor and never run at the same time, even across the event and user
 * paths.
 */
public class DBManager {
    // 数据库
    private static EventDataDBHelper mEventDataDBHelper;
    private static UserDataDBHelper mUserDataDBHelper;
    // user、event定时器
    public static Timer mUserTimer = new Timer(true);
    /**
     * Both timers are created as daemons (the true argument), so their threads do not keep the
     * process alive. Each timer runs its tasks one after another on its own single thread.
     */
    public static Timer mEventTimer = new Timer(true);

    /**
     * Builds each helper only once. Later calls keep the first helpers and ignore the new context.
     * Opening is lazy: the files are created or upgraded on the first getWritableDatabase call,
     * not here.
     */
    public static void init(Context context) {
        if (mEventDataDBHelper == null) {
            // Version 3 is the schema with event_state. A file still at version 2 is upgraded
            // through the helper's onUpgrade.
            mEventDataDBHelper = new EventDataDBHelper(context, "easpro_android.db", null, 3);
        }
        if(mUserDataDBHelper == null){
            mUserDataDBHelper = new UserDataDBHelper(context, "easpro_user_android", null, 3);
        }
    }

    /** user timerTask */
    public static TimerTask mUserTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Each firing runs a full sendUserData pass. A TimerTask instance can be scheduled
            // only once, so scheduling this same field again throws IllegalStateException.
            LogUtils.d("gaps time: "+ EventDataManager.gap + ", query userDB send to server.");
            sendUserData();
        }
    };
    /** event timerTask */
    public static TimerTask mEventTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Same as the user task, but drains the event table through sendEventData.
            LogUtils.d("gaps time: "+ EventDataManager.gap + ",  query eventDB send to server.");
            sendEventData();
        }
    };

    /**
     *  保存event数据
     * @param eventName eventName
     * @param eventValues eventValues
     */
    public static void saveEventData(String eventName, String eventValues) {
        // The row is queued as pending through the column default event_state 0. eventName is
        // stored as event_key, but the send path reads only id and event_values. If the insert
        // throws, the error is only logged and the data is not stored.
        LogUtils.d(" saveEventData json: "+ eventValues);
        if (mEventDataDBHelper == null) {
            LogUtils.e("save event data to DB error!");
            return;
        }
        try {
            mEventDataDBHelper.getWritableDatabase().execSQL("INSERT INTO easpro_android(event_key,event_values) VALUES(?,?)", new String[]{eventName, eventValues});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    /**
     *  保存user数据
     * @param eventName eventName
     * @param eventValues eventValues
     */
    public static void saveUserData(String eventName, String eventValues){
        // Same as saveEventData, for the user table. Queued user rows are later sent one per
        // request.
        LogUtils.d(" saveUserData json: "+ eventValues);
        if (mUserDataDBHelper == null) {
            LogUtils.e("save user data to DB error!");
            return;
        }
        try {
            mUserDataDBHelper.getWritableDatabase().execSQL("INSERT INTO easpro_user_android(event_key,event_values) VALUES(?,?)", new String[]{eventName, eventValues});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    /**
     *  查询数据库中是否有足够数量的待发送数据
     * @return  true为允许上传，false为不允许上传
     */
    public static boolean hasEventsDatabaseToMountNum(){
        // Counts every row, whatever its event_state, so rows already in flight count too. For
        // example, with mountNum 50, 30 pending rows plus 20 in-flight rows return true.
        if(mEventDataDBHelper == null){
            return false;
        }
        SQLiteDatabase database = mEventDataDBHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM easpro_android", null);
        int count = cursor.getCount();
        cursor.close();
        LogUtils.d("event DB count: "+ count);
        if(count >= EventDataManager.mountNum){
            LogUtils.d("event has "+ count +" greater than or equal to "+ EventDataManager.mountNum +" data, can be send event data to server." );
            return true;
        }else{
            LogUtils.d("event has "+ count +" data Less than "+EventDataManager.mountNum+ " data, not send event data to server." );
            return false;
        }
    }

    /**
     * 发送 event 数据
     */
    public static synchronized void sendEventData() {
        // The guards run in this order: network, then calibration and FID, then the helper. Any
        // failing guard ends the pass and leaves all rows untouched for the next one.
        if(!NetworkUtils.isNetworkAvailable(EventDataManager.mContext)){
            LogUtils.e("Network error, isNetworkAvailable false -> return.");
            return;
        }
        // The empty branch means "continue". A send needs a calibrated clock, because
        // checkEventData computes times from TimeCalibrationUtil, and it needs an FID.
        if(EventDataManager.cacheUtils.getBoolean("is_calibration_time") && EventDataUtils.isFid()){// 校准时间、FID已获取； 可继续发送
        }else{
            LogUtils.d("time is calibration or FID is empty -> return.");
            return;
        }
        if(mEventDataDBHelper == null){
            LogUtils.e( "EventDataDBHelper is null -> return." );
            return;
        }
        // Batch size is mountNum rows, or mEncodeMount rows when mEnCode is 1 and the payload gets
        // encoded.
        int limit = EventDataManager.mountNum;
        //是否是加密数据
        if (EventDataManager.getInstance().mEnCode == 1) {
            limit = EventDataManager.getInstance().mEncodeMount;
        }
        try {
            SQLiteDatabase database = mEventDataDBHelper.getWritableDatabase();
            // 查询最老的event_state = 0 的数据
            Cursor cursor = database.rawQuery("SELECT id,event_key,event_values FROM easpro_android WHERE event_state = 0 ORDER BY id ASC LIMIT " + limit, null);
            // On a fresh cursor, moveToNext moves to the first row. false means no rows are
            // pending, that is, none have event_state 0.
            if (cursor.moveToNext()) {
                // 将要发送的eventHistory数据
                StringBuilder eventHistoryData = new StringBuilder();
                StringBuilder ids = new StringBuilder();
                /** startTime计算，利用SDK的elapsedRealtime校准 获取当前准确的UTC时间发送时间 */
                long sendTime = TimeCalibrationUtil.getTime( SystemClock.elapsedRealtime() )/1000;
                // 一条条进行数据校准、拼接、加密
                do{
                    // sendTime was computed once before this loop, so every row in the batch
                    // carries the same __SDK_SEND_TIME and signs with it.
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String eventData = cursor.getString(cursor.getColumnIndex("event_values"));
                    // 拼接  添加数据状态和加密
                    String checkEventData = checkEventData(eventData, sendTime);
                    // A row that fails checking stays out of the array; its id goes with the batch, so it is deleted with it.
                    if (!TextUtils.isEmpty(checkEventData)) {
                        eventHistoryData.append(checkEventData).append(",");
                    }
                    // Ids are collected as a comma list such as "3,4,7,". After the trailing comma
                    // is cut, the list fits straight into an IN(...) clause.
                    ids.append(id).append(",");
                }while (cursor.moveToNext());
                // The cursor is closed before any UPDATE or DELETE runs on these rows.
                cursor.close();
                // 删除最后一位的逗号
                if (eventHistoryData.length()>0){
                    // Turns "{a},{b}," into "{a},{b}" so the brackets added below form a valid
                    // JSON array.
                    eventHistoryData.deleteCharAt(eventHistoryData.length() -1);
                }
                if(ids.length() > 0){
                    ids.deleteCharAt(ids.length() -1);
                }
                // 数据加密并发送
                if(eventHistoryData.length() > 0){
                    // The batch is sent as one JSON array, [{a},{b}], not as separate objects.
                    eventHistoryData.insert(0,"[");
                    eventHistoryData.append("]");
                    String resultJson = eventHistoryData.toString();
                    LogUtils.d(" 校准以及拼接后的sendEventData json: "+ resultJson);

                    if(EventDataManager.getInstance().mEnCode == 1) {
                        LogUtils.d(" enCode为1，开启压缩event事件.");
                        // If enCodeData returns null, resultJson stays the plain JSON array and is
                        // sent that way.
                        byte [] bytes = EventDataUtils.enCodeData(resultJson);
                        if (bytes != null){
                            resultJson =  Base64.encodeToString(bytes, Base64.NO_WRAP);
                            LogUtils.d(" 压缩并Base64加密后的base64encode json: "+ resultJson);
                        }
                    }
                    // The ids travel with the payload so the callbacks can delete the rows or
                    // reset their state.
                    sendEventData(EventDataManager.eventUrl, resultJson, ids.toString());
                }else {
                    LogUtils.d("eventHistoryData is null or length < 0.");
                    deleteEventData(ids.toString());// every row failed checking and can never be sent
                }
            } else {
                cursor.close();
                LogUtils.d("EventDB is no user data.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }

    }

    /**
     * Marks the batch as state 1 before posting, so passes that query event_state = 0 skip these
     * rows while the request is open. updateEventState can throw; the catch below then logs it and
     * no post is made.
     */
    private static void sendEventData(final String eventDataUrl, final String data, final String ids){
        try {
            updateEventState(ids, 1);
            LogUtils.d( " sendEventData updateEventState to 1. " );
            HttpUtils.post(eventDataUrl, data, new XCallback() {
                @Override
                public void onResponse(Response response) {

                    LogUtils.d( " sendEventData success! url: "+ eventDataUrl +", delete historyId: "+ ids );
                    deleteEventData(ids);// 删除已发送成功的事件数据
                    // Sent rows are removed first, then a fresh pass reads the next oldest batch.
                    // This repeats until no pending rows are left or a guard fails.
                    sendEventData();// 继续从数据库查询未发送的事件数据继续发送
                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMessage) {

                    LogUtils.d( " sendEventData onFailure responseCode: "+ response.responseCode);
                    // A 2xx code that still lands in onFailure counts as delivered, and the rows
                    // are deleted. No new pass starts here, so the remaining rows wait for the
                    // next trigger.
                    if (response.responseCode >= 200 && response.responseCode < 300){
                        deleteEventData(ids);
                        LogUtils.d( " sendEventData success! url: "+ eventDataUrl +", delete historyId: "+ ids );
                    }else{
                        // Any other code returns the rows to pending, so a later pass retries them
                        // in the same oldest-first order.
                        updateEventState(ids, 0);
                    }

                    //--- 根据接口返回响应码做一次缓存，用于搜集上传接口故障信息
                    saveResponseCode( eventDataUrl, response.responseCode );
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.d(e.getMessage());
        }
    }

    /**
     * 根据接口返回的响应码做一次缓存
     * @param url 接口url
     * @param responseCode 接口码
     */
    private synchronized static void saveResponseCode(String url, int responseCode){
        // Keeps a persisted map from URL to the failure codes seen for it. Codes 200 and 4000 are
        // ignored.
        LogUtils.d( " url: "+ url +" ,responseCode: "+ responseCode );
        if(EventDataManager.cacheUtils == null){
            LogUtils.d( " cacheUtils is null." );
            return;
        }
        if(responseCode == 4000 || responseCode == 200){
            return;
        }

        // The map is read back from the cache each time, so the history survives between calls. An
        // absent entry starts a new map.
        @SuppressWarnings("unchecked") HashMap<String, String> rescode_map = (HashMap) EventDataManager.cacheUtils.getObject("send_url_code");
        if (rescode_map == null){
            rescode_map = new HashMap<>();
        }

        if(rescode_map != null){
            // 如果当前接口已经有出现过某个接口响应码，则在后面拼接
            if(rescode_map.containsKey(url)){
                // "|" 符号用于分隔数字
                String codeStr = rescode_map.get(url)+"|"+responseCode;
                // Example: a URL first records 500 as "500". A later 502 turns it into "500|502".
                rescode_map.put(url, codeStr);
            }else{
                rescode_map.put(url, responseCode+"");
            }
        }

        // The whole map is written back on every call. The method is synchronized, so two
        // callbacks cannot each read the old map and overwrite each other's code.
        EventDataManager.cacheUtils.putObject("send_url_code", rescode_map);
    }

    /**
     *  校准event数据并添加发送所需字段
     * @param eventData event数据
     * @param sendTime 发送时间
     * @return 校准后的json，出错时返回空字符串
     */
    private static String checkEventData(String eventData, long sendTime) {
        // Turns a stored event JSON into its wire form. Any exception, such as invalid JSON or a
        // missing elapsed-time field reaching parseLong, is logged and returns "". sendEventData
        // then leaves that row out of the array.
        try {
            JSONObject eventJsonData = new JSONObject(eventData);
            // 【添加字段】: FID
            String fieldFID = eventJsonData.optString(FieldConstant.__FID.getName());
            // The row's own FID wins. Otherwise the cached __fid is used, and if that is empty the
            // key is still added with "".
            if(TextUtils.isEmpty(fieldFID)){
                String cachedFid = EventDataManager.cacheUtils.getString("__fid");
                if(!TextUtils.isEmpty(cachedFid)){
                    eventJsonData.put(FieldConstant.__FID.getName(), cachedFid);
                    LogUtils.d(" => Get  __FID: "+ cachedFid);
                }else{
                    eventJsonData.put(FieldConstant.__FID.getName(), "");
                    LogUtils.d(" => Get  __FID: ");
                }
            }
            // 【替换字段】: 替换__EVENT_TIME字段 eventTime*1000L   计算逻辑 = 事件eventTime生成时候的elapsedRealtime - 校准时间的elapsedRealtime + 校准时间time
            String sdkTimeIsCheck = eventJsonData.optString(FieldConstant.SDK_TIME_ISCHECK.getName());
            if ("0".equals(sdkTimeIsCheck)) {// 0为告知原始数据有在elapsedRealtime字段,需要以校准时间来计算事件发生时间 time = eventElapsedRealtime - mCalibrationSystemElapsedRealtime + eventCalibrationTime
                String elapsedRealtimeStr = eventJsonData.optString(FieldConstant.ELAPSED_REALTIME.getName());
                long elapsedRealtime = Long.parseLong(elapsedRealtimeStr);
                // Example: elapsedRealtime 5,000, mCalibrationSystemElapsedRealtime 2,000 and
                // mCalibrationTime 10,000,000 give eventTime 10,003,000 ms. That stores __EVENT_MS
                // 10,003,000 and __EVENT_TIME 10,003 s. optString returns "" for a missing key,
                // and parseLong("") throws, so the row drops to the catch.
                long eventTime = elapsedRealtime - TimeCalibrationUtil.mCalibrationSystemElapsedRealtime + TimeCalibrationUtil.mCalibrationTime;

                eventJsonData.put(FieldConstant.__EVENT_TIME.getName(), eventTime/1000L);// 秒级
                eventJsonData.put(FieldConstant.__EVENT_MS.getName(), eventTime);// 毫秒级
            }

            // 【添加字段】: __ACTIVITE_DAYS
            int activite_days_count = EventDataManager.cacheUtils.getInt("__activite_days_count");
            // Every event gets the current cached active-days count at send time, not the value at
            // capture time.
            eventJsonData.put(FieldConstant.__ACTIVITE_DAYS.getName(), activite_days_count);
            LogUtils.d(" => Get __ACTIVITE_DAYS: "+ activite_days_count);
            //【添加字段】: __first_start_time  有缓存则使用缓存值，否则以校准时间计算
            if (!"1".equals(eventJsonData.optString(FieldConstant.FIRST_START_TIME_ISCHECK.getName()))) {//过滤不需要校准的
                long first_start_time = EventDataManager.cacheUtils.getLong("__first_start_time");
                // -1 marks no cached value. Then the first start time is derived from this event's
                // own elapsed time with the same calibration formula, in seconds.
                if (first_start_time != -1) {
                    eventJsonData.put(FieldConstant.__FIRST_START_TIME.getName(), first_start_time);
                } else {
                    String elapsedRealtimeStr = eventJsonData.optString(FieldConstant.ELAPSED_REALTIME.getName());
                    long elapsedRealtime = Long.parseLong(elapsedRealtimeStr);
                    long eventTime = elapsedRealtime - TimeCalibrationUtil.mCalibrationSystemElapsedRealtime + TimeCalibrationUtil.mCalibrationTime;
                    eventJsonData.put(FieldConstant.__FIRST_START_TIME.getName(), eventTime / 1000L);
                }
            }
            //【添加字段】: __REG
            String __reg = eventJsonData.optString(FieldConstant.__REG.getName());
            String _geo_cty = EventDataManager.cacheUtils.getString("_geo_cty");
            // The cached region is added only when the event has none and the cache returned a
            // non-null value. An empty cached string would still be written.
            if(TextUtils.isEmpty(__reg) && _geo_cty != null){
                eventJsonData.put(FieldConstant.__REG.getName(), _geo_cty);
            }
            // Status 2 is set on every event that reaches sending.
            eventJsonData.put(FieldConstant.__DATA_STATUS.getName(),2);
            // 【删除字段】
            eventJsonData.remove(FieldConstant.SDK_TIME_ISCHECK.getName());
            // These internal helper fields are removed after their last use above, so they never
            // reach the server.
            eventJsonData.remove(FieldConstant.ELAPSED_REALTIME.getName());
            eventJsonData.remove(FieldConstant.FIRST_START_TIME_ISCHECK.getName());

            // __SDK_SEND_TIME and the sign input use the same sendTime value, so the two agree in
            // the posted JSON.
            eventJsonData.put(FieldConstant.__SDK_SEND_TIME.getName(),sendTime);//发送时间
            // 【计算sign值】  sign = MD5([__APPID]#[__SDK_SEND_TIME]#[__NONE_ID])
            String sign = EncryptUtils.encryptMD5(eventJsonData.optString(FieldConstant.__APPID.getName()) + "#" + sendTime + "#" + eventJsonData.optString(FieldConstant.__NONE_ID.getName()));
            // Sign is the MD5 of "__APPID#sendTime#__NONE_ID". Missing ids contribute "", giving
            // for example "#10003#".
            eventJsonData.put(FieldConstant.SIGN.getName(), sign);
            return  eventJsonData.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
        return "";
    }

    /**
     *  从DB中删除event数据
     * @param ids  数据库id
     */
    public static void deleteEventData(String ids) {
        // ids is inserted raw into IN(...), so it must be a comma-separated list of integers. A
        // single id such as "5" also works.
        if(mEventDataDBHelper == null){
            LogUtils.e(" mEventDataDBHelper is null，delete is error!");
            return;
        }
        try {
            SQLiteDatabase writableDatabase = mEventDataDBHelper.getWritableDatabase();
            writableDatabase.execSQL("DELETE FROM easpro_android WHERE id IN(" + ids + ")");
            LogUtils.d("delete id: "+ ids +" to DB.");

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * 发送 user 数据
     */
    public static synchronized void sendUserData(){
        // Uses the same guards as sendEventData, but sends user rows one at a time (LIMIT 1),
        // oldest first.
        if(!NetworkUtils.isNetworkAvailable(EventDataManager.mContext)){
            LogUtils.e("Network error,isNetworkAvailable false -> return.");
            return;
        }
        if(EventDataManager.cacheUtils.getBoolean("is_calibration_time") && EventDataUtils.isFid()){// 校准时间、FID已获取； 可继续发送
        }else{
            LogUtils.d("time is calibration or FID is empty -> return.");
            return;
        }
        if(mUserDataDBHelper == null){
            LogUtils.d("UserDataDBHelper is null,-> return.");
            return;
        }
        try{
            SQLiteDatabase database = mUserDataDBHelper.getWritableDatabase();
            // 查最老的event_state = 0 的数据
            Cursor cursor = database.rawQuery("SELECT id,event_key,event_values FROM easpro_user_android WHERE event_state = 0 ORDER BY id ASC LIMIT 1", null);
            if (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String userData = cursor.getString(cursor.getColumnIndex("event_values"));
                cursor.close();
                // 校准数据 校准时间、拼接、加密
                String resultJson = checkUserData(userData);
                LogUtils.d(" 校准后的sendUserData json: "+ resultJson);
                // Both null and "" are caught by isEmpty. In either case the row is deleted and
                // not sent, and this pass ends without reading the next row.
                if(TextUtils.isEmpty(resultJson)){
                    LogUtils.d(" user_add sent on the same day,This time deleteUserData json: "+ resultJson);
                    deleteUserData(String.valueOf(id));// 删除该user数据
                    return;
                }
                if(EventDataManager.getInstance().mEnCode == 1) {
                    LogUtils.d(" enCode为1，开启压缩user事件.");
                    // If enCodeData returns null, the plain JSON is sent instead.
                    byte [] bytes = EventDataUtils.enCodeData(resultJson);
                    if (bytes != null){
                        resultJson =  Base64.encodeToString(bytes, Base64.NO_WRAP);
                        LogUtils.d(" 压缩并Base64加密后的base64encode json: "+ resultJson);
                    }
                }
                sendUserDataToServer(EventDataManager.userUrl, resultJson, id);
            } else {
                cursor.close();
                LogUtils.d("UserDB is no user data.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Same state handling as the event overload, but for one user row identified by its id.
     */
    private static void sendUserDataToServer(final String userDataUrl, final String data, int id ){
        final String rowId = String.valueOf(id);
        try {
            updateUserEventState(rowId, 1);
            LogUtils.d( " updateUserEventState to 1." );
            HttpUtils.post(userDataUrl, data, new XCallback() {
                @Override
                public void onResponse(Response response) {
                    LogUtils.d( " onResponse send user data is success! url: "+ userDataUrl +", delete historyId: "+ rowId );
                    deleteUserData(rowId);
                    // A successful send starts a new pass, so queued user rows go out one request
                    // after another until none are pending.
                    sendUserData();
                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMessage) {
                    LogUtils.d( " onFailure  is send user data responseCode: "+ response.responseCode );
                    // A 2xx code reported through onFailure is treated as delivered. The row is
                    // deleted, but no further pass starts here.
                    if (response.responseCode >= 200 && response.responseCode < 300){
                        deleteUserData(rowId);
                        LogUtils.d( " send user data is success! url: "+ userDataUrl +", delete historyId: "+ rowId );

                    }else{
                        // Non-2xx codes make the row pending again for a later retry.
                        updateUserEventState(rowId, 0);
                    }
                    //--- 根据接口返回响应码做一次缓存，用于搜集上传接口故障信息
                    saveResponseCode( userDataUrl, response.responseCode );
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.d(e.getMessage());
        }
    }

    /**
     *  支持用户事件，根据策略校准数据
     *  策略1: user_add数据1天发送一次，从本地读取缓存时间，进行校验(使用 __event_time)
     *  策略2: user_setonce数据未校准时以校准时间计算 __first_start_time，并缓存到本地
     */
    private static String checkUserData(String userData){
        // Times are recalibrated before the user_add check, so the same-day test compares the
        // recalibrated __EVENT_TIME. Any exception returns "", which makes sendUserData delete the
        // row.
        try {
            JSONObject eventJsonData = new JSONObject(userData);
            // 【添加字段】: FID
            String fieldFID = eventJsonData.optString(FieldConstant.__FID.getName());
            if(TextUtils.isEmpty(fieldFID)){
                String cachedFid = EventDataManager.cacheUtils.getString("__fid");
                if(!TextUtils.isEmpty(cachedFid)){
                    eventJsonData.put(FieldConstant.__FID.getName(), cachedFid);
                    LogUtils.d(" => Get  __FID: "+ cachedFid);
                }else{
                    eventJsonData.put(FieldConstant.__FID.getName(), "");
                    LogUtils.d(" => Get  __FID: ");
                }
            }
            // 【替换字段】: 替换__EVENT_TIME字段 eventTime*1000L   计算逻辑 = 事件eventTime生成时候的elapsedRealtime - 校准时间的elapsedRealtime + 校准时间time
            String sdkTimeIsCheck = eventJsonData.optString(FieldConstant.SDK_TIME_ISCHECK.getName());
            if ("0".equals(sdkTimeIsCheck)) {// 0为告知原始数据有在elapsedRealtime字段,需要以校准时间来计算事件发生时间 time = eventElapsedRealtime - mCalibrationSystemElapsedRealtime + eventCalibrationTime
                String elapsedRealtimeStr = eventJsonData.optString(FieldConstant.ELAPSED_REALTIME.getName());
                long elapsedRealtime = Long.parseLong(elapsedRealtimeStr);
                long eventTime = elapsedRealtime - TimeCalibrationUtil.mCalibrationSystemElapsedRealtime + TimeCalibrationUtil.mCalibrationTime;
                eventJsonData.put(FieldConstant.__EVENT_TIME.getName(), eventTime/1000L);// 秒级
                eventJsonData.put(FieldConstant.__EVENT_MS.getName(), eventTime);// 毫秒级
            }

            // Only user_add records whose props carry IS_SDK true are limited to one upload per
            // day.
            if("user_add".equals(eventJsonData.optString(FieldConstant.__DATA_TYPE.getName())) && eventJsonData.optJSONObject("props").optBoolean(FieldConstant.IS_SDK.getName())){
                // 根据时间戳判断是否超过了一天（同一天）
                String eventTime = eventJsonData.optString(FieldConstant.__EVENT_TIME.getName());
                String userAdd_lastTime = EventDataManager.cacheUtils.getString("userAdd_lastTime");
                if(TextUtils.isEmpty(userAdd_lastTime)){
                    EventDataManager.cacheUtils.putString("userAdd_lastTime", eventTime);
                }else{
                    // The first such record stores its time and is sent. A later one on the same
                    // day as the stored time returns null and is dropped. One on a new day
                    // replaces the stored time and is sent.
                    if(EventDataUtils.isSameDay(eventTime, userAdd_lastTime)){
                        LogUtils.d( "user_add events have been uploaded that day -> return nul." );
                        return null;
                    }else{
                        EventDataManager.cacheUtils.putString("userAdd_lastTime", eventTime);
                    }
                }
            }
            // For SDK user_setonce records, the calibrated first start time is written into props
            // and cached under "__first_start_time". checkEventData then reuses that cached value
            // for events instead of computing its own.
            if("user_setonce".equals(eventJsonData.optString(FieldConstant.__DATA_TYPE.getName())) && eventJsonData.optJSONObject("props").optBoolean(FieldConstant.IS_SDK.getName())){
                JSONObject props = eventJsonData.optJSONObject("props");
                String first_start_time_ischeck = props.optString(FieldConstant.FIRST_START_TIME_ISCHECK.getName());
                // Calibration runs only when the flag is present and not "1". An absent flag
                // leaves __first_start_time as it is.
                if(!TextUtils.isEmpty(first_start_time_ischeck) && !"1".equals(first_start_time_ischeck)){
                    String elapsedRealtimeStr = eventJsonData.optString(FieldConstant.ELAPSED_REALTIME.getName());
                    long elapsedRealtime = Long.parseLong(elapsedRealtimeStr);
                    long eventTime = elapsedRealtime - TimeCalibrationUtil.mCalibrationSystemElapsedRealtime + TimeCalibrationUtil.mCalibrationTime;
                    props.put(FieldConstant.__FIRST_START_TIME.getName(),eventTime/1000L);
                    EventDataManager.cacheUtils.putLong("__first_start_time", eventTime/1000L);
                }
                // The flag is dropped from props once it has been read, whatever its value.
                if(!TextUtils.isEmpty(props.optString(FieldConstant.FIRST_START_TIME_ISCHECK.getName()))){
                    props.remove(FieldConstant.FIRST_START_TIME_ISCHECK.getName());
                }
                //【添加字段】: __REG
                String __reg = props.optString(FieldConstant.__REG.getName());
                String _geo_cty = EventDataManager.cacheUtils.getString("_geo_cty");
                // Same region rule as for events, but written inside props.
                if(TextUtils.isEmpty(__reg) && _geo_cty != null){
                    props.put(FieldConstant.__REG.getName(), _geo_cty);
                }
            }
            // 【删除字段】
            JSONObject props = eventJsonData.optJSONObject("props");
            // props is used here for every record type. A record without a props object throws at
            // this point and ends in the catch, returning "".
            props.remove(FieldConstant.IS_SDK.getName());
            eventJsonData.remove(FieldConstant.ELAPSED_REALTIME.getName());
            eventJsonData.remove(FieldConstant.SDK_TIME_ISCHECK.getName());
            // 【添加字段】: __DATA_STATUS、__SDK_SEND_TIME、SIGN
            eventJsonData.put(FieldConstant.__DATA_STATUS.getName(),2);
            /** startTime计算，利用SDK的elapsedRealtime校准 获取当前准确的UTC时间发送时间 */
            long sendTime = TimeCalibrationUtil.getTime( SystemClock.elapsedRealtime() )/1000;
            // Unlike the event path, the send time is taken per record here, just before signing.
            eventJsonData.put(FieldConstant.__SDK_SEND_TIME.getName(),sendTime);//发送时间
            // 【计算sign值】  sign = MD5([__APPID]#[__SDK_SEND_TIME]#[__NONE_ID])
            String sign = EncryptUtils.encryptMD5(eventJsonData.optString(FieldConstant.__APPID.getName()) + "#" + sendTime + "#" + eventJsonData.optString(FieldConstant.__NONE_ID.getName()));
            // The sign uses the same "__APPID#sendTime#__NONE_ID" MD5 as events, with this
            // record's sendTime.
            eventJsonData.put(FieldConstant.SIGN.getName(), sign);
            return eventJsonData.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
        return "";
    }

    /**
     *  从DB中删除user数据
     * @param id  数据库id
     */
    public static void deleteUserData(String id) {
        // id is placed raw into IN(...). sendUserData passes one numeric row id.
        if (mUserDataDBHelper == null) {
            LogUtils.e("mUserDataDBHelper is null， delete is error!");
            return;
        }
        try {
            SQLiteDatabase writableDatabase = mUserDataDBHelper.getWritableDatabase();
            writableDatabase.execSQL("DELETE FROM easpro_user_android WHERE id IN(" + id + ")");
            LogUtils.d("delete id: "+ id +" to DB.");

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Has no try block, so SQL errors propagate to the caller. In the send path that is the catch
     * in the sendEventData overload.
     */
    public static void updateEventState(String ids, int state){
        if (mEventDataDBHelper == null) {
            LogUtils.d("EventDataDBHelper is null, update is error!");
            return;
        }
        SQLiteDatabase writableDatabase = mEventDataDBHelper.getWritableDatabase();
        String sql = "UPDATE easpro_android SET event_state = " + state + " WHERE id IN(" + ids + ")";
        writableDatabase.execSQL(sql);
    }

    /**
     * Also has no try block, so errors reach sendUserDataToServer's catch or propagate out of the
     * HTTP callback.
     */
    public static void updateUserEventState(String id, int state){
        if(mUserDataDBHelper == null){
            LogUtils.e("UserDataDBHelper is null,update is error!");
            return;
        }
        SQLiteDatabase writableDatabase = mUserDataDBHelper.getWritableDatabase();
        String sql = "UPDATE easpro_user_android SET event_state = "+state+" WHERE id IN("+id+")";
        writableDatabase.execSQL(sql);
    }
}
