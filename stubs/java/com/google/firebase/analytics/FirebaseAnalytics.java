// Stand-in for Firebase Analytics: not the real library. It prints and keeps each logged event.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Every event logged, as "name {param=value, ...}". */
    public static final List<String> logged = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps any name and params; the real SDK drops events with invalid names.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        String line = name + " " + values;
        synchronized (logged) {
            logged.add(line);
        }
        System.out.println("[Firebase] logEvent " + line);
    }
}
