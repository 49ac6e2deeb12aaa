/*
 * Keeps the signed-in user for the whole process in static state and talks to the auth server over
 * HTTP with protobuf bodies. init must run first: it captures the application context, loads the
 * stored user, opens the local user cache and resolves the app key that goes out as the X-AppKey
 * header on each request. requestAuth, updateUserInfo and fetchUserInfos each build a request
 * body, post it and report the outcome through a callback. requestAuth and logout replace the
 * current user, persist the change through UserStore and pass the old and new user to every
 * registered state listener. fetchUserInfos answers from the local cache when it can and schedules
 * delayed retries for short server replies.
 */
package com.zenratra.auth.session;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.AuthStateChangedListener;
import com.zenratra.auth.FetchUserInfosCallBack;
import com.zenratra.auth.UpdateUserInfoCallBack;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFUser;
import com.zenratra.auth.r.Auth;
import com.zenratra.t.task.FixCpuTaskService;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.DLog;
import com.zenratra.utils.NetworkUtils;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 账号管理类
 */

public class AuthManager {

    /**
     * Filled by init from the manifest meta-data entry APP_KEY, falling back to the package name
     * when that entry is empty; it stays an empty string until init runs.
     */
    public static String appKey = "";
    /**
     * May be null, for example after logout. requestAuth replaces the whole object, while
     * updateUserInfo edits the existing object in place.
     */
    private static YFUser currentUser;
    /**
     * Created lazily by the first addStateListener call. The copy-on-write list lets
     * notifyStateChanged iterate safely while listeners are added or removed during a
     * notification.
     */
    private static List<AuthStateChangedListener> listeners;
    /**
     * Set only by a successful LOGIN or SOCIAL_LOGIN response and cleared by logout. init does not
     * restore it, so it starts false in each process even when a stored user is loaded.
     */
    private static boolean loggedIn= false;
    private static Context appContext;
    /**
     * fetchUserInfos calls this without a null check, so init must have run before any fetch.
     */
    public static UserDao userDao;

    /**
     * 获取当前用户信息
     * *
     * @return YFUser 当前用户信息 userid 为空时，则当前为匿名用户，未分配userid
     */
    public static YFUser getCurrentUser(){
        return currentUser;
    }

    /**
     * 构建请求消息头
     */
    private static Map<String,String> buildHeaders(String appKey){
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("X-AppKey",appKey);
        return headersMap;
    }

