/*
 * Plain holder for a reply with four String fields; only status and message can be set through
 * methods, while type and data are read-only here.
 */
package com.pritatix.sdk.bean;

/**
 * 服务器应答：{status, message, type, data}；message 常为再次解析的 JSON 文本。
 */
public class BaseBean {

    private String status;
    private String message;
    private String type;
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
