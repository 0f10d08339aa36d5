/*
 * Mutable account record that leaves in two shapes: toString gives the form body through
 * ObjectUtil.obj2HttpParams, and objToStr gives JSON through Gson. Most fields have a getter and a
 * setter, but media, os, phoneModel, lang, adult, roleId, roleName, zoneId, zoneName and notifyUrl
 * have setters only, so their values are seen only in those two outputs. Nothing here validates or
 * derives values, except that channelType reads as 0 when unset.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;
import com.pritatix.sdk.util.ObjectUtil;

/**
 * 账号信息。字段名即 JSON 键；toString() 是账号接口的表单请求体。
 */
public class UserBean {

    private String username;
    private String userpwd;
    private String game;
    private String channelNo;
    private String media;
    private String serial;
    private String os;
    private String imei;
    private String phoneModel;
    private String key;
    private String cookie;
    private String url;
    private String area;
    private String lang;
    private String sid;
    private String userId;
    private String token;
    private String timestamp;
    private String status;
    private String message;
    private String bind;
    private String isFast;
    private String cid;
    /**
     * Boxed so that an unset channel type stays null; getChannelType turns null into 0, while
     * objToStr leaves the key out until a value is set.
     */
    private Integer channelType;
    private String nickName;
    private String thirdImageUrl;
    private String cmtBirth;
    /**
     * Dates such as warnEndDate and privacyEndDate are plain strings, so no parsing or comparison
     * happens in this class.
     */
    private String warnEndDate;
    private String privacyEndDate;
    private String checkStr;
    private String showProtocol;
    private String adult;
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    private String notifyUrl;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    /**
     * Stores its argument unchanged; nothing in this class transforms the password.
     */
    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    /**
     * Write-only, like the other setters without getters: the value is read only through toString
     * or objToStr.
     */
    public void setMedia(String media) {
        this.media = media;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getIsFast() {
        return isFast;
    }

    /**
     * isFast is a String flag like the others, and its content is not checked here.
     */
    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getChannelType() {
        // Unboxes with a default: a never-set channelType reads as 0, so callers can't tell unset
        // from an explicit 0.
        return channelType == null ? 0 : channelType;
    }

    public void setChannelType(int channelType) {
        // The int is boxed on store; once set, the field can't go back to null through this class.
        this.channelType = channelType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getThirdImageUrl() {
        return thirdImageUrl;
    }

    public void setThirdImageUrl(String thirdImageUrl) {
        this.thirdImageUrl = thirdImageUrl;
    }

    public String getCmtBirth() {
        return cmtBirth;
    }

    public void setCmtBirth(String cmtBirth) {
        this.cmtBirth = cmtBirth;
    }

    public String getWarnEndDate() {
        return warnEndDate;
    }

    public void setWarnEndDate(String warnEndDate) {
        this.warnEndDate = warnEndDate;
    }

    public String getPrivacyEndDate() {
        return privacyEndDate;
    }

    public void setPrivacyEndDate(String privacyEndDate) {
        this.privacyEndDate = privacyEndDate;
    }

    public String getCheckStr() {
        return checkStr;
    }

    public void setCheckStr(String checkStr) {
        this.checkStr = checkStr;
    }

    public String getShowProtocol() {
        return showProtocol;
    }

    public void setShowProtocol(String showProtocol) {
        this.showProtocol = showProtocol;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    // 保存账号时使用的密码（加密后的 userpwd）
    public String getPwd() {
        // Same value as getUserpwd; there is no separate field, so setUserpwd changes both.
        return userpwd;
    }

    /**
     * 已设置字段的表单 "k=v&k2=v2"，值经 URL 编码。
     */
    @Override
    public String toString() {
        // Any implicit string conversion, such as concatenation or String.valueOf, produces this
        // form body rather than the default Object text.
        return ObjectUtil.obj2HttpParams(this);
    }

    public String objToStr() {
        // Builds a new Gson on each call; with its defaults null fields are omitted, so a bean
        // with only username "a" and channelType 2 set gives {"username":"a","channelType":2}.
        return new Gson().toJson(this);
    }
}
