package com.zenratra.sdk.cconfig.abtest.core;

/**
 * The outcome of one A/B request.
 */
public interface IApiCallback<T> {
    /**
     * From YFABTestApiRequestHelper, this runs after the cache has been replaced.
     */
    void onSuccess(T data);

    /**
     * @param errorCode a YFABErrorEnum code
     */
    void onFailure(int errorCode, String errorMessage);
}
