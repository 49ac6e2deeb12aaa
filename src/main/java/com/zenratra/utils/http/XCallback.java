package com.zenratra.utils.http;

/**
 * The two outcomes split on the reply: a 2xx status, or anything else.
 */
public interface XCallback {
    /** A 2xx reply. */
    void onResponse(Response response);

    /** Any other reply (errorCode is its status) or an I/O failure (errorCode -1). */
    void onFailure(Response response, int errorCode, String errorMsg);
}
