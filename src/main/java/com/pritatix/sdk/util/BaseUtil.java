/*
 * Static helpers shared by the SDK: logging through android.util.Log at debug and error level, and
 * checks of a channel number against two fixed channel lists. The methods keep no state of their
 * own.
 */
package com.pritatix.sdk.util;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class BaseUtil {

    // 官方渠道号
    private static final List<String> OFFICIAL_CHANNELS = Arrays.asList("110001");

    // 使用平台（Google/Facebook）登录的渠道号
    private static final List<String> GP_LOGIN_CHANNELS = Arrays.asList("310001", "310006", "310012");

    public static void logDebugMsg(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so a missing message still logs.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebugMsg(String tag, String msg, Throwable e) {
        Log.d(tag, String.valueOf(msg), e);
    }

    public static void logErrorMsg(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logErrorMsg(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /**
     * A null or unlisted channel number gives false, because neither list holds null.
     */
    public static boolean isOfficial(String channelNo) {
        return OFFICIAL_CHANNELS.contains(channelNo);
    }

    public static boolean userGpLogin(String channelNo) {
        return GP_LOGIN_CHANNELS.contains(channelNo);
    }
}
