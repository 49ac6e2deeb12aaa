package com.zenratra.gamecode;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.gamecode.request.RequestHelper;

/**
 * Static entry point. Until init runs, requests go out without the package name or app key filled
 * in.
 */
public class YFGameCode {

    /**
     * 通过礼品码激活码查询攻略信息
     * @param cdkeyArray 礼品码激活码集合
     * @param listener 查询结果回调
     */
    public static void queryDefault(String[] cdkeyArray, GCQueryListener listener){
        // A null or empty array fails locally with 104, and no request is sent.
        if(cdkeyArray == null || cdkeyArray.length == 0){
            if(listener != null){
                listener.onFailed(104, "cdkeyArray is null");
            }
            return;
        }
        // 查询类型 1：按礼品码查询
        dispatchQuery(1, cdkeyArray, null, null, listener);
    }

    /**
     *  通过用户 id 查询攻略信息
     * @param userid 用户 id
     * @param listener 查询结果回调
     */
    public static void queryByUserid(String userid, GCQueryListener listener){
        if(TextUtils.isEmpty(userid)){
            if(listener != null){
                listener.onFailed(104, "userid is null");
            }
            return;
        }

        // 查询类型 2：按用户 id 查询
        dispatchQuery(2, null, userid, null, listener);
    }

    /**
     * 通过自定义条件查询攻略信息
     * @param condition 自定义字段条件内容
     * @param listener 查询结果回调
     */
    public static void queryByCondition(String condition, GCQueryListener listener){
        if(TextUtils.isEmpty(condition)){
            if(listener != null){
                listener.onFailed(104, "condition is null");
            }
            return;
        }

        // 查询类型 3：按自定义条件查询
        dispatchQuery(3, null, null, condition, listener);
    }

    /**
     * 指定 userId 激活礼品码
     * @param userId 用户 id
     * @param cdkey 所激活的礼品码 id
     * @param listener 激活结果回调
     */
    public static void activate(String userId, String cdkey, GCActivateListener listener){
        // Only cdkey is required. An empty userId is allowed and is simply left out of the
        // request.
        if(TextUtils.isEmpty(cdkey)){
            if(listener != null){
                listener.onError(cdkey, 104, "cdkey is null");
            }
            return;
        }

        RequestHelper.getInstance().activate(userId, cdkey, listener);
    }


    /**
     *  GameCode init
     * @param context 上下文
     */
    public static void init(Context context){
        // Fails fast instead of sending requests without a package name. Only the application
        // context is passed on, never the caller's Activity.
        if(context == null){
            throw new RuntimeException("Context is null!");
        }
        RequestHelper.getInstance().init(context.getApplicationContext());
    }

    /*
    * 执行查询请求
    * */
    private static void dispatchQuery(int requestType, String[] cdkeyArray, String userId, String condition, GCQueryListener listener){
        // requestType 1, 2 or 3 selects lookup by cdkey, user id or condition. The public methods
        // pass only the matching argument as non-null.
        RequestHelper.getInstance().query(requestType, cdkeyArray, userId, condition, listener);
    }

    public static String getVersion(){
        // SDK version, separate from the API version sent with each request.
        return "1.0.0";
    }
}
