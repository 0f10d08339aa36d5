/*
 * Formats a date by pattern in the US locale; each call builds its own SimpleDateFormat, so no
 * instance is shared between threads.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getTimeFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
