/*
 * Pair of language code and display name, set once in the constructor and with no getters.
 */
package com.pritatix.sdk.bean;

/**
 * 可选语言：type 为语言编码，name 为显示名。
 */
public class LanguageTypeBean {

    private String type;
    private String name;

    public LanguageTypeBean(String type, String name) {
        this.type = type;
        this.name = name;
    }
}
