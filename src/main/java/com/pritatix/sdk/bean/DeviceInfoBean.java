/*
 * Mutable holder for device identifiers and details, with one String field and a getter and setter
 * for each. Nothing is computed here, and every field stays null until its setter is called.
 */
package com.pritatix.sdk.bean;

/**
 * 设备信息（getDeviceInfo 的来源）。
 */
public class DeviceInfoBean {

    /**
     * Every field is a String, including number-like ones such as osVer, so values are kept
     * exactly as given.
     */
    private String imei;
    private String mac;
    private String serialno;
    private String androidId;
    private String oaid;
    private String osVer;
    private String terminInfo;
    private String ip;
    /**
     * A String rather than a boolean; its accessors keep the underscore, getIs_xposed and
     * setIs_xposed.
     */
    private String is_xposed;
    private String appsFlyerId;
    /**
     * Setters overwrite without checks; null and empty strings are stored as given.
     */
    private String gaid;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getTerminInfo() {
        return terminInfo;
    }

    public void setTerminInfo(String terminInfo) {
        this.terminInfo = terminInfo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIs_xposed() {
        return is_xposed;
    }

    public void setIs_xposed(String is_xposed) {
        this.is_xposed = is_xposed;
    }

    public String getAppsFlyerId() {
        return appsFlyerId;
    }

    public void setAppsFlyerId(String appsFlyerId) {
        this.appsFlyerId = appsFlyerId;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }
}
