/*
 * An enum that pairs each real-name guide mode with the string used for it in server fields;
 * getType() returns that string so it can be compared with the field.
 */
package com.pritatix.sdk.constant;

/**
 * 实名引导类型，值与服务器返回的 guideRealName / guideChannelAuth 字段一致：
 * "0" 不执行，"1" 引导（可取消）。
 */
public enum GuideType {
    NON_EXECUTE("0"),
    GUIDE("1");

    private final String type;

    GuideType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
