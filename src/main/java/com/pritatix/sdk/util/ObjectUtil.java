/*
 * Turns objects into JSON with a new Gson per call, or into a URL form string built from an
 * object's fields or from a string map. Both form builders skip null values and share append,
 * which puts '&' between pairs and URL-encodes only the value.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Map;

public class ObjectUtil {

    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }

    public static String getObjectToJsonString(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * 对象中非 null 字段的表单 "k=v&k2=v2"（字段名为键，值经 URL 编码）。
     */
    public static String obj2HttpParams(Object obj) {
        StringBuilder params = new StringBuilder();
        // getDeclaredFields covers only the object's own class, so inherited fields are not sent.
        // Reflection does not promise source order, so pair order can differ from the declaration
        // order.
        for (Field field : obj.getClass().getDeclaredFields()) {
            // Static fields are skipped so that constants never become parameters.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // setAccessible lets private fields be read. A field that cannot be read is logged
                // and skipped while the rest are still added.
                field.setAccessible(true);
                Object value = field.get(obj);
                if (value != null) {
                    append(params, field.getName(), String.valueOf(value));
                }
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "obj2HttpParams: " + e.getMessage());
            }
        }
        return params.toString();
    }

    public static String map2HttpParams(Map<String, String> map) {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                append(params, entry.getKey(), entry.getValue());
            }
        }
        return params.toString();
    }

    private static void append(StringBuilder params, String key, String value) {
        if (params.length() > 0) {
            params.append('&');
        }
        try {
            // Example: key "name" with value "a b" appends "name=a+b".
            params.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (Exception e) {
            params.append(key).append('=').append(value);
        }
    }
}
