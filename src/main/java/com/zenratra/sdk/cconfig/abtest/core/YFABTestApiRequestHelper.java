package com.zenratra.sdk.cconfig.abtest.core;

import com.zenratra.sdk.cconfig.abtest.entity.Experiment;
import com.zenratra.sdk.cconfig.abtest.entity.YFABErrorEnum;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One request for the user's experiments. T is the entity the caller names; the server's
 * experiments are always read as Experiment.
 */
class YFABTestApiRequestHelper<T> {
    private static final String URL = "https://abtest.example/abtest/v1/experiments";

    /**
     * Posts the ids and whether this is a timed repeat (is_req), on the calling thread. The
     * experiments of a 200 answer {"experiments": [{"name", "value", "path"}]} replace the cache
     * before callback.onSuccess; otherwise callback.onFailure gets a YFABErrorEnum code.
     */
    void requestExperimentsAndUpdateCache(Map<String, String> headers, JSONObject ids, boolean isreq, final IApiCallback<Map<String, Experiment>> callback) {
        String body;
        try {
            // The ids are copied through their string form, so adding is_req leaves the caller's
            // object unchanged. Null ids send only is_req.
            JSONObject request = ids == null ? new JSONObject() : new JSONObject(ids.toString());
            request.put("is_req", isreq);
            body = request.toString();
        } catch (Exception e) {
            // A body that cannot be built reports REQUEST_FAILED, and no network call is made.
            callback.onFailure(YFABErrorEnum.REQUEST_FAILED.code, e.getMessage());
            return;
        }
        ABLog.d("YFABTestApiRequestHelper request " + body);
        HttpUtil.post(URL, headers, body, true, new HttpUtil.CallBack() {
            @Override
            public void onSuccess(HttpUtil.Response response) {
                // Any code other than 200, even another 2xx, counts as a failed request.
                if (response.responseCode != 200) {
                    callback.onFailure(YFABErrorEnum.REQUEST_FAILED.code, "http " + response.responseCode);
                    return;
                }
                // The map is filled completely before the cache is touched, so one bad entry
                // leaves the old cache in place.
                Map<String, Experiment> experiments = new HashMap<>();
                try {
                    // An empty array is valid and empties the cache.
                    JSONArray array = new JSONObject(response.responseContent).getJSONArray("experiments");
                    for (int i = 0; i < array.length(); i++) {
                        Experiment experiment = Experiment.fromJson(array.getJSONObject(i));
                        // When a name repeats, the later entry wins.
                        experiments.put(experiment.name, experiment);
                    }
                } catch (Exception e) {
                    // A missing array, or any entry without a name, fails the whole response.
                    callback.onFailure(YFABErrorEnum.RESPONSE_INVALID.code, e.getMessage());
                    return;
                }
                YFABTestCacheManager.getInstance().updateExperiments(experiments);
                callback.onSuccess(experiments);
            }

            @Override
            public void onError(HttpUtil.Response response) {
                callback.onFailure(YFABErrorEnum.REQUEST_FAILED.code, response.errorMessage);
            }
        });
    }
}
