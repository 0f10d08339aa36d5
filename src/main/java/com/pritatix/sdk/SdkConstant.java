/*
 * Constants shared by SDK code: G_2 and NEW_MAC_GAMES, an empty game list.
 */
package com.pritatix.sdk;

/**
 * 隐藏字符串：本构建不含密钥。
 */
public class SdkConstant {

    public static final String G_2 = "";

    // 使用新 MAC 获取方式的游戏编码
    public static final String[] NEW_MAC_GAMES = new String[0];
}
