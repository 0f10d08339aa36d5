/*
 * Keeps one process-wide key/value table filled from bundled asset property files and read through
 * static getters, plus helpers that load and save separate property files on disk. The first call
 * to either defaultProperties overload creates the singleton and fills the shared table; later
 * calls of either overload return that instance without loading anything.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties工具类
 *
 */
public class PropertiesUtil {
    /**
     * Shared by every instance and by the static getters, so the static getters see whatever the
     * first constructor call created and loaded.
     */
    private static Properties properties;
    private static PropertiesUtil _instance;

    public static String CHANNEL_PAY_PROXY = "payProxy";
    public static String CHANNEL_TYPE = "channelType";
    public static String GAME = "game";

    public static String SEA_CHANNEL_TAG = "seaChannelTag";

    public static String LOADING = "loading";
    public static String NOLOGIN = "nologin"; // 未登录
    public static String HAD_LOGINED = "logined"; // 已登录

    public static String GAME_NAME = "gameName"; // 接入游戏名称
    public static String SDK_VERSION_CODE = "versionCode"; // 外服sdk版本号
    public static String SDK_VERSION_NAME = "sdkVersionName"; // 外服sdk版本号
    public static String SYSTEM_ERROR = "systemError";
    public static String LOG_SWITCH = "pritatixLog"; // 是否显示log

    private static String PROPERTY_NAME = "pritatix.properties";
    private static String PROPERTY_SDKCONFIG = "sdkConfig.properties";
    private static String PROPERTY_VERSION = "version.properties";

    public PropertiesUtil() {
        if (properties == null) {
            properties = new Properties();
        }
    }

    /**
     * Later files overwrite duplicate keys from earlier ones. _instance is set before loading, so
     * a missing file prints its exception, skips the files after it, and is never retried.
     */
    public static synchronized PropertiesUtil defaultProperties(Context context) {

        try {
            if (_instance == null) {
                _instance = new PropertiesUtil();
                try (InputStream in = context.getAssets().open(PROPERTY_NAME)) {
                    properties.load(in);
                }
                try (InputStream in = context.getAssets().open(PROPERTY_SDKCONFIG)) {
                    properties.load(in);
                }
                try (InputStream in = context.getAssets().open(PROPERTY_VERSION)) {
                    properties.load(in);
                }
                properties.isEmpty();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _instance;
    }

    /**
     * Loads a single asset file, falling back to the default name when propertyName is null or
     * empty; if the other overload ran first, nothing is loaded here.
     */
    public static synchronized PropertiesUtil defaultProperties(Context context, String propertyName) {

        try {
            if (_instance == null) {
                _instance = new PropertiesUtil();
                if (propertyName == null || "".equals(propertyName)) {
                    try (InputStream in = context.getAssets().open(PROPERTY_NAME)) {
                        properties.load(in);
                    }
                } else {
                    try (InputStream in = context.getAssets().open(propertyName)) {
                        properties.load(in);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _instance;
    }

    /**
     * Properties.load reads bytes as ISO-8859-1, so re-encoding that way and decoding as UTF-8
     * restores UTF-8 text, e.g. bytes C3 A9 load as two chars and become é. Missing or empty keys,
     * or an uncreated table, give "".
     */
    public static String getPropertiesValue(String key) {
        String value = "";
        try {
            String v = properties.getProperty(key);
            if (!TextUtils.isEmpty(v)) {
                value = v;
                value = new String(value.getBytes("ISO-8859-1"), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Changes only the shared in-memory table and writes nothing to disk; keys or values that
     * PreCheck.isAnyBlankOrNull rejects are ignored.
     */
    public static void setPropertiesValue(String key, String value) {
        try {
            if (PreCheck.isAnyBlankOrNull(key, value)) {
                return;
            }
            properties.setProperty(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param key         过滤后进行拆分
     * @param regex:拆分正则表达式
     * @return 多个value
     */
    public static String[] getPropertiesValues(String key, String regex) {
        // An empty or missing value gives null, not an empty array; "a, b ,c" with regex "," gives
        // {"a","b","c"}.
        String value = PropertiesUtil.getPropertiesValue(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        String[] values = value.split(regex);
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }

        return values;
    }


    /**
     * @param filePath
     * @param fileName
     * @return 用于获取配置文件config中属性值
     */
    public static Properties loadConfig(String filePath, String fileName) {
        // Independent of the shared table; a missing file returns it empty.
        Properties properties = new Properties();
        try {
            String path = filePath + File.separator + fileName;
            File cfg = new File(path);
            if (!cfg.exists()) {
                return properties;
            }
            try (FileInputStream in = new FileInputStream(cfg)) {
                properties.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return properties;
    }


    /**
     * @param filePath:文件夹路径
     *                用于保存属性值
     * @param fileName:属性文件名称
     */
    public static boolean saveConfig(String filePath, String fileName, Properties propertioes) {
        // mkdir creates only the last directory, so the parent of filePath must exist or false is
        // returned. store replaces the file with these entries after an empty comment line and a
        // timestamp line.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
            File fc = new File(file, fileName);
            if (!fc.exists()) {
                fc.createNewFile();
            }
            try (FileOutputStream s = new FileOutputStream(fc)) {
                propertioes.store(s, "");
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
