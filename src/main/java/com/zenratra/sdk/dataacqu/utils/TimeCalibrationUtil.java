/*
 * Fetches the server time and maps device elapsedRealtime readings onto it. calibration sends a
 * GET through HttpUtils, whose callback runs on an HTTP worker thread, and on success stores the
 * two volatile fields that getTime reads from any thread. Until a calibration succeeds, getTime
 * falls back to the device wall clock.
 */
package com.zenratra.sdk.dataacqu.utils;

import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;
import com.zenratra.utils.http.Callback;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Request;
import com.zenratra.utils.http.Response;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Takes the time from the collector's time service. The server time (ms) and the elapsedRealtime
 * at which it arrived are kept, so a time is elapsedRealtime - mCalibrationSystemElapsedRealtime +
 * mCalibrationTime.
 */
public class TimeCalibrationUtil {

    private static final String TIME_SERVER = "https://config.collector.example/sapi/v1/time";

    // 校准时的服务器时间（毫秒），0 为未校准
    public static volatile long mCalibrationTime = 0;

    // 校准时的 elapsedRealtime
    public static volatile long mCalibrationSystemElapsedRealtime = 0;

    public static void calibration() {
        HttpUtils.get(TIME_SERVER, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.e(" time calibration onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject result = new JSONObject(new String(response.responseContent, "utf-8"));
                    // The JSON must carry code "200" as well as the reply being 2xx; otherwise
                    // both fields keep their earlier values.
                    if (!"200".equals(result.optString("code"))) {
                        LogUtils.e(" time calibration code: " + result.optString("code"));
                        return;
                    }
                    long serverTime = result.getJSONObject("data").getLong("time");
                    // The elapsed reading is written before the time, so a thread that sees the
                    // new nonzero mCalibrationTime also sees its matching elapsed reading.
                    mCalibrationSystemElapsedRealtime = SystemClock.elapsedRealtime();
                    mCalibrationTime = serverTime;
                    // The flag is kept only when the shared cache exists; calibration itself does
                    // not depend on it.
                    if (EventDataManager.cacheUtils != null) {
                        EventDataManager.cacheUtils.putBoolean("is_calibration_time", true);
                    }
                    LogUtils.d(" time calibration onSuccess: " + serverTime);
                } catch (Exception e) {
                    LogUtils.e(" time calibration is Exception: " + e.getMessage());
                }
            }
        });
    }

    /** The time (ms) at the given elapsedRealtime: calibrated when it can be, else the device clock. */
    public static long getTime(long elapsedRealtime) {
        if (mCalibrationTime > 0) {
            // Example: server time 1,000,000 taken at elapsed 5,000 gives, for an event at elapsed
            // 8,000, 8,000 - 5,000 + 1,000,000 = 1,003,000.
            return elapsedRealtime - mCalibrationSystemElapsedRealtime + mCalibrationTime;
        }
        // With the device at elapsed 10,000 and an event at 8,000, the result is the current wall
        // time minus 2,000.
        return System.currentTimeMillis() - (SystemClock.elapsedRealtime() - elapsedRealtime);
    }
}
