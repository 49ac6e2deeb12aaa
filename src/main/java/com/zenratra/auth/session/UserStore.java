/*
 * Keeps the current user as one JSON string under a single preferences key: saveUser writes every
 * field, loadUser rebuilds a YFUser from it, clearUser removes it. init must run first, since each
 * of these methods uses the preferences it sets.
 */
package com.zenratra.auth.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFUser;
import com.zenratra.utils.DLog;

import org.json.JSONObject;

/**
 * 当前用户的本地存储: one JSON entry in the app's preferences.
 */
public class UserStore {
    private static final String PREFS_NAME = "yf_auth_user";
    private static final String KEY_USER = "current_user";
    private static SharedPreferences preferences;

    /**
     * Must run before AuthManager.init, which loads the stored user.
     */
    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored user, or null when none was saved or it cannot be read
     */
    static YFUser loadUser() {
        String saved = preferences.getString(KEY_USER, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            YFUser user = new YFUser();
            // Missing keys give null rather than empty strings, so an absent userid stays null.
            user.setUserid(json.optString("userid", null));
            user.setUserName(json.optString("username", null));
            user.setUserIcon(json.optString("usericon", null));
            user.setCountryCode(json.optString("country", null));
            user.setSaccount(json.optString("saccount", null));
            user.setBundleid(json.optString("bundleid", null));
            user.setLastAliveTime(json.optLong("lastalive", 0L));
            // stype is stored by its SType name; a missing or unknown name matches no value,
            // leaving stype null.
            String stype = json.optString("stype", null);
            for (SType type : SType.values()) {
                if (type.getName().equals(stype)) {
                    user.setStype(type);
                }
            }
            return user;
        } catch (Exception e) {
            DLog.e(e);
            return null;
        }
    }

    static void saveUser(YFUser user) {
        try {
            JSONObject json = new JSONObject();
            json.put("userid", user.getUserid());
            json.put("username", user.getUserName());
            json.put("usericon", user.getUserIcon());
            json.put("country", user.getCountryCode());
            // Stored by name so loadUser can match it against the SType values.
            json.put("stype", user.getStype() != null ? user.getStype().getName() : null);
            json.put("saccount", user.getSaccount());
            json.put("bundleid", user.getBundleid());
            json.put("lastalive", user.getLastAliveTime());
            // apply writes asynchronously; a JSON error is only logged, leaving the previously
            // saved user in place.
            preferences.edit().putString(KEY_USER, json.toString()).apply();
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    static void clearUser() {
        preferences.edit().remove(KEY_USER).apply();
    }
}
