/*
 * Wraps one shared Gson instance. A static fromJson parses a JSON object into a Map and hides
 * errors, and instance methods parse into a class or type or serialize. Only the static form
 * checks for blank input and catches exceptions; the instance forms let Gson's exceptions reach
 * the caller.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();

    private final Gson mGson = new Gson();

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @return JSON 对象的 Map；空白或无法解析时为 null
     */
    public static Map<String, Object> fromJson(String json) {
        if (PreCheck.isAnyBlank(json)) {
            return null;
        }
        try {
            // Untyped numbers become Double, so {"n":1} gives n = 1.0, and a JSON array fails and
            // returns null.
            return INSTANCE.mGson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "json parse error: " + e.getMessage());
            return null;
        }
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }

    public <T> T fromJson(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    public String toJson(Object obj) {
        return mGson.toJson(obj);
    }
}