    /**
     * Must run before any request method, because it sets appContext, which the network check and
     * the DAO use.
     */
    public static void init(Context context){
        if (context==null){
            throw  new RuntimeException("Context is null!");
        }
        appContext=context.getApplicationContext();
        currentUser= UserStore.loadUser();
        userDao=new UserDao(appContext);
        try{
            // If reading the meta-data throws, the exception is logged and the package-name
            // fallback is skipped, so appKey keeps its previous value, which is an empty string on
            // the first run.
            appKey= AppUtils.getMetaDataInApp(appContext,"APP_KEY");
            if (TextUtils.isEmpty(appKey)){
                appKey=appContext.getPackageName();
            }
        }catch (Exception e){
            DLog.e(e);
        }
    }
    /**
     * Accepts null and duplicates; a listener added twice is notified twice.
     */
    public static void addStateListener(AuthStateChangedListener listener){
        if (listeners==null){
            listeners =new CopyOnWriteArrayList<>();
        }
        listeners.add(listener);
    }
    public static void removeStateListener(AuthStateChangedListener listener){
        if (listeners!=null){
            try {
                // Removes only the first matching entry, so one call undoes one earlier add.
                listeners.remove(listener);
            }catch (Exception e){
                DLog.e(e);
            }
        }
    }
    /**
     * Sends one auth request and, on success, replaces the current user, persists it, notifies
     * listeners and then calls back. With no connection it fails at once with code 404, and when
     * the request cannot be built with code 400; neither sends anything.
     */
    public static void requestAuth(final AuthEndpoints.RequestType requestType,
                            final String userId, SType stype, final String saccount, final String countryCode, final AuthCallBack callback){
        if (!NetworkUtils.isConnected(appContext)) {
            if (callback!=null){
                callback.onFailed(404,"Network has disconnected!");
            }
            return;
        }

        // A null social type is sent as an empty name rather than failing the build.
        final String stypeName=stype!=null?stype.getName():"";

        // Returns null when a protobuf setter throws, for instance on a null string; that case is
        // reported below as code 400.
        byte buffer[] = buildRequestBytes(requestType,userId,stypeName,saccount,YFAuthAgent.getBundleid(),countryCode);
        if (buffer==null){
            if (callback!=null){
                callback.onFailed(400,"Building the request failed!");
            }
            return;
        }
        if (DLog.isDebug()){
            try {
                DLog.d("[YiFans_YFAuth] auth requestContet=> "+new String(buffer,"utf-8"));
            }catch (Exception e){}
        }
        String endUrl=AuthEndpoints.getUrl(requestType);

        try {
            HttpUtils.post(endUrl,
                    AuthEndpoints.getContentType(),
                    null,
                    true,
                    buildHeaders(appKey),
                    buffer,
                    new XCallback() {
                        @Override
                        public void onResponse(Response response) {
                            if (DLog.isDebug()){
                                try {
                                    DLog.d("[YiFans_YFAuth] http auth response=> "+new String(response.responseContent,"utf-8"));
                                }catch (Exception e){}
                            }
                            try {
                                // The new user is always rebuilt from the request arguments plus
                                // the parsed reply rather than copied from currentUser. The
                                // branches below only fill in the user id and profile fields.
                                YFUser newUser=new YFUser();
                                newUser.setStype(stype);
                                newUser.setSaccount(saccount);
                                newUser.setBundleid(YFAuthAgent.getBundleid());
                                newUser.setLastAliveTime();
                                // For REGISTER the reply supplies only the id, and the country
                                // comes from the caller's argument.
                                if (requestType==AuthEndpoints.RequestType.REGISTER){
                                    Auth.AuthRegResponse authRegResponse = Auth.AuthRegResponse.parseFrom(response.responseContent);
                                    newUser.setUserid(authRegResponse.getUserId());
                                    newUser.setCountryCode(countryCode);
                                }else if (requestType==AuthEndpoints.RequestType.LOGIN) {
                                    Auth.AuthUserInfo authUserInfo = Auth.AuthUserInfo.parseFrom(response.responseContent);
                                    String serverUserId=authUserInfo.getUserId();
                                    // Protobuf returns an empty string, never null, for an unset
                                    // field, so the requested id is kept whenever the server omits
                                    // one.
                                    newUser.setUserid(TextUtils.isEmpty(serverUserId)?userId:serverUserId);
                                    newUser.setUserName(authUserInfo.getUserName());
                                    newUser.setUserIcon(authUserInfo.getUserIcon());
                                    newUser.setCountryCode(authUserInfo.getCountryCode());
                                    loggedIn=true;
                                }else if (requestType==AuthEndpoints.RequestType.SOCIAL_LOGIN) {
                                    Auth.AuthUserInfo authResponse = Auth.AuthUserInfo.parseFrom(response.responseContent);
                                    newUser.setUserid(authResponse.getUserId());
                                    newUser.setUserName(authResponse.getUserName());
                                    newUser.setUserIcon(authResponse.getUserIcon());
                                    newUser.setCountryCode(authResponse.getCountryCode());
                                    loggedIn=true;
                                }else if (requestType==AuthEndpoints.RequestType.BIND){
                                    newUser.setUserid(userId);
                                    if (currentUser!=null){
                                        newUser.setCountryCode(currentUser.getCountryCode());
                                        newUser.setUserName(currentUser.getUserName());
                                        newUser.setUserIcon(currentUser.getUserIcon());
                                    }
                                }else if (requestType==AuthEndpoints.RequestType.UNBIND){
                                    newUser.setUserid(userId);
                                    newUser.setStype(null);
                                    newUser.setSaccount(null);
                                    if (currentUser!=null){
                                        newUser.setCountryCode(currentUser.getCountryCode());
                                        newUser.setUserName(currentUser.getUserName());
                                        newUser.setUserIcon(currentUser.getUserIcon());
                                    }
                                }
                                // The order is swap, persist, notify, then callback, so listeners
                                // already see the new user before the caller's onSuccess runs.
                                YFUser oldUser=currentUser;
                                currentUser=newUser;
                                UserStore.saveUser(currentUser);
                                notifyStateChanged(oldUser,currentUser);
                                if (callback!=null){
                                    callback.onSuccess(currentUser);
                                }
                            }catch (Exception e){
                                DLog.e(e);
                                if (callback!=null){
                                    callback.onFailed(401,e.getLocalizedMessage());
                                }
                            }


                        }

                        @Override
                        public void onFailure(Response response, final int errorNo, final String msg) {
                            if (DLog.isDebug()) {
                                DLog.d("[YiFans_YFAuth] http auth onFailure errorCode=> " + errorNo + "; errorMsg: " + msg);
                            }
                            if (callback!=null){
                                callback.onFailed(errorNo,msg);
                            }
                        }
                    });
        } catch (Exception e) {
            // This catches only exceptions thrown synchronously by the post call. Failures
            // delivered later arrive through onFailure instead.
            DLog.e(e);
            if (callback!=null){
                callback.onFailed(-1,e.getLocalizedMessage());
            }
        }
    }
    /**
     * 更新用户信息
     *
     * @param userId      用户id
     * @param userName    用户名
     * @param userIcon    用户头像URL
     * @param countryCode 用户所在国家
     * @param callback    用户信息更新结果回调
     */
    public static void updateUserInfo(final String userId,final String userName,
                                       final String userIcon,final String countryCode,final UpdateUserInfoCallBack callback) {

        // An empty id is rejected before any request is sent. Protobuf would reject a null id
        // anyway.
        if (TextUtils.isEmpty(userId)){
            if (DLog.isDebug()){
                DLog.e("[YiFans_YFAuth] updateUserInfo Failed, userid is null!!!");
            }
            if (callback!=null){
                callback.onUpdateFailed("updateUserInfo Failed, userid is null!!!");
            }
            return;
        }

        String endUrl = AuthEndpoints.getUrl(AuthEndpoints.RequestType.UPDATE_USER_INFO);
        // Null optional fields are sent as empty strings, because protobuf setters throw on null.
        byte[] content= Auth.AuthUpdateRequest.newBuilder()
                .setPlatform(AuthEndpoints.getPlatform())
                .setBundleId(YFAuthAgent.getBundleid())
                .setUserId(userId).setUserName(userName!=null?userName:"")
                .setUserIcon(userIcon!=null?userIcon:"").setCountryCode(countryCode!=null?countryCode:"")
                .build().toByteArray();

        if (DLog.isDebug()){
            try {
                DLog.d("[YiFans_YFAuth] updateUserInfo requestContet=> "+new String(content,"utf-8"));
            }catch (Exception e){}
        }

        try {
            HttpUtils.post(endUrl,
                    AuthEndpoints.getContentType(),
                    null,
                    true,
                    buildHeaders(appKey),
                    content,
                    new XCallback() {

                        @Override
                        public void onResponse(Response response) {
                            if (DLog.isDebug()){
                                try {
                                    DLog.d("[YiFans_YFAuth] updateUserInfo response=> "+new String(response.responseContent,"utf-8"));
                                }catch (Exception e){}
                            }
                            // The reply body is not parsed, so any response counts as success.
                            // Only the in-memory user with the same id is patched. Empty arguments
                            // leave the matching local fields unchanged, and no state listener is
                            // notified.
                            if (!TextUtils.isEmpty(userId) && currentUser!=null && userId.equals(currentUser.getUserid())){
                                if (!TextUtils.isEmpty(userName)){
                                    currentUser.setUserName(userName);
                                }
                                if (!TextUtils.isEmpty(userIcon)){
                                    currentUser.setUserIcon(userIcon);
                                }
                                if (!TextUtils.isEmpty(countryCode)){
                                    currentUser.setCountryCode(countryCode);
                                }
                                UserStore.saveUser(currentUser);
                            }
                            if (callback != null) {
                                callback.onUpdateSuccess();
                            }
                        }

                        @Override
                        public void onFailure(Response response, final int errorNo, final String msg) {
                            if (DLog.isDebug()) {
                                DLog.e("[YiFans_YFAuth] updateUserInfo onFailure errorCode=> " + errorNo + "; errorMsg: " + msg);
                            }
                            if (callback != null) {
                                callback.onUpdateFailed("errorCode:"+errorNo+"; errorMsg: " + msg);
                            }
                        }
                    });
        } catch (Exception e) {
            DLog.e(e);
            if (callback != null) {
                callback.onUpdateFailed(e.getLocalizedMessage());
            }
        }

    }

