/*
 * Gathers user consent through Google's User Messaging Platform and reports each stage to one
 * optional listener. Callers set the static options first (debug flag, test device, under-age tag,
 * debug geography, auto-show, listener). They then call init, which builds request parameters,
 * refreshes the consent status and, if a form is available, loads it into shared static state.
 * showForm displays that stored form only while consent is still required, whereas
 * showFormNoStatus shows it whatever the status. Every outcome, including an unavailable or
 * missing form, goes to the listener when one is set.
 */
package com.zenratra.core.plugin;

import android.app.Activity;

import com.zenratra.utils.LogUtils;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class UmpSdkAgent {
    /*******************UMP信息*******************/
    private static ConsentInformation consentInformation;
    public static boolean isDebug = false;
    /**
     * Passed to the debug settings as a hashed test device id, and only when isDebug is true at
     * the moment init runs.
     */
    private static String testDevice = "D1156379038C777949FA6B118D55D971";
    private static boolean tagForUnderAgeOfConsent = false;
    private static int debugGeographyEea = ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
    /**
     * When true, a successfully loaded form goes straight to showForm, which still checks the
     * consent status before showing anything.
     */
    private static boolean isAutoShow = true;
    /**
     * Holds the most recently loaded form. Both show methods read it and report status 3 while it
     * is null, for example when showForm is called before loading has finished.
     */
    private static ConsentForm consentform = null;
    /**
     * A single shared listener that every callback null-checks, so leaving it unset just silences
     * the events; a later set replaces the earlier one.
     */
    private static UmpListener umpListener;

    /**
     * These setters only change static fields that init reads when it builds its request, so they
     * must be called before init to take effect.
     */
    public static void setIsDebug(boolean isDebug) {
        UmpSdkAgent.isDebug = isDebug;
    }

    /**
     * 设置测试设备，debug模式下使用
     *
     * @param testDevice
     */
    public static void setTestDevice(String testDevice) {
        UmpSdkAgent.testDevice = testDevice;
    }

    /**
     * 是否为儿童
     * @param tagForUnderAgeOfConsent 是否标记为未达到同意年龄的用户
     */
    public static void setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
        UmpSdkAgent.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }


    /**
     * 设置地区
     * @param debugGeographyEea
     */
    public static void setDebugGeographyEea(@ConsentDebugSettings.DebugGeography int debugGeographyEea) {
        UmpSdkAgent.debugGeographyEea = debugGeographyEea;
    }

    /**
     * 设置是否自动展示
     * 当isAuto==true 的时候,会在表单加载成功后自动展示表单。
     * @param isAutoShow
     */
    public static void setIsAutoShow(boolean isAutoShow) {
        UmpSdkAgent.isAutoShow = isAutoShow;
    }

    /**
     * 设置ump事件的回调，和UMP页面交互
     * onFormCallback(int status, String message)
     *   status 1:UMP不可用
     *   status 2:用户状态不需要再弹出UMP
     *   status 3:UMP为空
     *
     * @param umpListener
     *
     */
    public static void setUmpListener(UmpListener umpListener) {
        UmpSdkAgent.umpListener = umpListener;
    }

    /*******************UMP信息*******************/


    /**
     * 初始化UMP
     *
     * @param mActivity
     */
    public static void init(final Activity mActivity) {

         LogUtils.d("UmpSdkAgent -- init -- UMP初始化开始");

        // Both branches apply the under-age tag, but only the debug branch adds the geography and
        // test device overrides, so those two setters do nothing when isDebug is false.
        ConsentRequestParameters params;
        if (isDebug) {
             LogUtils.d("UmpSdkAgent -- init -- 测试环境");
            //测试环境
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(mActivity)
                    .setDebugGeography(
                            //调试地区
                            debugGeographyEea
                    )
                    //设置测试设备
                    .addTestDeviceHashedId(testDevice)
                    .build();

            //如果是测试环境
            params = new ConsentRequestParameters
                    .Builder()
                    .setConsentDebugSettings(debugSettings)
                    //儿童投放模式
                    .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                    .build();
        } else {
             LogUtils.d("UmpSdkAgent -- init -- 线上环境");
            params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                    .build();

        }
        /**
         * 请求用户信息更新
         */
         LogUtils.d("UmpSdkAgent -- requestConsentInfoUpdate -- 开始请求用户状态");
        // Replaced each time init runs; the callbacks below read this static field rather than a
        // local copy.
        consentInformation = UserMessagingPlatform.getConsentInformation(mActivity);
        // Asynchronous: init returns at once, and the result arrives later through one of the two
        // listeners passed here.
        consentInformation.requestConsentInfoUpdate(
                 mActivity,
                 //请求参数
                 params,
                 /**成功回调
                  * 用户状态刷新完成，如果需要展示更新协议，需要进行表单加载
                  * consentInformation.isConsentFormAvailable()
                  */
                 new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                     @Override
                     public void onConsentInfoUpdateSuccess() {
                         //成功刷新用户告知的状态
                         LogUtils.d("UmpSdkAgent -- onConsentInfoUpdateSuccess 用户状态获取成功 ConsentStatus:" + getConsentStatus());
                         // The listener is told about the update before the form-availability
                         // check, so it hears of it even when no form follows.
                         if (umpListener != null) {
                             umpListener.onConsentInfoUpdateSuccess();
                         }

                         //判断表单是否可用，
                         if (consentInformation.isConsentFormAvailable()) {
                             //加载表单
                             LogUtils.d("UmpSdkAgent -- loadForm-- 表单可用，开始加载表单 ");
                             // Loading starts only when the refreshed information reports an
                             // available form; the loaded form is stored for the show methods
                             // rather than shown here.
                             UserMessagingPlatform.loadConsentForm(
                                     mActivity,
                                     // 表单加载成功回调
                                     new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                                         @Override
                                         public void onConsentFormLoadSuccess(ConsentForm cform) {
                                             // Stored before the listener is notified, so a
                                             // listener that calls showForm from
                                             // onConsentFormLoadSuccess finds the form already
                                             // set.
                                             consentform = cform;

                                             LogUtils.d("UmpSdkAgent -- onConsentFormLoadSuccess 表单加载成功");
                                             if (umpListener != null) {
                                                 umpListener.onConsentFormLoadSuccess(cform);
                                             }
                                             //如果表单加载完成，如果开启自动显示模式，则自动显示表单
                                             if (isAutoShow) {
                                                 LogUtils.d("UmpSdkAgent -- 自动展示表单");
                                                 // Uses the mActivity captured by init, which must
                                                 // still be usable when loading completes.
                                                 showForm(mActivity);
                                             } else {
                                                 LogUtils.d("UmpSdkAgent -- 用户自行展示表单");
                                             }

                                         }
                                     },

                                     //表单加载失败回调
                                     new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                                         @Override
                                         public void onConsentFormLoadFailure(FormError formError) {
                                             // The error is null-checked only for logging and is
                                             // passed to the listener as received, so listener
                                             // implementations should also handle null.
                                             if (formError != null) {
                                                 LogUtils.d("UmpSdkAgent -- loadForm-- onConsentFormLoadFailure 表单加载失败 code:" + formError.getErrorCode() + " error:" + formError.getMessage());
                                             }
                                             if (umpListener != null) {
                                                 umpListener.onConsentFormLoadFailure(formError);
                                             }

                                         }
                                     }
                             );

                         } else {
                             LogUtils.d("UmpSdkAgent -- 表单不可用");
                             if (umpListener != null) {
                                 // Status 1 in the listener contract; no form is loaded, so
                                 // consentform keeps whatever value it had before.
                                 umpListener.onFormCallback(1, "Form not Available");
                             }
                         }
                     }
                 },

                 //失败回调
                 new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                     @Override
                     public void onConsentInfoUpdateFailure(FormError formError) {
                         if (formError != null) {
                             LogUtils.d("UmpSdkAgent -- onConsentInfoUpdateFailure 用户状态获取失败 code:" + formError.getErrorCode() + " error:" + formError.getMessage());
                         }
                         // A failed update does not attempt to load a form; the listener gets the
                         // error as received, which may be null.
                         if (umpListener != null) {
                             umpListener.onConsentInfoUpdateFailure(formError);
                         }

                     }
                 });
    }

    /**
     * 展示已经加载的表单,只有用户状态为需要同意时才展示
     * 如果每次都需要展示那么需要使用==》showFormNoStatus(Activity mActivity)
     */
    public static void showForm(Activity mActivity) {
        // Only REQUIRED passes this check. Any other status, including UNKNOWN before init has
        // run, takes the status 2 branch below.
        if (getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            if (consentform != null) {
                consentform.show(
                        //activity
                        mActivity,
                        //表单关闭回调
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                // Logs only when an error is present; the listener receives
                                // formError either way.
                                if (formError != null) {
                                    LogUtils.d("UmpSdkAgent -- onConsentFormDismissed 表单关闭  code:" + formError.getErrorCode() + " error:" + formError.getMessage());

                                }

                                if (umpListener != null) {
                                    umpListener.onConsentFormDismissed(formError);
                                }
                            }
                        }

                );
            } else {
                LogUtils.d("UmpSdkAgent -- 表单是空的");
                if (umpListener != null) {
                    umpListener.onFormCallback(3, "Form is null");
                }

            }
        } else {
            LogUtils.d("UmpSdkAgent -- 不展示表单，已进行过UMP弹窗");
            if (umpListener != null) {
                // Appends the current numeric status code to the message text, so the listener can
                // see which status blocked the form.
                umpListener.onFormCallback(2, "Form not Show agin" + getConsentStatus());
            }

        }


    }

    /**
     * 不判断用户状态，直接展示UMP弹窗
     *
     * @param mActivity
     */
    public static void showFormNoStatus(Activity mActivity) {
        // Unlike showForm there is no status check, so a user who has already answered can reopen
        // the form; only a null form stops it.
        if (consentform == null) {
            LogUtils.d("UmpSdkAgent -- 表单是空的");
            if (umpListener != null) {
                umpListener.onFormCallback(3, "Form is null");
            }
            return;
        }

        consentform.show(
                //activity
                mActivity,
                //表单关闭回调
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError != null) {
                            LogUtils.d("UmpSdkAgent -- onConsentFormDismissed 表单关闭  code:" + formError.getErrorCode() + " error:" + formError.getMessage());
                        }
                        if (umpListener != null) {
                            umpListener.onConsentFormDismissed(formError);
                        }

                    }
                }
        );

    }

    /**
     * 获取当前用户的状态
     */

    public static int getConsentStatus() {
        // Falls back to UNKNOWN when init has not been called, so callers never read from a null
        // consentInformation.
        int status = ConsentInformation.ConsentStatus.UNKNOWN;
        if (consentInformation != null) {
            status = consentInformation.getConsentStatus();
        }
        return status;
    }


}
