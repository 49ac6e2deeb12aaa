/*
 * Static entry points for the host activity. onCreate stores the activity and initialises the ad,
 * SDK, data and support managers. Every later call uses that stored activity, so onCreate must run
 * first. When SDK init ends, the privacy policy is shown for EU users who have not agreed.
 * Lifecycle events, activity results and the exit dialog are passed on to the SDKs.
 */
package com.galvatix.libmediation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.zenratra.core.plugin.Constant;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.yifants.sdk.ExitListener;
import com.yifants.sdk.InitCallback;
import com.yifants.sdk.SDKAgent;

public class SDKLauncher {
    private static Activity mActivity;

    /**
     * Reads FLAG_DEBUGGABLE from the stored activity. Any exception, including a null activity
     * before onCreate, gives false.
     */
    public static boolean isApkInDebug() {
        try {
            ApplicationInfo info = mActivity.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GalvaTixSDK.instance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onCreate(Activity activity) {
        mActivity = activity;
        AdsManager.instance().init(mActivity);
        SDKAgent.autoShowPolicy(false);
        SDKAgent.setDelayLoadAdsTime(15);  // 延迟加载广告
        SDKAgent.onCreate(mActivity, new InitCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The check is posted to the main looper because Android UI must be shown
                        // on the main thread. The extra thread does nothing but post it.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(SDKAgent.isEu()==1 && !Constant.agreePolicy){
                                    SDKAgent.showPolicy();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        SDKAgent.setSendAdRevenceSwitch(true);
        SDKAgent.onLoadAds(mActivity);
        GalvaTixSDK.instance().init(mActivity);
        AISupportManager.instance().initSDK(mActivity);
    }


    public static void onDestroy() {
        YFDataAgent.onDestroy();
        SDKAgent.onDestroy(mActivity);
    }

    public static void onPause() {
        GalvaTixSDK.instance().onPause();
        SDKAgent.onPause(mActivity);
        YFDataAgent.onPause();
    }

    public static void onResume() {
        GalvaTixSDK.instance().oResume();
        SDKAgent.onResume(mActivity);
        YFDataAgent.onResume();
    }

    public static void setDebug(boolean debug) {
        SDKAgent.setDebug(debug);
    }

    public static void showExit() {
        SDKAgent.showExit(mActivity, new ExitListener() {
            @Override
            public void onNo() {
            }

            @Override
            public void onExit() {
                // The app exits only when the user confirms. onNo does nothing.
                SDKAgent.exit(mActivity);
            }
        });
    }

}
