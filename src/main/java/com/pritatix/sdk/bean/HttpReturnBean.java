/*
 * Read-only holder for an account reply and for the account data parsed from its message. Every
 * field is a String with only a getter, so instances are filled from outside these methods.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.ResUtil;

/**
 * 账号接口应答，以及 message 中的账号数据。
 */
public class HttpReturnBean {

    /**
     * status is a String here, unlike the int status of BaseIntBean.
     */
    private String status;
    private String message;
    private String type;
    private String username;
    private String sid;
    private String bind;
    private String cookie;
    private String userpwd;
    private String token;
    private String timestamp;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getSid() {
        return sid;
    }

    public String getBind() {
        return bind;
    }

    public String getCookie() {
        return cookie;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public String getToken() {
        return token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    // 状态码对应的本地化提示，无则为 ""
    public static String getReturnMessage(String status) {
        // Delegates straight to ResUtil and touches no instance field, so it can be called without
        // a parsed reply.
        return ResUtil.getLocalErrorcodeString(status);
    }

}
