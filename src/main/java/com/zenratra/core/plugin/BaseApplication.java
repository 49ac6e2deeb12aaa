package com.zenratra.core.plugin;

import android.app.Application;

import com.zenratra.t.ForeBackManager;

/**
 * Starts the SDK core when the app starts.
 * SKELETON: the consent issue registers ForeBackManager's lifecycle tracking, the cloud-save issue
 * starts StorageManager.getDefault().init(application, ...).
 */
public class BaseApplication {

    public static void init(Application application) {
        ForeBackManager.getInstance().init(application);
    }
}
