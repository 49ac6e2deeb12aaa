package com.zenratra.sdk.dataacqu.listener;

/** Told whether the analytics collection started. */
public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String msg);
}
