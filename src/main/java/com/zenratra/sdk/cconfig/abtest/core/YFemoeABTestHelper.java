/*
 * Loads cached A/B test experiments, then fetches fresh ones from the server in the background and
 * fetches them again on a fixed period. init stores the context and listener, reads the request
 * parameters, and starts both a retry chain and a repeating timer. Every attempt is posted to the
 * shared background handler from TaskRunner. The retry chain passes a shrinking count to itself
 * through each failure callback, and a success tells the listener that the new configuration is
 * active. The app foreground and background callbacks only log.
 */
package com.zenratra.sdk.cconfig.abtest.core;

import android.content.Context;
import android.os.SystemClock;

import com.zenratra.sdk.cconfig.abtest.entity.Experiment;
import com.zenratra.sdk.cconfig.abtest.entity.YFABErrorEnum;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.abtest.utils.JSONUtils;
import com.zenratra.sdk.cconfig.abtest.utils.TaskRunner;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.zenratra.sdk.cconfig.utils.ParmUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class YFemoeABTestHelper implements AppStateManager.AppStateChangedListener {

    private static final String TAG = "YFemoeABTestHelper";
    /**
     * Starting value of the countdown: counts 4, 3, 2, 1 and 0 each get one attempt, so a chain
     * makes at most five requests before it stops at -1.
     */
    private static final int REQUEST_RETRY_TIMES = 4;
    /**
     * 14,400 seconds in milliseconds, which is 14,400,000 ms, or four hours between timed
     * refreshes.
     */
    private static final long REFRESH_PERIOD = 14400 * 1000;
    // 请求超时
    private static final long REQUEST_TIMEOUT = 30000;
    private ABTestConfigChangedListener configChangedListener;
    private Context mContext;

    /**
     * Must run before any request, because the request callbacks read configChangedListener. The
     * disk cache is loaded first, so cached experiments are available while the network request is
     * pending. The first request chain starts even when the parameters are null, but the periodic
     * refresh starts only with non-null parameters. If reading the parameters throws, neither one
     * starts.
     */
    public void init(Context context, ABTestConfigChangedListener configChangedListener) {
        this.mContext = context;
        this.configChangedListener = configChangedListener;
        YFABTestCacheManager.getInstance().loadExperimentsFromDiskCache();
        try {
            JSONObject ids = ParmUtils.getCofigField(mContext);
            requestExperimentsAndUpdateCacheWithRetry(ids, REQUEST_RETRY_TIMES, false);
            if (ids != null) {
                scheduleRefresh(ids, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onEnterForeground(boolean freeze) {
        ABLog.d("AppStartupManageronEnterForeground");
    }

    @Override
    public void onEnterBackground() {
        ABLog.d("AppStartupManageronEnterBackground");
    }

    /**
     * Each call posts one attempt and returns, and the next call comes from the failure callback,
     * so the stack never grows. isreq is passed on unchanged, except that the 2001 restart and the
     * timer both pass true.
     */
    private void requestExperimentsAndUpdateCacheWithRetry(final JSONObject ids, final int retryCount, final boolean isreq) {

        // Reached after the attempt with count 0 fails, which ends the chain.
        if (retryCount < 0) {
            return;
        }
        long requestStartTime = SystemClock.elapsedRealtime();

        long delayMillis;

        // First attempt runs at once, the last retry waits 5 minutes, the others 20 seconds
        if (retryCount == 0) {
            delayMillis = 5 * 60 * 1000;
        } else if (retryCount == REQUEST_RETRY_TIMES) {
            delayMillis = 0;
        } else {
            delayMillis = 20 * 1000;
        }
        ABLog.d(TAG + " " + "当前请求重试次数:" + retryCount + " 当前请求等待时间:" + delayMillis / 1000 + "秒");

        Runnable attempt = new Runnable() {
            @Override
            public void run() {
                ABLog.d(TAG + " " + "开始一个请求ab测试配置任务");
                YFABTestApiRequestHelper<Experiment> requester = new YFABTestApiRequestHelper<>();
                requester.requestExperimentsAndUpdateCache(null, ids, isreq, new IApiCallback<Map<String, Experiment>>() {
                    @Override
                    public void onSuccess(Map<String, Experiment> experimentData) {
                        ABLog.d("当前请求并更新完成的配置" + JSONUtils.toLog(experimentData));
                        if (configChangedListener != null) {
                            // Called only on success, so a chain that runs out of retries ends
                            // without notifying the listener.
                            configChangedListener.onActiveComplete();
                        } else {
                            ABLog.d("当前请求配置更新监听为null");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // Error 2001 leaves the countdown chain. Instead a full five-attempt chain
                        // of its own begins once, 300 s later, so while the server keeps answering
                        // 2001 the request repeats every 300 s.
                        if (errorCode == YFABErrorEnum.RESPONSE_INVALID.code) {
                            TaskRunner.getBackHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestExperimentsAndUpdateCacheWithRetry(ids, REQUEST_RETRY_TIMES, true);
                                }
                            }, 300 * 1000);
                        } else {
                            ABLog.d(TAG + " " + "code:" + errorCode + "请求ABLog错误，重试" + errorMessage);
                            // Example: a failure at count 3 posts the next attempt with count 2
                            // after 20 seconds. A failure at count 0 makes a call with -1, which
                            // returns at once.
                            requestExperimentsAndUpdateCacheWithRetry(ids, retryCount - 1, isreq);
                        }
                    }

                });
            }
        };
        TaskRunner.getBackHandler().postDelayed(attempt, delayMillis);
    }

    private void scheduleRefresh(final JSONObject ids, long time) {

        // A new Timer, with its own thread, is created on each call, and no reference to it is
        // kept. The task only starts a request chain, and that chain runs on the background
        // handler.
        Timer timer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                ABLog.d("倒计时结束，重新请求AB测试参数");
                requestExperimentsAndUpdateCacheWithRetry(ids, REQUEST_RETRY_TIMES, true);
            }
        };
        // A time of 0 means the default period. So init's call gives a first refresh four hours
        // after init and then one every four hours, each starting a fresh five-attempt chain.
        if (time == 0) time = REFRESH_PERIOD;
        ABLog.d("开始倒计时，循环定时请求时间" + time);
        timer.schedule(refreshTask, time, time);
    }

}
