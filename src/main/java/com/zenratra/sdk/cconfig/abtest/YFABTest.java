/*
 * Entry point to an A/B testing configuration layer. initABTest creates one process-wide instance
 * plus a helper that registers the change listener, and experiment values and paths are then read
 * from YFABTestCacheManager. Lookups catch every exception and fall back to a default, an empty
 * string or null, so callers must handle those results instead of errors.
 */
package com.zenratra.sdk.cconfig.abtest;

import android.content.Context;

import com.zenratra.sdk.cconfig.abtest.core.YFABErrorDispatcher;
import com.zenratra.sdk.cconfig.abtest.core.YFABTestCacheManager;
import com.zenratra.sdk.cconfig.abtest.core.YFemoeABTestHelper;
import com.zenratra.sdk.cconfig.abtest.entity.YFABErrorEnum;
import com.zenratra.sdk.cconfig.abtest.store.IStoreManagerFactory;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;

public class YFABTest {
    private static final String TAG = "YFABTest";
    /**
     * Thirty seconds in milliseconds: 30 * 1000 = 30000.
     */
    protected static final int TIMEOUT_REQUEST = 30 * 1000;

    private Context mContext;

    private static YFABTest sInstance;

    private static YFemoeABTestHelper yFemoeABTestHelper;

    /**
     * Failures here are logged and swallowed, so construction always completes and the catch block
     * in initABTest never sees them.
     */
    private YFABTest(Context context) {
        try {
            mContext = context.getApplicationContext();
            IStoreManagerFactory.initStoreManager(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            ABLog.d("YFABTestinitStoreManager is error" + e.getMessage());
        }

    }

    YFABTest() {
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns null, after logging, until initABTest has succeeded.
     */
    public static YFABTest shareInstance() {
        if (sInstance == null) {
            ABLog.d("YFABTestinitABTest(Context context) 接口调用失败，A/B Testing SDK 未初始化");
        }
        return sInstance;
    }

    /**
     * Synchronized so that concurrent first calls cannot both create an instance; later calls only
     * log and return.
     */
    public static synchronized void initABTest(Context context, ABTestConfigChangedListener listener) {
        if (sInstance != null) {
            ABLog.d("YFABTestA/B Testing SDK 重复初始化！只有第一次初始化有效！");
            return;
        }
        if (context == null) {
            YFABErrorDispatcher.dispatchSABException(YFABErrorEnum.SDK_NULL_CONTEXT);
            return;
        }
        try {
            ABLog.d("YFABTest 当前abTest开始初始化");
            // sInstance is set before the helper is created; if the helper throws, it is cleared
            // again, so a later call can still initialise.
            sInstance = new YFABTest(context.getApplicationContext());
            // 注册监听
            yFemoeABTestHelper = new YFemoeABTestHelper();
            yFemoeABTestHelper.init(context.getApplicationContext(), listener);
        } catch (Exception e) {
            e.printStackTrace();
            ABLog.d("YFABTestinitABTest is error" + e.getMessage());
            sInstance = null;
        }
    }

    public static void req() {
    }

    /**
     * The generic cast does no runtime check, so a stored value whose type differs from
     * defaultValue fails at the caller's assignment rather than inside this try block; a null
     * result is replaced by defaultValue.
     */
    public <T> T getABTestValue(String name, T defaultValue) {
        try {
            ABLog.d("YFABTestfetchCacheABTest param name: " + name + ",default value: " + defaultValue);
            T val = (T) YFABTestCacheManager.getInstance().getExperimentValue(name, defaultValue);

            return val != null ? val : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            ABLog.e("getABTestValue " + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * @param name fetchCacheABTest("testKey")
     * @return 返回 AB 测试存储的值
     */
    public String getABTestValue(String name) {
        try {
            ABLog.d("YFABTestgetABTestValue param name: " + name);
            String val = (String) YFABTestCacheManager.getInstance().getExperimentValue(name, null);
            // A missing value yields an empty string, while an exception, such as a non-String
            // value failing the cast above, yields null from the fallback below.
            return val != null ? val : "";
        } catch (Exception e) {
            e.printStackTrace();
            ABLog.e("getABTestValue not defaultValue " + e.getMessage());
        }
        return null;
    }

    /**
     * getABTestValue 具体的 Exp 唯一路径
     */
    public String getExperimentPath(String name) {
        try {
            ABLog.d("YFABTestgetExperimentPath key: " + name);
            // Delegates directly; any exception makes the method return null.
            return YFABTestCacheManager.getInstance().getExperimentPath(name);
        } catch (Exception e) {
            e.printStackTrace();
            ABLog.e("getABTestValue not defaultValue " + e.getMessage());
        }
        return null;
    }
}
