/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 upper-case hex characters; getMd5 is the same
 * call under a second name. Null input and any digest error give null.
 */
package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要，结果为大写十六进制。配置 token 按原样比较（服务器用同一方法生成）；
 * 需要小写签名的调用方自行 toLowerCase()。
 */
public class MD5Util {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String getMD5(String source) {
        if (source == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // High nibble first, so byte 0x3A becomes "3A". & 0xf clears the sign bits that >>
                // copies into negative bytes: 0xF0 >> 4 is -1, which masks to 15, giving "F".
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "md5 error", e);
            return null;
        }
    }

    public static String getMd5(String source) {
        return getMD5(source);
    }
}
