package com.zenratra.sdk.cconfig.abtest.entity;

/**
 * Errors of the A/B module.
 */
public enum YFABErrorEnum {
    SDK_NULL_CONTEXT(1001, "initABTest called with a null context"),
    /**
     * No answer, or an HTTP error code.
     */
    REQUEST_FAILED(2000, "experiments request failed"),
    /**
     * The server answered, but not with experiments; the request is repeated less often.
     */
    RESPONSE_INVALID(2001, "experiments response invalid");

    /**
     * This code, not the ordinal, goes to IApiCallback.onFailure and to the error log.
     */
    public final int code;
    public final String message;

    YFABErrorEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
