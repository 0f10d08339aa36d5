/*
 * Stores remembered accounts in a local SQLite table, through one shared instance whose helper is
 * created on the first call that passes a context. newUserLogin upserts a row keyed by username
 * and stamps it with the current time, and getSavedAccount lists the rows newest first.
 * queryByUsername and deleteByUsername each act on a single row. Every public method reaches the
 * writable database through getDb, and toUser turns rows back into UserBean objects without
 * reading last_login.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritatix.sdk.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 记住的账号（登录框下拉列表）：用户名为主键，保存加密后的密码、sid、游戏和最近使用时间。
 */
public class DbUtil {

    private static final String DB_NAME = "pritatix_accounts.db";

    private static final int DB_VERSION = 1;

    private static final String TABLE = "accounts";

    /**
     * Built eagerly; its helper stays null until getDb first runs.
     */
    private static final DbUtil INSTANCE = new DbUtil();

    private DbHelper mHelper;

    private DbUtil() {
    }

    public static DbUtil defaultDB() {
        return INSTANCE;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, userpwd TEXT, sid TEXT, "
                    + "game TEXT, last_login INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * synchronized so two threads cannot each build a helper. Only the first caller's context is
     * used, and the application context is kept, so the helper never holds an activity.
     */
    private synchronized SQLiteDatabase getDb(Context context) {
        if (mHelper == null) {
            mHelper = new DbHelper(context.getApplicationContext());
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * 保存或更新账号，并记为最近使用。
     */
    public void newUserLogin(Activity activity, UserBean user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("userpwd", user.getUserpwd());
        values.put("sid", user.getSid());
        values.put("game", user.getGame());
        values.put("last_login", System.currentTimeMillis());
        // CONFLICT_REPLACE deletes any row with the same username and inserts the new one. Saving
        // an account again therefore refreshes every column, including last_login, and moves it to
        // the top of getSavedAccount.
        getDb(activity).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // 没有时为 null
    public UserBean queryByUsername(Activity activity, String username) {
        Cursor cursor = getDb(activity).query(TABLE, null, "username = ?", new String[]{username},
                null, null, null);
        try {
            // moveToFirst is false on an empty result, which gives null. username is the primary
            // key, so at most one row can match.
            return cursor.moveToFirst() ? toUser(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void deleteByUsername(Activity activity, String username) {
        getDb(activity).delete(TABLE, "username = ?", new String[]{username});
    }

    // 最近使用的在前
    public List<UserBean> getSavedAccount(Activity activity) {
        List<UserBean> users = new ArrayList<>();
        // rowid DESC only breaks ties between rows with equal last_login values, putting the
        // larger rowid first.
        Cursor cursor = getDb(activity).query(TABLE, null, null, null, null, null,
                "last_login DESC, rowid DESC");
        try {
            while (cursor.moveToNext()) {
                users.add(toUser(cursor));
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    private static UserBean toUser(Cursor cursor) {
        UserBean user = new UserBean();
        // Columns are looked up by name, so their order in the table does not matter; a missing
        // column makes getColumnIndexOrThrow throw IllegalArgumentException.
        user.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
        user.setUserpwd(cursor.getString(cursor.getColumnIndexOrThrow("userpwd")));
        user.setSid(cursor.getString(cursor.getColumnIndexOrThrow("sid")));
        user.setGame(cursor.getString(cursor.getColumnIndexOrThrow("game")));
        return user;
    }
}
