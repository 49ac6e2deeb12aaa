package com.zenratra.core.plugin;

import android.app.Application;

import com.zenratra.t.ForeBackManager;

import app.storage.StorageManager;

/**
 * Starts the SDK core when the app starts: ForeBackManager's lifecycle tracking, then the cloud
 * storage (StorageManager.init, which starts auth).
 */
public class BaseApplication {

    public static void init(Application application) {
        // Lifecycle tracking starts before storage, so storage and auth start with it already
        // running.
        ForeBackManager.getInstance().init(application);
        StorageManager.getDefault().init(application, 0);
    }
}
