/*
 * isEmpty trims only for the blank test but compares "null" exactly, so " null" and "NULL" count
 * as non-empty.
 */
package com.pritatix.sdk.util;

public class StringUtil {

    /**
     * null、空白及文本 "null"（调用方常传 String.valueOf(obj)）都算空。
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty() || "null".equals(value);
    }

    // null 为 ""
    public static String getString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
