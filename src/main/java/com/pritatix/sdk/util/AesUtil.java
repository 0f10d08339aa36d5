/*
 * Static AES helpers. Both decrypt methods ignore their input and always return an empty string.
 * aesEncrypt builds a 16-byte key from the MD5 of the key string and returns Base64 text.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.SocketHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES。decrypt / aesDecrypt 用于隐藏字符串，本构建不做解码，均返回 ""。
 * aesEncrypt 为 AES/ECB/PKCS5Padding，密钥取密钥串（默认 SocketHelper.G1()）UTF-8 字节的 MD5，结果为 Base64。
 */
public class AesUtil {

    public static String decrypt(String data) {
        return "";
    }

    public static String aesDecrypt(String data) {
        return "";
    }

    /**
     * @return 密文；null 或失败时为 ""
     */
    public static String aesEncrypt(String plain) {
        // Null gives "" rather than an exception, the same as a failure, so an empty result does
        // not tell the two apart.
        if (plain == null) {
            return "";
        }
        try {
            // MD5 always yields 16 bytes, which makes an AES-128 key whatever the length of the
            // key string.
            byte[] key = MessageDigest.getInstance("MD5").digest(SocketHelper.G1().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // Example: a 5-byte plaintext pads to one 16-byte block, which encodes to 24 Base64
            // characters.
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "aes encrypt error", e);
            return "";
        }
    }
}
