package com.zenratra.storage;

import app.storage.StorageManager;

import com.zenratra.storage.m.GameStorage;

/**
 * 云存档入口: a facade over StorageManager.getDefault().
 */
public class YFStorageAgent {

    /**
     * Switches uploads to the cloud on or off; the setting is kept.
     */
    public static void openCloudArchive(boolean open) {
        StorageManager.getDefault().setCloudEnabled(open);
    }

    /**
     * @return the value held on the device, "" when there is none
     */
    public static String getStringValue(String key) {
        GameStorage storage = StorageManager.getDefault().getStorage();
        // A missing storage also reads "", so callers cannot tell it from a stored empty value.
        return storage == null ? "" : storage.getStringValue(key);
    }

    /**
     * @param key two characters, a letter then a digit, such as "a1"
     */
    public static boolean set(String key, String value) {
        return StorageManager.getDefault().set(key, value);
    }

    /**
     * Saves on the device and to the cloud, at most once in 15 seconds.
     */
    public static void save(SaveCallBack callBack) {
        StorageManager.getDefault().save(callBack);
    }

    /**
     * Takes the storage the user chose from a sync's answer.
     */
    public static void setStorage(GameStorage storage, SaveCallBack callBack) {
        // For use after onSyncSuccess with code 2: pass the local or cloud storage the user
        // picked.
        StorageManager.getDefault().setStorage(storage, callBack);
    }

    /**
     * Compares the device's storage with the cloud's; see StorageManager.syncCompareStorage.
     */
    public static void syncCompareStorage(SyncCallBack callBack) {
        // The result goes to callBack; SyncCallBack lists the codes.
        StorageManager.getDefault().syncCompareStorage(callBack);
    }
}
