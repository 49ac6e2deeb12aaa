package com.zenratra.sdk.dataacqu.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

/**
 * User rows go to the collector one at a time, and every app start in one test JVM shares the
 * first start's database: tests that wait for a user row drop the rows queued before them.
 */
public class QueuedRows {
    public static void dropUserRows() throws Exception {
        // The helper field is private and static, so it is read by reflection. Every queued user
        // row is deleted, not only earlier tests' rows.
        Field users = DBManager.class.getDeclaredField("mUserDataDBHelper");
        users.setAccessible(true);
        ((SQLiteOpenHelper) users.get(null)).getWritableDatabase().delete("easpro_user_android", null, null);
    }
}
