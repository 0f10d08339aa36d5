/*
 * Read-only reply holder; status is an int, so a bean whose status was never set reads as 0.
 */
package com.pritatix.sdk.bean;

/**
 * 服务器应答：{status(数字，0 为成功), message}。
 */
public class BaseIntBean {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
