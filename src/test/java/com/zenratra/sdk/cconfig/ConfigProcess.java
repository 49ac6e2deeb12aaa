/*
 * Uses reflection to reach private fields of YFRemoteConfig, DBAdapter and YFABTest by name, so
 * renaming one of those fields makes restart throw NoSuchFieldException. get always reads static
 * fields, since it passes a null target.
 */
package com.zenratra.sdk.cconfig;

import com.zenratra.sdk.cconfig.abtest.YFABTest;
import com.zenratra.sdk.cconfig.db.DBAdapter;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric keeps static state between tests of one sandbox; this puts the remote config and A/B
 * singletons back to the state of a freshly started process.
 */
public class ConfigProcess {

    public static void restart() throws Exception {
        // The singleton is fetched before anything is cleared, and its instance fields are reset
        // in place instead of replacing the object. References taken earlier, such as a test's
        // config field, therefore still point to the live instance.
        YFRemoteConfig config = YFRemoteConfig.getInstance();
        set(YFRemoteConfig.class, null, "context", null);
        // These three static maps are emptied rather than replaced, so no knowledge of their key
        // and value types is needed here.
        for (String map : new String[]{"entyTwoMap", "hashMap", "xmlentyMap"}) {
            ((Map<?, ?>) get(YFRemoteConfig.class, map)).clear();
        }
        set(YFRemoteConfig.class, config, "abTestEnble", false);
        set(YFRemoteConfig.class, config, "launch", false);
        set(YFRemoteConfig.class, config, "mActivityLifecycleCallbacksImpl", null);
        set(YFRemoteConfig.class, config, "remoteConfigSettings", null);
        set(YFRemoteConfig.class, config, "configStatusChangedListener", null);
        set(YFRemoteConfig.class, config, "abTestConfigChangedListener", null);
        set(YFRemoteConfig.class, config, "xmlid", 0);
        set(DBAdapter.class, null, "instance", null);
        set(YFABTest.class, null, "sInstance", null);
    }

    private static Object get(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * target is null for static fields; setAccessible is needed because the fields are private.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
