package com.zenratra.sdk.dataacqu.listener;

/** Answers the country the geo service gave. */
public interface RegionCallback {
    void onRegSuccess(String region);

    void onRegFailed(String msg);
}
