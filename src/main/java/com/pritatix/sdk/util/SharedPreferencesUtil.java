/*
 * Stores and reads typed values in a private SharedPreferences file and picks the typed editor or
 * getter from the runtime class of the value in put and of defaultValue in get. Any other type,
 * Double included, is stored through toString(), so it must be read back with a String default.
 * Reading a key with a default of a type other than the stored one makes SharedPreferences throw
 * ClassCastException.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，按值的类型（String、Boolean、Integer、Long、Float）存取；
 * 不带文件名的形式使用默认文件 BaseConstantUtil.PRITATIX_PREFERENCE。
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getSp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context, fileName).edit();
        // Checks run Boolean, Integer, Long, Float in turn; e.g. put(ctx, "k", 5L) picks putLong
        // while 5 picks putInt, so the read must pass 5L or 5 to match.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value passes a null string, which SharedPreferences treats as removing the
            // key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static void put(Context context, String key, Object value) {
        put(context, BaseConstantUtil.PRITATIX_PREFERENCE, key, value);
    }

    /**
     * @return 与 defaultValue 同类型的值；没有时为 defaultValue
     */
    public static Object get(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context, fileName);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Every other default, including null and String, falls through to getString; e.g. a
        // default of 1.5 (a Double) returns the stored string or "1.5".
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, BaseConstantUtil.PRITATIX_PREFERENCE, key, defaultValue);
    }

    public static void remove(Context context, String fileName, String key) {
        getSp(context, fileName).edit().remove(key).apply();
    }
}
