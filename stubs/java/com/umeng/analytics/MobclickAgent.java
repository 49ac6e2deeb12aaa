// Stand-in for the Umeng analytics SDK: not the real library. It prints and keeps each event.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    /** Every event sent, as "id", "id value" or "id {key=value, ...}". */
    public static final List<String> events = new ArrayList<>();

    public enum PageMode {
        AUTO
    }

    private static void send(String line) {
        synchronized (events) {
            events.add(line);
        }
        System.out.println("[Umeng] onEvent " + line);
    }

    public static void setPageCollectionMode(PageMode mode) {
        System.out.println("[Umeng] setPageCollectionMode " + mode);
    }

    public static void onEvent(Context context, String eventId) {
        send(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        send(eventId + " " + label);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        send(eventId + " " + new TreeMap<>(map));
    }
}
