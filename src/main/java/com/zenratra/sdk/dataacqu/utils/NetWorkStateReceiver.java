/*
 * Listens for connectivity broadcasts. Once the network is usable, it runs time calibration if
 * that is still pending, then uploads the stored event rows and user rows on the shared thread
 * pool.
 */
package com.zenratra.sdk.dataacqu.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;
import com.zenratra.sdk.dataacqu.sqlite.DBManager;

/** When the network comes back: calibrates the time if not done yet and sends the stored rows. */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private static NetWorkStateReceiver instance;

    public static synchronized NetWorkStateReceiver getInstance() {
        if (instance == null) {
            instance = new NetWorkStateReceiver();
        }
        return instance;
    }

    public void registerNetWorkStateReceiver(Context context) {
        // Only CONNECTIVITY_ACTION broadcasts reach onReceive.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.d(" network is unavailable.");
            return;
        }
        LogUtils.d(" network is available, send the stored data.");
        // onReceive runs on the main thread, so the calibration and upload work is handed to the
        // pool.
        ThreadPoolsUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Calibration runs before sending. With no cache it is skipped, but sending still
                // runs.
                if (EventDataManager.cacheUtils != null && !EventDataManager.cacheUtils.getBoolean("is_calibration_time")) {
                    TimeCalibrationUtil.calibration();
                }
                // Event rows are sent before user rows.
                DBManager.sendEventData();
                DBManager.sendUserData();
            }
        });
    }
}
