/*
 * Formats a map as log text with one "[K] -> key [V] -> value" line per entry, each line starting
 * with a newline; a null or empty map gives an empty string.
 */
package com.zenratra.sdk.cconfig.abtest.utils;

import java.util.Map;

/**
 * Log text of the A/B module's maps.
 */
public class JSONUtils {

    public static String toLog(Map<String, ?> map) {
        StringBuilder str = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                str.append("\n[K] -> ").append(entry.getKey()).append(" [V] -> ").append(entry.getValue());
            }
        }
        return str.toString();
    }
}
