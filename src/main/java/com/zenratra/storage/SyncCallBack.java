package com.zenratra.storage;

import com.zenratra.storage.m.GameStorage;

/**
 * 存档同步结果回调
 */
public interface SyncCallBack {
    /**
     * @param code  0 both empty, 1 local is newer, 2 the user chooses, 3 only local has data
     * @param local the storage on the device
     * @param cloud the storage fetched from the cloud
     */
    void onSyncSuccess(int code, GameStorage local, GameStorage cloud);

    /**
     * status tells why the sync failed; no storage is handed over.
     */
    void onSyncFailed(String status);
}
