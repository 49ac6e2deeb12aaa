/*
 * Wraps one private SharedPreferences file with typed getters and setters. get builds a new
 * wrapper on each call, but every wrapper opens the same named file, so they share values. Each
 * write uses apply, which updates the in-memory values at once and saves to disk in the
 * background. Objects are stored as Base64 text of their Java serialization, in the same key space
 * as strings.
 */
package com.zenratra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Values kept in the app's preferences. An absent int or long reads -1, an absent String or object
 * reads null, an absent boolean reads false. Objects are stored serialized; putting null removes.
 */
public class CacheUtils {
    private static final String NAME = "zenratra_cache";
    private final SharedPreferences sp;

    private CacheUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static CacheUtils get(Context context) {
        return new CacheUtils(context);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        // A stored -1 cannot be told from an absent key; when -1 is a real value, use the
        // two-argument form with another default.
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return sp.getLong(key, -1L);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putSerializable(String key, Serializable value) {
        putObject(key, value);
    }

    public Object getSerializable(String key) {
        return getObject(key);
    }

    public void putObject(String key, Object value) {
        if (value == null) {
            sp.edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // NO_WRAP keeps the Base64 text on one line, and getObject decodes with the same flag.
            sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // A value that cannot be serialized is only logged, and any earlier value under the
            // key stays.
            DLog.e(e);
        }
    }

    public Object getObject(String key) {
        // getString on an object key returns this Base64 text; getObject on a plain string key
        // fails to decode, logs, and returns null.
        String text = sp.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DLog.e(e);
            return null;
        }
    }
}
