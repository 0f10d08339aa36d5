/*
 * Stateless checks on input strings: blank tests over varargs, one of which also counts the text
 * "null" as blank, plus whole-string digit and phone-pattern matches; null input never throws.
 */
package com.pritatix.sdk.util;

import java.util.regex.Pattern;

/**
 * 参数检查。
 */
public class PreCheck {

    private static final Pattern NUM = Pattern.compile("[0-9]+");

    private static final Pattern PHONE_NUM = Pattern.compile("1[3-9][0-9]{9}");

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isAnyBlank(String... values) {
        // A null array counts as blank, but a call with no arguments passes an empty array and
        // returns false.
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (isBlank(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同 isAnyBlank，另把文本 "null"（String.valueOf(null) 的结果）视为空。
     */
    public static boolean isAnyBlankOrNull(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            // isBlank runs first, so value.trim() never sees null; trimming and ignoring case make
            // " NULL " count too.
            if (isBlank(value) || "null".equalsIgnoreCase(value.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoneBlank(String... values) {
        return !isAnyBlank(values);
    }

    public static boolean isNum(String value) {
        // matches() needs the whole string to fit, so "" and "12a" both fail.
        return value != null && NUM.matcher(value).matches();
    }

    public static boolean isPhoneNum(String value) {
        return value != null && PHONE_NUM.matcher(value).matches();
    }
}
