/*
 * G1, G4 and C each always return an empty string; C ignores its argument.
 */
package com.pritatix.sdk;

/**
 * 隐藏字符串：本构建不含密钥，也不做解码，均返回 ""。
 */
public class SocketHelper {

    public static String G1() {
        return "";
    }

    public static String G4() {
        return "";
    }

    public static String C(String data) {
        return "";
    }
}
