/*
 * Opens or creates the local SQLite cache of user profiles and hands out one shared helper,
 * rebuilt when a different application context asks for it.
 */
package com.zenratra.auth.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户信息缓存数据库: table Users, one row per user id; updatetime in seconds.
 */
class UserDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "yf_auth_users.db";
    private static final int DB_VERSION = 1;
    private static UserDbHelper instance;
    private final Context context;

    private UserDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * One helper per application context.
     */
    static synchronized UserDbHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by reference: the same application context reuses the helper, any
        // other one replaces it.
        if (instance == null || instance.context != appContext) {
            instance = new UserDbHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on id makes inserting a second row for the same user id fail instead of
        // duplicating it.
        db.execSQL("CREATE TABLE Users (id TEXT NOT NULL UNIQUE, name TEXT, icon TEXT, country TEXT, updatetime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
