/*
 * Caches user profile rows (id, name, icon, country) in the SQLite table Users, together with an
 * updatetime column in epoch seconds that drives expiry. The constructor takes readable and
 * writable handles from UserDbHelper.getInstance and immediately deletes rows older than seven
 * days. Lookups turn cursor rows into AuthUserInfo messages and return null when nothing matches
 * or a query fails. saveUsers inserts unknown ids and rewrites changed rows inside one
 * transaction, and close releases both handles.
 */
package com.zenratra.auth.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.zenratra.auth.r.Auth;
import com.zenratra.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息数据库操作类
 */

public class UserDao {
    private final String logTag = "[YiFans_YFAuth] USERDAO ";
    private SQLiteDatabase readableDb;
    private SQLiteDatabase writableDb;
    private UserDbHelper dbHelper;
    /**
     * updatetime is not selected, because lookups only rebuild profile messages. cursorToUserInfo
     * reads columns by name, so their order here does not matter.
     */
    private final String[] columns = {"id","name", "icon","country"};
    private Context context;
    public UserDao(Context context){
        this.context=context;
        dbHelper = UserDbHelper.getInstance(context);
        readableDb = dbHelper.getReadableDatabase();
        writableDb = dbHelper.getWritableDatabase();

        deleteExpired();
    }
    /**
     * 构造返回对象
     * @param cursor
     * @return Auth.AuthUserInfo
     */
    private Auth.AuthUserInfo cursorToUserInfo(Cursor cursor) {
        // A NULL column makes getString return null, and the protobuf setter then throws. Callers
        // catch that and return null.
        return Auth.AuthUserInfo.newBuilder().setUserId(cursor.getString(cursor.getColumnIndex("id")))
                .setUserName(cursor.getString(cursor.getColumnIndex("name")))
                .setUserIcon(cursor.getString(cursor.getColumnIndex("icon")))
                .setCountryCode(cursor.getString(cursor.getColumnIndex("country"))).build();
    }
    /**
     * 按 id 查找缓存的用户信息
     *
     * @param userId      用户id
     * @return 用户信息，不存在或出错时返回 null
     */
    public Auth.AuthUserInfo findUserById(String userId){
        Cursor cursor = null;
        try {
            cursor = readableDb.query("Users",
                    columns, "id = ?",
                    new String[]{userId}, null, null, null);
             // All matching rows are read, but only the first is returned.
             if (cursor.getCount()>0){
                 List<Auth.AuthUserInfo> result = new ArrayList<>(cursor.getCount());
                 while (cursor.moveToNext()) {
                     Auth.AuthUserInfo userInfo = cursorToUserInfo(cursor);
                     result.add(userInfo);
                 }
                 return  result.get(0);
             }
             return  null;
        }catch (Exception e){
            DLog.e(logTag+e);
            return  null;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * 按 id 批量查找缓存的用户信息
     *
     * @param userids 用户ids
     * @return 用户信息清单，无结果或出错时返回 null
     */
    public List<Auth.AuthUserInfo> findUsersByIds(String[] userids){
        Cursor cursor = null;
        try {
            List<Auth.AuthUserInfo> result = null;
            // Builds one placeholder per id, so three ids give "id in (?,?,?)". The ids themselves
            // are bound as arguments rather than concatenated into the SQL.
            StringBuffer sb = new StringBuffer("id in (");
            for (int i = 0; i < userids.length; i++) {
                sb.append((i == (userids.length - 1)) ? "?)" : "?,");
            }
            cursor = readableDb.query("Users",
                    columns, sb.toString(),
                    userids, null, null, null);
            if (cursor.getCount()>0){
                result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Auth.AuthUserInfo userInfo = cursorToUserInfo(cursor);
                    result.add(userInfo);
                }
                return  result;
            }
            return  null;
        }catch (Exception e){
            DLog.e(logTag+e);
            return  null;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除七天前更新的缓存用户信息
     */
    public boolean deleteExpired() {
        try {
             writableDb.beginTransaction();
            // The cutoff is now in epoch seconds minus 604800 (7 × 24 × 60 × 60), narrowed to int
            // to match the stored seconds.
            int cutoff = (int) (System.currentTimeMillis() / 1000 - 7 * 60 * 60 * 24);
            writableDb.delete("Users", "updatetime <= ?", new String[] { String.valueOf(cutoff) });
            writableDb.setTransactionSuccessful();
            return  true;
        }catch (Exception e){
            DLog.e(logTag+e);
            return  false;
        }finally {
            // Ending the transaction without setTransactionSuccessful rolls the delete back.
            if (writableDb!=null)
                writableDb.endTransaction();
        }
    }

    /**
     * 更新用户信息
     *
     * @param authUserInfo 用户信息
     * @return 是否正常更新
     */
    public boolean updateUser(Auth.AuthUserInfo authUserInfo){
        try {
            writableDb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("id",authUserInfo.getUserId());
            values.put("name",authUserInfo.getUserName());
            values.put("icon",authUserInfo.getUserIcon());
            values.put("country",authUserInfo.getCountryCode());
            // Refreshing updatetime restarts the seven-day expiry for this row.
            values.put("updatetime",System.currentTimeMillis()/1000);
            // Changes nothing when the id is absent, yet the method still returns true.
            writableDb.update("Users",
                    values, "id = ?",
                    new String[]{authUserInfo.getUserId()});
            writableDb.setTransactionSuccessful();
            return true;
        }catch (Exception e){
            DLog.e(logTag+e);
            return false;
        } finally {
            if (writableDb != null)
                writableDb.endTransaction();
        }
    }
    /**
     * 增量保存用户信息
     *
     * @param userInfos 用户信息清单
     * @return 是否正常保存
     */
    public boolean saveUsers(List<Auth.AuthUserInfo> userInfos){
        try {
            writableDb.beginTransaction();
            for (Auth.AuthUserInfo authUserInfo:userInfos){
                try {
                    // The lookup uses the readable handle while this write transaction is open.
                    // updateUser below then opens a nested transaction inside it.
                    Auth.AuthUserInfo oldUserInfo = findUserById(authUserInfo.getUserId());
                    if (oldUserInfo!=null){
                        // A row is rewritten only when a field differs. An unchanged row keeps its
                        // old updatetime and still expires seven days after its last write.
                        if (!(oldUserInfo.getUserName().equals(authUserInfo.getUserName()))
                                ||!(oldUserInfo.getUserIcon().equals(authUserInfo.getUserIcon()))
                                ||!(oldUserInfo.getCountryCode().equals(authUserInfo.getCountryCode()))){
                            updateUser(authUserInfo);
                        }
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("id",authUserInfo.getUserId());
                    values.put("name",authUserInfo.getUserName());
                    values.put("icon",authUserInfo.getUserIcon());
                    values.put("country",authUserInfo.getCountryCode());
                    values.put("updatetime",System.currentTimeMillis()/1000);
                    writableDb.insertOrThrow("Users", null, values);
                }catch (SQLiteConstraintException e){
                    DLog.e(logTag+e);
                }
            }
            writableDb.setTransactionSuccessful();
            return true;
        }catch (Exception e){
            DLog.e(logTag+e);
            return false;
        } finally {
            if (writableDb != null)
                writableDb.endTransaction();
        }
    }
    /**
     * 关闭数据库
     */
    public void close() {
        // Closes both handles but not the helper that created them.
        if (readableDb != null) {
            readableDb.close();
        }
        if (writableDb != null) {
            writableDb.close();
        }
    }
}
