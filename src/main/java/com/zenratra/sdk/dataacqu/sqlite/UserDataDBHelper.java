/*
 * Creates and migrates the SQLite table that queues user records, using the same columns as the
 * event table. The constructors pass their arguments straight to SQLiteOpenHelper.
 */
package com.zenratra.sdk.dataacqu.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *  用户数据库
 */
public class UserDataDBHelper extends SQLiteOpenHelper {
    public UserDataDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public UserDataDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public UserDataDBHelper(Context context, String name, int version, SQLiteDatabase.OpenParams openParams) {
        super(context, name, version, openParams);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Autoincrement ids let DBManager send the oldest user record first with ORDER BY id ASC
        // LIMIT 1.
        db.execSQL("create table easpro_user_android(id integer primary key autoincrement,event_state int default 0, event_key text , event_values text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only the upgrade from version 2 to 3 adds event_state. Rows that already exist default
        // to 0 and are queued for sending.
        if(oldVersion == 2 && newVersion == 3){
            sqLiteDatabase.execSQL("ALTER TABLE easpro_user_android ADD event_state int default 0");
        }
    }
}
