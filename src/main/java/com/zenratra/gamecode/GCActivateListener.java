package com.zenratra.gamecode;

/**
 * Receives the outcome of one activate call, keyed by the cdkey that was passed in.
 */
public interface GCActivateListener {
    /**
     * @param cdkey 所激活的礼品码
     */
    void onCompleted(String cdkey);

    /**
     * @param cdkey 所激活的礼品码
     * @param error_code 激活失败的错误码
     * @param message 激活失败的信息提示
     */
    void onError(String cdkey, int error_code, String message);
}
