/*
 * Read-only pair of a permission's name and its description, with getters only and no setters or
 * constructor.
 */
package com.pritatix.sdk.bean;

/**
 * assets/permissions.json 中一个权限的说明：name 名称，desc 用途。
 */
public class PrivacyPermissionBean {

    private String name;
    private String desc;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
