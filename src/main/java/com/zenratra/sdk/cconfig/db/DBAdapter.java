package com.zenratra.sdk.cconfig.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenratra.sdk.cconfig.entry.SqlitTableKey;
import com.zenratra.sdk.cconfig.utils.YLog;

/**
 * The configuration rows in the table __cc. Each fetched configuration is inserted as a row with
 * __a = "0"; activating it sets __a = "1". The newest active row is the one served.
 */
public class DBAdapter {
    private static final String DB_NAME = "cconfig.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "__cc";
    private static DBAdapter instance;

    private final DBHelper dbHelper;
    /**
     * Set by getWritableDatabase; cleared by close.
     */
    public SQLiteDatabase database;

    private DBAdapter(Context context) {
        dbHelper = new DBHelper(context.getApplicationContext());
    }

    public static synchronized DBAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new DBAdapter(context);
        }
        return instance;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        database = dbHelper.getWritableDatabase();
        return database;
    }

    public synchronized void close() {
        dbHelper.close();
        database = null;
    }

    /**
     * The newest active row. Never null: its fields stay null when no row is active.
     */
    public synchronized SqlitTableKey getTableKeyInSqlite() {
        SqlitTableKey key = new SqlitTableKey();
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().query(TABLE, new String[]{"__ts", "__c", "__a"}, "__a = ?",
                    new String[]{"1"}, null, null, "_id DESC", "1");
            if (cursor.moveToFirst()) {
                key.__ts = cursor.getString(0);
                key.__c = cursor.getString(1);
                key.__a = cursor.getString(2);
            }
        } catch (Exception e) {
            YLog.d("YFRemoteConfig[DbManager] query failed " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return key;
    }

    /**
     * Drops the superseded rows: every row but the newest active one and the newest fetched one.
     */
    public synchronized void deleteConfig() {
        try {
            int n = getWritableDatabase().delete(TABLE,
                    "_id NOT IN (SELECT _id FROM " + TABLE + " WHERE __a = ? ORDER BY _id DESC LIMIT 1)"
                            + " AND _id NOT IN (SELECT _id FROM " + TABLE + " WHERE __a = ? ORDER BY _id DESC LIMIT 1)",
                    new String[]{"1", "0"});
            YLog.d("YFRemoteConfig[DbManager] deleted rows: " + n);
        } catch (Exception e) {
            YLog.d("YFRemoteConfig[DbManager] delete failed " + e.getMessage());
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, __ts TEXT, __c TEXT, __a TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
