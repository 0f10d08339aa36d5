/*
 * Mutable holder for a login result sent back to the game and turned into JSON by objToStr. Most
 * fields have a getter and a setter, while memo, statusCode, adult, auth and age are write-only
 * here and leave only through the JSON.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 返回给游戏的登录结果，字段名即 JSON 键。
 */
public class LoginBackBean {

    private String userId;
    private String channelNo;
    private String game;
    private String userName;
    /**
     * status and statusCode are separate keys; setting one does not touch the other.
     */
    private String status;
    private String memo;
    private String statusCode;
    private String bind;
    private String token;
    private String timestamp;
    private String thirdImageUrl;
    /**
     * The only field with a default: a result whose guest flag was never set still reports "0"
     * instead of dropping the key.
     */
    private String isGuest = "0";
    private String adult;
    private String auth;
    private String age;
    private String type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getThirdImageUrl() {
        return thirdImageUrl;
    }

    public void setThirdImageUrl(String thirdImageUrl) {
        this.thirdImageUrl = thirdImageUrl;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String objToStr() {
        // A new Gson is built on each call; with its defaults null fields are left out, so only
        // fields that were set, plus isGuest, appear. A bean with only userId "42" set gives
        // {"userId":"42","isGuest":"0"}.
        return new Gson().toJson(this);
    }
}
