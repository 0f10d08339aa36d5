/*
 * Reads, writes and removes single string entries in a named private SharedPreferences file;
 * writes use apply(), so they return before reaching disk, though later reads in the same process
 * already see the new value.
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 字符串型 SharedPreferences 读写。
 */
public class PreferencesUtil {

    public static void savePreferences(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // 没有时为 ""
    public static String getPreferences(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void deletePreferences(Context context, String fileName, String key) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
