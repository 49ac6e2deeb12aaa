/*
 * Receives a save's outcome: success, or failure with a status.
 */
package com.zenratra.storage;

/**
 * 存档保存结果回调
 */
public interface SaveCallBack {
    void onSavedSuccess();

    void onSavedFailed(String status);
}
