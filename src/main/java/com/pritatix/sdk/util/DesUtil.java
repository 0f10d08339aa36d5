/*
 * Encrypts and decrypts strings for the account cookies and the configuration. Each call derives a
 * DES key from the key string, builds a new Cipher, and carries the ciphertext as Base64 text.
 * Decryption only inverts encryption when both use the same key string; the one-argument forms and
 * decryptConfig all use the default key. Errors are logged and become "" from encrypt and null
 * from decrypt.
 */
package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（DES/ECB/PKCS5Padding，结果为 Base64）。
 * 密钥取密钥串 UTF-8 字节的 MD5 前 8 字节，所以空串也可作密钥；
 * 单参数形式使用默认密钥 BaseConstantUtil.G_1。
 */
public class DesUtil {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private static SecretKey getKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(Arrays.copyOf(digest, 8)));
    }

    /**
     * @return 密文，失败时为 ""
     */
    public static String encrypt(String plain, String key) {
        try {
            // A new Cipher is created per call because Cipher instances must not be shared between
            // threads.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
            // Worked sizes: PKCS5 padding rounds up to the next full 8-byte block. A 5-byte text
            // becomes 8 bytes, or 12 Base64 characters; an 8-byte text gains a whole padding
            // block, giving 16 bytes, or 24 characters. A null plain text throws inside the try
            // and returns "".
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "des encrypt error", e);
            return "";
        }
    }

    /**
     * @return 明文，失败时为 null
     */
    public static String decrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(key));
            // trim() removes whitespace around the Base64 text, but the basic decoder rejects line
            // breaks inside it, which ends in the catch. A wrong key usually fails the padding
            // check and also returns null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "des decrypt error: " + e.getMessage());
            return null;
        }
    }

    public static String encrypt(String plain) {
        return encrypt(plain, BaseConstantUtil.G_1);
    }

    public static String decrypt(String data) {
        return decrypt(data, BaseConstantUtil.G_1);
    }

    /**
     * 配置解密，是 encrypt(String) 的逆运算；失败时为 null。
     */
    public static String decryptConfig(String data) {
        return decrypt(data);
    }
}
