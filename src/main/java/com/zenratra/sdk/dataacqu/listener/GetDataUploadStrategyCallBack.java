package com.zenratra.sdk.dataacqu.listener;

/** Answers the upload strategy the collector config gave: rows per upload, gap seconds, encoding. */
public interface GetDataUploadStrategyCallBack {
    void onSuccess(int mount, int gap, int enCode, int encodeMount);

    void onFailed(String msg);
}
