/*
 * Holds the log tag that the utilities here pass to BaseUtil's logging calls.
 */
package com.pritatix.sdk.util;

public class ConstantUtil {

    // 日志标签
    public static final String TAG = "PritatixSdk";
}
