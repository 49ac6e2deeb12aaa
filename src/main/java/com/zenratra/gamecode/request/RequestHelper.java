/*
 * Builds protobuf request messages for gift-code queries and activation, posts them through
 * HttpUtils, and turns the XCallback results into GCQueryListener and GCActivateListener calls. A
 * lazily created singleton holds bundleId and appKey, which init fills; query or activate called
 * before init sends the empty strings set in the constructor. Each request puts bundleId and the
 * platform number into the message and sends appKey in an X-AppKey header.
 */
package com.zenratra.gamecode.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.gamecode.GCActivateListener;
import com.zenratra.gamecode.GCQueryListener;
import com.zenratra.gamecode.proto.GC;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.DLog;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestHelper {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static RequestHelper instance;
    private String logTag = "[Lumen_GC_RequestHelper] ";
    private String bundleId;
    private String appKey;

    /**
     * Empty defaults keep the generated protobuf setters from receiving null when query or
     * activate runs before init.
     */
    private RequestHelper() {
        bundleId = "";
        appKey = "";
    }

    public static RequestHelper getInstance() {
        if (instance == null) {
            instance = new RequestHelper();
        }
        return instance;
    }

    /**
     * Every request identifies the app through this header, using the appKey resolved by init.
     */
    private Map<String, String> createHeaders(String appKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-AppKey", appKey);
        return headers;
    }

    /**
     * 拉取礼品码攻略数据
     */
    public void query(final int requestType, String[] cdkeys, String userId, String condition, final GCQueryListener queryListener) {

        // The type value (1, 2 or 3 from YFGameCode) picks a lookup by cdkeys, by user id or by
        // condition; only non-empty optional fields are set below, so unused ones stay at their
        // protobuf defaults.
        GC.GCListRequest.Builder builder = GC.GCListRequest.newBuilder().
                setBundleId(bundleId).
                setPlatform(ApiConfig.getPlatform()).
                setType(requestType);
       if(!TextUtils.isEmpty(userId)){
           builder.setUserId(userId);
       }
        if (!TextUtils.isEmpty(condition)) {
            builder.setCondition(condition);
        }
        // Keys are added in array order; a null array adds no keys.
        if(cdkeys != null){
            for (String key : cdkeys) {
                builder.addCdkeys(key);
            }
        }

        // The serialized bytes are the POST body; the debug log below decodes them as UTF-8 only
        // for display and ignores any decoding error.
        final byte[] requestContent = builder.build().toByteArray();

        if (DLog.isDebug()) {
            try {
                DLog.d(logTag + "query requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        HttpUtils.post(ApiConfig.buildUrl(ApiConfig.Endpoint.QUERY), ApiConfig.getApiVersion(), null, true, createHeaders(appKey), requestContent, new XCallback() {
            @Override
            public void onFailure(Response response, int errorCode, String errorMsg) {
                if (DLog.isDebug()) {
                    DLog.d(logTag + "query  onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                // Failures pass the HTTP layer's own code and message through; with a null
                // listener the result is dropped.
                if (queryListener != null) {
                    queryListener.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onResponse(Response response) {
                if (DLog.isDebug()) {
                    try {
                        DLog.d(logTag + "query  responseContent => " + new String(response.responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }

                // A body that fails to parse as GCListResponse reaches onFailed with code 204 and
                // the exception message instead of onCompleted.
                try {
                    GC.GCListResponse res = GC.GCListResponse.parseFrom(response.responseContent);
                    List<GC.GameCode> gameCodes = res.getGameCodesList();

                    if (queryListener != null) {
                        queryListener.onCompleted(gameCodes);
                    }
                } catch (Exception e) {
                    DLog.e(e.getLocalizedMessage());

                    if (queryListener != null) {
                        queryListener.onFailed(204, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Takes bundleId from the package name and appKey from the APP_KEY meta-data, falling back to
     * the package name when that entry is empty. Exceptions are only logged, so a failed meta-data
     * lookup leaves appKey at its previous value while bundleId is already updated.
     */
    public void init(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null!");
        }

        try {

            bundleId = context.getPackageName();

            appKey = AppUtils.getMetaDataInApp(context, "APP_KEY");
            if (TextUtils.isEmpty(appKey)) {
                appKey = context.getPackageName();
            }

        } catch (Exception e) {
            DLog.e(logTag + e.getLocalizedMessage());
        }
    }

    /**
     * Sends bundleId, the platform and the optional user id and cdkey to the activate endpoint.
     * Unlike query, the response body is not parsed: any call that reaches onResponse is reported
     * as completed with the same cdkey.
     */
    public void activate(String userId,
                         final String cdkey,
                         final GCActivateListener activateListener) {

        GC.GCActivateRequest.Builder builder = GC.GCActivateRequest.newBuilder().
                setBundleId(bundleId).
                setPlatform(ApiConfig.getPlatform());
        if(!TextUtils.isEmpty(userId)){
            builder.setUserId(userId);
        }
        if(!TextUtils.isEmpty(cdkey)){
            builder.setCdkey(cdkey);
        }

        final byte[] requestContent = builder.build().toByteArray();

        if (DLog.isDebug()) {
            try {
                DLog.d(logTag + "activate requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        HttpUtils.post(ApiConfig.buildUrl(ApiConfig.Endpoint.ACTIVATE),
                ApiConfig.getApiVersion(), null, true, createHeaders(appKey), requestContent, new XCallback() {
            @Override
            public void onFailure(Response response, int errorCode, String errorMsg) {
                if (DLog.isDebug()) {
                    DLog.d(logTag + "activate  onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                // The cdkey is echoed back so the caller can tell which code the error belongs to.
                if (activateListener != null) {
                    activateListener.onError(cdkey, errorCode, errorMsg);
                }
            }

            @Override
            public void onResponse(Response response) {
                if (DLog.isDebug()) {
                    try {
                        DLog.d(logTag + "activate  responseContent => " + new String(response.responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }

                if (activateListener != null) {
                    activateListener.onCompleted(cdkey);
                }
            }
        });
    }
}