    /**
     * 批量获取用户信息
     *
     * @param userIds userid array
     * @param callback 返回UserInfo Object集合
     * @param retries 剩余重试次数
     */
    public static void fetchUserInfos(List<String> userIds,final FetchUserInfosCallBack callback,final int retries) {

        // Both a null list and an empty list are refused before the cache is queried. An empty
        // array would otherwise produce invalid SQL in findUsersByIds.
        if (userIds==null||userIds.size()==0){
            if (DLog.isDebug()){
                DLog.e("[YiFans_YFAuth] fetchUserInfosByIds Failed, userid array is null!!!");
            }
            if (callback!=null){
                callback.onFetchFailed("fetchUserInfosByIds Failed, userid array is null!!!");
            }
            return;
        }
        // Works on a copy, so removing cached ids below never alters the caller's list.
        final List<String> toRequestUserIds = new ArrayList<>(userIds);
        String[] requestedIds = new String[toRequestUserIds.size()];
        toRequestUserIds.toArray(requestedIds);
        // The DAO returns null, not an empty list, when no row matches, which is why the next line
        // checks for null.
        List<Auth.AuthUserInfo> cachedUsers = userDao.findUsersByIds(requestedIds);
        if (cachedUsers!=null&&cachedUsers.size()>0){
            // A full cache hit is judged by count alone. For example, ids [a, b, c] with cached
            // rows a and b give 2 ≠ 3, so a and b are removed and only [c] is requested.
            if (cachedUsers.size()==toRequestUserIds.size()){
                if (DLog.isDebug()){
                    DLog.d("[YiFans_YFAuth] fetchUserInfosByIds Success, use the cached UserInfos");
                }
                if (callback != null) {
                    callback.onFetchSuccess(cachedUsers);
                }
                return;
            }else {
                for (Auth.AuthUserInfo userInfo:cachedUsers){
                    // Removes the first equal id and then breaks at once, because continuing a
                    // for-each over a list just modified would throw
                    // ConcurrentModificationException. With ids [a, a] and one cached row a, the
                    // counts differ (1 ≠ 2) and the request still carries one a.
                    for (String userId:toRequestUserIds){
                        if (userId.equals(userInfo.getUserId())){
                            if (DLog.isDebug()){
                                DLog.d("[YiFans_YFAuth] fetchUserInfosByIds, the cached had " + userId);
                            }
                            toRequestUserIds.remove(userId);
                            break;
                        }
                    }

                }
            }
        }else {
            if (DLog.isDebug()){
                DLog.d("[YiFans_YFAuth_fetchUserInfosByIds] The cached has no fit UserInfos, will request remoto");
            }
        }


        // When every requested id was cached, execution never reaches here. Otherwise
        // toRequestUserIds now holds only the ids the cache could not supply.
        String endUrl = AuthEndpoints.getUrl(AuthEndpoints.RequestType.FETCH);
        DLog.d("[YiFans_YFAuth_fetchUserInfosByIds] "+ endUrl);
        byte[] content= Auth.AuthFetchRequest.newBuilder()
                .setPlatform(AuthEndpoints.getPlatform())
                .setBundleId(YFAuthAgent.getBundleid())
                .addAllUserIds(toRequestUserIds)
                .build().toByteArray();

        if (DLog.isDebug()){
            try {
                DLog.d("[YiFans_YFAuth] fetchUserInfosByIds requestContet=> "+new String(content,"utf-8"));
            }catch (Exception e){}
        }

        try {
            HttpUtils.post(endUrl,
                    AuthEndpoints.getContentType(),
                    null,
                    true,
                    buildHeaders(appKey),
                    content,
                    new XCallback() {

                        @Override
                        public void onResponse(Response response) {
                            if (DLog.isDebug()){
                                try {
                                    DLog.d("[YiFans_YFAuth] fetchUserInfosByIds response=> "+new String(response.responseContent,"utf-8"));
                                }catch (Exception e){}
                            }
                            try {
                                Auth.AuthFetchResponse authFetchResponse=Auth.AuthFetchResponse.parseFrom(response.responseContent);
                                List<Auth.AuthUserInfo> userInfoList=authFetchResponse.getUserInfosList();
                                // A retry happens when the reply is empty or its size differs from
                                // the ids requested and retriesLeft is still at least zero.
                                // Starting with retries = 2 allows up to three requests:
                                // retriesLeft becomes 1, then 0, then -1, and at -1 the reply is
                                // passed on as received.
                                final int retriesLeft=retries-1;
                                if ((userInfoList==null||userInfoList.size()==0||userInfoList.size()!=toRequestUserIds.size())&&retriesLeft>=0){
                                    DLog.d("[YiFans_YFAuth] fetchUserInfosByIds request => Retry <=");
                                    FixCpuTaskService.getInstance().scheduleTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The retry re-enters this method with the already
                                            // reduced list, so the cache check runs again and can
                                            // remove ids stored since the last attempt.
                                            fetchUserInfos(toRequestUserIds,callback,retriesLeft);
                                        }
                                    }, 5L, TimeUnit.SECONDS);
                                    return;
                                }
                                // A short reply is still cached before being handed on.
                                if (userInfoList!=null&&userInfoList.size()>0){
                                    userDao.saveUsers(userInfoList);
                                }
                                if (callback != null) {
                                    // The list passed on holds the server's entries for the ids
                                    // that were still missing. Entries found in the cache earlier
                                    // are not added to it.
                                    callback.onFetchSuccess(userInfoList);
                                }
                            } catch (InvalidProtocolBufferException e) {
                                DLog.e("[YiFans_YFAuth] updateUserInfo error: \n" + e.getLocalizedMessage());
                                if (callback != null) {
                                    callback.onFetchFailed(e.getLocalizedMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Response response, final int errorNo, final String msg) {
                            if (DLog.isDebug()) {
                                DLog.e("[YiFans_YFAuth] fetchUserInfosByIds onFailure errorCode=> " + errorNo + "; errorMsg: " + msg);
                            }
                            if (callback != null) {
                                callback.onFetchFailed("errorCode:"+errorNo+"; errorMsg: " + msg);
                            }
                        }
                    });
        } catch (Exception e) {
            DLog.e(e);
            if (callback != null) {
                callback.onFetchFailed(e.getLocalizedMessage());
            }
        }

    }

