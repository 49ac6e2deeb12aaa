package com.zenratra.sdk.dataacqu.listener;

/** Answers the fid the login service gave. */
public interface GetFidCallBack {
    void onSuccess(String fid);

    void onFailed(String msg);
}
