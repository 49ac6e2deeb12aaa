/*
 * Logs an A/B error's numeric code and message through ABLog.e, prefixed with "YFABTest error".
 */
package com.zenratra.sdk.cconfig.abtest.core;

import com.zenratra.sdk.cconfig.abtest.entity.YFABErrorEnum;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;

/**
 * Reports A/B errors to the log.
 */
public class YFABErrorDispatcher {

    public static void dispatchSABException(YFABErrorEnum error) {
        ABLog.e("YFABTest error " + error.code + ": " + error.message);
    }
}