    /**
     * 构建请求内容
     *
     * @param requestType  请求类型
     * @param userId       userId
     * @param stype        stype
     * @param saccount     saccount
     * @param bundleId     bundleId
     * @param countryCode  countryCode
     * @return 请求内容字节数组，构建失败时返回 null
     */
    private static byte[] buildRequestBytes(AuthEndpoints.RequestType requestType,String userId,String stype,
                                                                String saccount, String bundleId,String countryCode) {
        try {

            byte[] content = null;
            // Each branch picks the protobuf message type for the request type. Passing null for a
            // string field throws, and the catch below turns that into a null return.
            if (requestType==AuthEndpoints.RequestType.BIND){
                content = Auth.AuthBindRequest.newBuilder().setPlatform(AuthEndpoints.getPlatform())
                        .setBundleId(bundleId).setUserId(userId)
                        .setSocialType(stype)
                        .setSocialAccount(saccount).build().toByteArray();
            }else if (requestType==AuthEndpoints.RequestType.LOGIN) {
                content = Auth.AuthLoginRequest.newBuilder().setPlatform(AuthEndpoints.getPlatform())
                        .setBundleId(bundleId).setUserId(userId).build().toByteArray();
            }else if (requestType==AuthEndpoints.RequestType.SOCIAL_LOGIN) {
                content = Auth.AuthSocialRequest.newBuilder().setPlatform(AuthEndpoints.getPlatform())
                        .setUserId(userId)
                        .setBundleId(bundleId)
                        .setSocialType(stype)
                        .setSocialAccount(saccount)
                        .setCountryCode(countryCode)
                        .build().toByteArray();
            }else if (requestType==AuthEndpoints.RequestType.UNBIND){
                // UNBIND sends no user id, only the social type and account.
                content = Auth.AuthSocialLogoutRequest.newBuilder().setPlatform(AuthEndpoints.getPlatform())
                        .setBundleId(bundleId).setSocialType(stype)
                        .setSocialAccount(saccount).build().toByteArray();
            }else {
                // REGISTER, and any request type not matched above, builds a registration body
                // containing only the platform, bundle id and country.
                content= Auth.AuthRegRequest.newBuilder().setPlatform(AuthEndpoints.getPlatform())
                        .setBundleId(bundleId)
                        .setCountryCode(countryCode)
                        .build().toByteArray();
            }

            return  content;
        }catch (Exception e){
            DLog.e(e);
            return  null;
        }
    }
    /**
     * Runs listeners one after another on the caller's thread. An exception from one listener
     * stops the rest and propagates to the caller.
     */
    private static void notifyStateChanged(YFUser oldUser,YFUser newUser){
        if (listeners!=null){
            for (AuthStateChangedListener listener:listeners){
                listener.onStateChanged(oldUser,newUser);
            }
        }
    }
    /**
     * 登出YFAuth，清除缓存用户信息
     *
     * @return 是否正常登出
     */
    public static boolean logout(){
        // Clears the in-memory user, the stored user and the login flag, then notifies listeners
        // with the user it ended and a null new user.
        try {
            loggedIn=false;
            YFUser oldUser=currentUser;
            currentUser= null;
            UserStore.clearUser();
            notifyStateChanged(oldUser,null);
            // Returns false only if clearing the store or a listener throws. By that point the
            // login flag and currentUser have already been reset.
            return  true;
        }catch (Exception e){
            DLog.e(e);
            return  false;
        }
    }
    /**
     * 关闭本地数据库操作
     *
     * @return 始终返回 true
     */
    public static boolean closeUserDao(){
        if (userDao!=null) {
            userDao.close();
        }
        return  true;
    }

    /**
     * Reflects only the in-process flag, not whether a stored user exists.
     */
    public static boolean isLoggedIn() {
        return loggedIn;
    }

}
