/*
 * Because parts are joined with no separator, ("ab", "c") and ("a", "bc") give the same sign.
 */
package com.pritatix.sdk.util;

public class SignUtil {

    /**
     * 各部分按顺序直接连接后取 MD5。
     */
    public static String genSign(String... parts) {
        StringBuilder source = new StringBuilder();
        for (String part : parts) {
            source.append(part);
        }
        return MD5Util.getMD5(source.toString());
    }
}
