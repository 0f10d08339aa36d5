/*
 * Builds encrypted key and cookie strings by joining the parts and handing them, with the caller's
 * key, to DesUtil.encrypt. An encryption failure therefore gives an empty string, not an
 * exception.
 */
package com.pritatix.sdk.util;

/**
 * 账号接口的 key / cookie：各部分以 "|" 连接后用 DesUtil.encrypt(明文, key) 加密，
 * 服务器用 DesUtil.decrypt(密文, key) 还原。
 */
public class CookieUtil {

    public static String encryptMsg(String msg, String key) {
        return DesUtil.encrypt(msg, key);
    }

    /**
     * Single-part form: the sid is encrypted as it is, with no separator added.
     */
    public static String encryptMobileCookie(String sid, String key) {
        return encryptMsg(sid, key);
    }

    public static String encryptMobileCookie(String username, String cid, String key) {
        // Example: username "a" and cid "7" encrypt the text "a|7".
        return encryptMsg(username + "|" + cid, key);
    }

    // 本地登录校验串，相同输入得到相同结果
    public static String encryptLoginCookie(String username, String sid, String key) {
        return encryptMsg(username + "|" + sid, key);
    }
}
