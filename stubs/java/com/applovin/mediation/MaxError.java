// Stand-in for the AppLovin MAX ad SDK: not the real library.
package com.applovin.mediation;

/**
 * No error code here, unlike the real SDK's getCode.
 */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
