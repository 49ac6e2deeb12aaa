/*
 * Static helpers for an event-collection layer that keeps its state in EventDataManager's cache
 * and context. getFid posts a signed JSON request and, on a "200" reply with a usable fid, stores
 * it under "__fid", where isFid and getFid() read it; fidRequestStatus tracks the request. The
 * counters addSessionId, activiteDays and isFirstTimeEveryDay compare a year-and-day number from
 * the calibrated clock with values kept in the cache. Other helpers fetch the country into the
 * cache, report result codes over HTTP, gzip strings, merge and lowercase maps, and test strings
 * as numbers. The cache-based methods read EventDataManager.cacheUtils; isFirstTimeEveryDay,
 * isFid, getFid() and isGeo return a default when it is null, and the others use it unchecked.
 */
package com.zenratra.sdk.dataacqu;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;

import biz2.Geo;

import com.zenratra.sdk.dataacqu.listener.GetFidCallBack;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.EncryptUtils;
import com.zenratra.utils.http.Callback;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Request;
import com.zenratra.utils.http.Response;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataUtils{


    /**
     * Set to -1 while a fid request is in flight and to 0 once it has ended, whatever the reply.
     */
    public static int fidRequestStatus;

    /**
     * 从服务器获取fid
     */
    public static void getFid(final String timeStamp,
                              final String appId,
                              final String did,
                              final String bid,
                              final String keyFid,
                              final GetFidCallBack mGetFidCallBack) {


        // These are the body fields; pkg_name is left out while EventDataManager.mContext is not
        // yet set.
        Map<String, Object> paramter = new HashMap<>();
        paramter.put("appid", appId);
        paramter.put("platform", "1");
        paramter.put("did", did);
        paramter.put("bid", bid);
        paramter.put("fid", keyFid);
        if (EventDataManager.mContext != null) paramter.put("pkg_name", AppUtils.getPackageName(EventDataManager.mContext));
        paramter.put("sdk_version", "2.3.1");
        paramter.put("current_version", EventDataManager.versionCode);

        JSONObject jsonObject = new JSONObject(paramter);

        String version = EventDataManager.versionCode;
        // A fresh random nonce is made for each request; it goes into both the signature and the
        // x-nonce header.
        String nonce = UUID.randomUUID().toString();

        // The hash covers the same JSON text that is posted below, so the body must not change
        // after this point or the signature would cover different text.
        String md5  =  EncryptUtils.encryptMD5(jsonObject.toString());

        // 签名串以 U+2063 分隔
        String signSource = version+"\u2063"+nonce+"\u2063"+timeStamp+"\u2063"+md5;

        // x-sign is the SHA of version, nonce, timestamp and body hash, joined in that order; the
        // same version, nonce and timestamp are also sent as their own headers.
        String sign = EncryptUtils.encryptToSHA(signSource);

        HashMap<String, String> header = new HashMap<>();

        header.put("x-timestamp", timeStamp);
        header.put("x-app-version", version);
        header.put("x-nonce", nonce);
        header.put("x-sign", sign);
        header.put("content-type", "application/json;charset=UTF-8");
        //fid 正在请求
        fidRequestStatus = -1;

        // mGetFidCallBack may be null, and every path below checks it before using it.
        HttpUtils.post("https://config.example/sapi/v1/user/login", header, jsonObject.toString(),
                new Callback(){
                    @Override
                    public void onFailure(Request request, IOException e) {
                        LogUtils.d("onFailure: "+e.getMessage());
                        fidRequestStatus = 0;
                        if(null != mGetFidCallBack){
                            mGetFidCallBack.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(Response response) {

                        try {
                            // The body is decoded as UTF-8 and parsed as JSON; a parse error, or a
                            // missing "data" object that makes data null, falls into the catch and
                            // is reported as a failure.
                            String valueString = new String(response.responseContent, "utf-8");

                            JSONObject result = new JSONObject(valueString);
                            String code = result.optString("code");
                            if("200".equals(code)){
                                JSONObject data = result.optJSONObject("data");
                                String fid = data.optString("fid");
                                // An empty fid or the literal text "null" counts as no fid, so
                                // nothing is cached, and onFailed gets the response's error
                                // fields.
                                if(TextUtils.isEmpty(fid) || "null".equalsIgnoreCase(fid)){
                                    fidRequestStatus = 0;
                                    if(null != mGetFidCallBack){
                                        mGetFidCallBack.onFailed("errorCode: "+response.errorCode+" error: "+response.errorMsg);
                                    }
                                    return;
                                }else {
                                    // The value cached under "__fid" is what isFid and getFid()
                                    // read later.
                                    EventDataManager.cacheUtils.putString("__fid",fid);
                                    LogUtils.d(" onResponse: code: "+code+" fid: "+fid);
                                    if(null != mGetFidCallBack){
                                        mGetFidCallBack.onSuccess(fid);
                                    }
                                }
                            }else{
                                // Any code other than the string "200" is reported as a failure,
                                // even though the HTTP call itself returned.
                                LogUtils.d("onResponse: code: "+code+" msg: "+response.errorMsg);
                                if(null != mGetFidCallBack){
                                    mGetFidCallBack.onFailed("errorCode: "+response.errorCode+" error: "+response.errorMsg);
                                }
                            }
                            //获取fid完成
                            fidRequestStatus = 0;

                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e(e.getMessage());
                            fidRequestStatus = 0;
                            if(null != mGetFidCallBack){
                                mGetFidCallBack.onFailed(e.getMessage());
                            }
                        }
                    }
                });
    }



    /**
     * 添加sid
     * @param key
     * @return
     */
    public static synchronized long addSessionId(String key){
        // A stored -1 is taken as no counter yet, so the counter starts at 1; otherwise the stored
        // value is increased and written back, e.g. 4 becomes 5. Being static synchronized,
        // concurrent calls queue on the class lock and never read the same value.
        long sid = EventDataManager.cacheUtils.getLong(key);
        if(sid != -1){
            sid = sid+1;
            EventDataManager.cacheUtils.putLong(key, sid);
        }else{
            sid = 1;
            EventDataManager.cacheUtils.putLong(key, sid);
        }
        LogUtils.d("addSessionId "+key+":"+sid);
        return sid;
    }

    /**
     * 根据用户日志时间，计算活跃天数
     * @return
     */
    public static int activiteDays() {

        int days = 0;
        // -1 is the default while no day has been recorded.
        int lastDay = EventDataManager.cacheUtils.getInt("__activite_days", -1);

        // Takes the calibrated time for the current elapsed realtime, cut to whole seconds; the
        // Calendar below then reads it in the device's default time zone.
        long nowSeconds = TimeCalibrationUtil.getTime(SystemClock.elapsedRealtime()) / 1000;

        Date now = new Date();
        now.setTime(nowSeconds * 1000);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        // The year and the day of year, e.g. 2025360 for 26 December 2025, so a new year's day
        // number is larger than any day of the year before.
        int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR); //今天第几天

        // A day already counted, or an earlier day number such as after a clock change, returns
        // the stored count unchanged.
        if (lastDay != -1 && day <= lastDay) {
            // 已经统计过了
            days = EventDataManager.cacheUtils.getInt("__activite_days_count");
        } else {
            // 未进行过统计
            days = EventDataManager.cacheUtils.getInt("__activite_days_count");
            // A missing or negative stored count is clamped to 0 before the increment, so the
            // first active day gives 1; e.g. a stored 6 becomes 7, and today's day number is saved
            // with it.
            days = days > 0 ? days : 0;

            EventDataManager.cacheUtils.putInt("__activite_days_count", ++days);
            EventDataManager.cacheUtils.putInt("__activite_days", day);
        }
        return days;
    }


    /**
     * 是否每天第一次启动app
     * @param
     * @return
     */
    public static boolean isFirstTimeEveryDay(){
        try {
            if(EventDataManager.cacheUtils==null){
                LogUtils.d("isFirstTimeEveryDay cacheUtils is null.");
                return false;
            }
            int lastDay = EventDataManager.cacheUtils.getInt("__isFirstTimeEveryDay",-1);
            long nowSeconds = TimeCalibrationUtil.getTime(SystemClock.elapsedRealtime()) / 1000;
            Date now = new Date();
            now.setTime(nowSeconds * 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // Same year and day-of-year number as activiteDays.
            int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR); //今天第几天
            // Returns false for the day already recorded or any earlier one; only a later day is
            // stored, so true comes once per new day.
            if(lastDay != -1 && day <= lastDay)
                return false;
            EventDataManager.cacheUtils.putInt("__isFirstTimeEveryDay", day);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
        // Also reached after an exception, so a failure here counts as the first start of the day.
        return true;
    }


    /**
     * 获取json data 数据
     * @param
     * @param fileName
     * @return
     */
    public static String getAssetsJson(Application application, String fileName) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = application.getAssets();
            //通过管理器打开文件并读取
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                // Lines are joined with their line breaks removed; any failure while opening or
                // reading gives an empty string.
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 判断一个字符串是否为整数型
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // Null, empty and all-blank strings are false; only digits match, so a sign, a decimal
        // point or surrounding spaces fail, e.g. "42" is true and " 42" is false.
        if (str == null || "".equals(str.trim()))
            return false;
        String pattern = "^[0-9]*$"; // 不支持负数
        return str.matches(pattern);
    }

    public static boolean isDouble(String str) {
        //不能判断 Double.MAX_VALUE,Double.MIN_VALUE
        String regex = "[0-9]+[.]{0,1}[0-9]*[dD]{0,1}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);

        if(!matcher.matches()){
            return false;
        }else {
            return true;
        }
    }




    /**
     * json 合并
     * @return
     */
    public static String combinJson(Map<String, Object> topFields, Map<String,Object> props) {
        // Each map becomes a JSONObject; the result is the JSON text, or an empty string if
        // building it throws.
        JSONObject row = new JSONObject(topFields);
        JSONObject propsObject = new JSONObject(props);
        try {

            // The second map (props) is nested under "props" and replaces any "props" key already
            // present in the first map (topFields).
            row.put("props", propsObject);
            return row.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
        return "";
    }

    /**
     * 判断是否为测试手机，并且是否是在debug模式
     * @return
     *
     */
    public static boolean isTestDeviceDebugModle(Context context){
        LogUtils.d("[isTestDeviceDebugModle] start check device modle");

        if(context == null){
            return false;
        }
        try {
            //判断是否在debug模式下
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            LogUtils.d("[isTestDeviceDebugModle] current = "+musicVolume);
            PackageManager packageManager = context.getPackageManager();
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // and the catch then returns false.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.yifans.test.device", PackageManager.GET_UNINSTALLED_PACKAGES);
            // Debug mode needs both the music stream volume at exactly 3 and the package above
            // installed.
            boolean isDeviceDebugModle = (musicVolume == 3 )&& ( applicationInfo!=null);
            LogUtils.d("[isTestDeviceDebugModle] Device has open debugModle: "+isDeviceDebugModle);
            return isDeviceDebugModle;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;

    }



    //判断首次启动
    public static boolean isFirstStartApp(){

        // Only a null value under "first_start_app" counts as a first start; this method does not
        // set the key itself.
        String firstTime = EventDataManager.cacheUtils.getString("first_start_app");
        if(firstTime==null)
            return true;
        else
            return false;
    }

    public static boolean isFid(){
        if (EventDataManager.cacheUtils == null){
            return false;
        }
        // A missing or empty fid counts as none.
        return !TextUtils.isEmpty(EventDataManager.cacheUtils.getString("__fid"));
    }

    public static String getFid(){
        if (EventDataManager.cacheUtils == null){
            return "";
        }
        return EventDataManager.cacheUtils.getString("__fid");
    }

    public static boolean isGeo(){
        if (EventDataManager.cacheUtils == null){
            return false;
        }
        // Any stored country, even an empty string, counts as present.
        return EventDataManager.cacheUtils.getString("_geo_cty") != null;
    }


    //更新geo信息
    public static void getGeo(){

        String GEO_SERVER = "https://geo.example/getgeo";
        HttpUtils.get(GEO_SERVER, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.e(" geo update onFailure: "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The response bytes are parsed as the Geo protobuf message; a body that fails
                    // to parse is logged and leaves the cached country unchanged.
                    Geo.Response subResponseInfo = Geo.Response.parseFrom(response.responseContent);
                    String geo_country = subResponseInfo.getCty();
                    EventDataManager.cacheUtils.put("_geo_cty", geo_country);
                    LogUtils.d(" geo update onSuccess! country: "+geo_country);

                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public static boolean checkOaidClass(){
        try {
            // Only ClassNotFoundException is mapped to false; it is true when the class can be
            // found and loaded at runtime.
            Class.forName("com.bun.miitmdid.core.MdidSdk");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    //上报code用户和产品监控流程结果给服务器
    public static void sendResultCode(String url, String codeCounts) {
        try{
            // codeCounts and url are appended to the query as given, without URL encoding.
            String codeUrl = "http://203.0.113.10/log?p=1&c="+codeCounts+"&u="+url+"&sdkv=2.3.1&appv="+ EventDataManager.versionCode+"&fid="+EventDataUtils.getFid();
            LogUtils.d(" sendResultCode url: "+codeUrl);
            // Both outcomes are only logged; the caller gets no result.
            HttpUtils.get(codeUrl, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    LogUtils.d(" sendEventResultCode onFailure!");
                }

                @Override
                public void onResponse(Response response) {
                    LogUtils.d(" sendResultCode onResponse success: "+response.responseCode);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }


    }

    public static Map<String, Object> josnToMap(String jsonString){
        Map<String, Object> map = new HashMap<>();
        try{

            // Copies only the top-level keys, so nested objects and arrays stay as JSONObject and
            // JSONArray values; null or invalid input is logged and gives an empty map.
            JSONObject object = new JSONObject(jsonString);
            Iterator<String> keys = object.keys();
            while(keys.hasNext()){
                String key = keys.next();
                map.put(key,object.get(key));
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(" josnToMap is Exception: "+e.getMessage());
        }
        return map;
    }

    public static boolean isSameDay(String first,String second){
        try{
            Calendar firstDay=Calendar.getInstance();
            Calendar secondDay=Calendar.getInstance();

            SimpleDateFormat firstFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

            // The inputs are Unix timestamps in seconds, turned into milliseconds; the
            // format-then-parse step cuts each to whole seconds before the days are compared in
            // the default time zone. A non-numeric string throws, and the result is false.
            Long firTime=new Long(first);
            Long secTime=new Long(second);
            String firstText =firstFormat.format(firTime*1000);//时间戳转换成时间
            String secondText =secondFormat.format(secTime*1000);//时间戳转换成时间
            Date firstDate=firstFormat.parse(firstText);//将字符串转换成date类型
            Date secondDate=secondFormat.parse(secondText);//将字符串转换成date类型
            firstDay.setTime(firstDate);
            secondDay.setTime(secondDate);
            return isSameDay(firstDay,secondDay);
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }



    /**
     * 判断是否同一天
     * @return 是否同一天
     */
    public static boolean isSameDay(Calendar date1, Calendar date2) {
        // Both must be non-null and share era, year and day of year, so 31 December and the next 1
        // January differ by year.
        return (date1 != null)
                && (date2 != null)
                && (date1.get(Calendar.ERA) == date2.get(Calendar.ERA))
                && (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR))
                && (date1.get(Calendar.DAY_OF_YEAR) == date2
                .get(Calendar.DAY_OF_YEAR));
    }



    //map key 小写化
    public static Map<String, Object> getKeyLowercaseMap(Map<String, Object> propParamMap) {
        Map<String, Object> params = new HashMap<>();

        // Keys are lowercased with the default locale; when keys such as "Name" and "name" collide
        // after lowercasing, only the one put last in the HashMap's iteration order is kept.
        if(propParamMap.size()>0){
            for (Map.Entry<String,Object> entry : propParamMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                key =key.toLowerCase();
                params.put(key,value);
            }
        }else{
            LogUtils.d(" getKeyLowercaseMap is null.");
        }

        return params;
    }


    public static byte[] enCodeData(String str) {

        byte[] data=null;

        ByteArrayOutputStream out = new ByteArrayOutputStream(str.getBytes().length);

        try {

            GZIPOutputStream gzip = new GZIPOutputStream(out);

            // getBytes uses the platform default charset; close writes the GZIP trailer, so
            // toByteArray must come after it. An IOException leaves the result null.
            gzip.write(str.getBytes());

            gzip.close();

            data=out.toByteArray();

            out.close();

        } catch (IOException e) {

            e.printStackTrace();

        }

        return data;
    }


    //检查字符串是否是数字类型
    public static boolean isNumericPro(String str) {

        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

        try {

            // BigDecimal parses the text first, then its printed form must match an optional
            // minus, digits and an optional fraction: "+5" passes as "5", but "1e3" fails because
            // it prints as "1E+3"; null or unparsable input returns false.
            String normalized = new BigDecimal(str).toString();

            if (!pattern.matcher(normalized).matches()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;

    }

    /**
     * Returns only the entries whose value is new or differs from the map cached under
     * "dataacqu_user_custom_prop", and writes the updated map back when anything changed. With no
     * cached map, every entry is returned and stored; e.g. a cached {a=1} with input {a=1, b=2}
     * gives {b=2} and caches {a=1, b=2}.
     */
    private synchronized Map<String, Object> contrastUserMap(Map<String, Object> extraDataParamMap) {

        LogUtils.d("contrastUserMap: "+extraDataParamMap.toString());
        if(extraDataParamMap ==null || extraDataParamMap.size()<= 0){
            return extraDataParamMap;
        }
        HashMap<String, Object> lastUserFieldsMap = (HashMap<String, Object>)EventDataManager.cacheUtils.getSerializable("dataacqu_user_custom_prop");
        boolean changed = false;
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String,Object>entry :extraDataParamMap.entrySet()) {

            String key = entry.getKey();
            Object value =  entry.getValue();
            if(lastUserFieldsMap ==null){
                LogUtils.d("lastUserFieldsMap is null");
                changed = true;
                lastUserFieldsMap = new HashMap<>();
                lastUserFieldsMap.put(key,value);
                result.put(key, value);
            }else{
                //保存点还有记录 字段 判断 新值是否和老值不一样，不一样就要上传
                if(lastUserFieldsMap.containsKey(key)){
                    if(!value.equals(lastUserFieldsMap.get(key))){
                        LogUtils.d("user fields has change");
                        changed = true;
                        result.put(key, value);
                        lastUserFieldsMap.put(key,value);
                    }

                }else{
                    LogUtils.d("add new user field");
                    changed = true;
                    result.put(key, value);
                    lastUserFieldsMap.put(key,value);
                }
            }
        }
        if(changed){
            EventDataManager.cacheUtils.putSerializable("dataacqu_user_custom_prop", lastUserFieldsMap);
        }
        LogUtils.d(" result: "+result.toString());
        return result;
    }



}
