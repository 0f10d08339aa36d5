/*
 * Normalises request data into a Map of field names to values through one shared instance. A JSON
 * string is parsed and flattened into a new HashMap of strings. A Map is returned as is. Null,
 * other types and unparsable JSON all give null.
 */
package com.pritatix.sdk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * map集合处理工具类
 * */
public class MapUtil {

    /**
     * 获取 单例对象
     *
     * @return 返回获取 单例对象
     */
    public static MapUtil getInstance() {
        // The holder class is loaded on the first call, so the instance is created lazily once,
        // with class-initialisation ordering.
        return MapUtilHolder.INSTANCE;
    }

    /**
     * 私有 构造函数
     */
    private MapUtil() {

    }

    /**
     * 从data中过滤出 字段集合
     */
    public Map<String, Object> getMapParams(Object data) {
        try {
            Map<String, Object> params;
            if (data == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            } else if (data instanceof String) {
                //如果是字符串格式需要 先转成 存有字段集合 的map对象
                JSONObject jsonObject = new JSONObject((String) data);
                params = jsonToHashMap(jsonObject);
            } else if (data instanceof Map) {
                //如果是直接就map对象 就不需要转换了
                params = (Map<String, Object>) data;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * json 数据对象 转 map
     *
     * @param json json数据对象
     * @return map
     * @throws Exception
     */
    private Map<String, Object> jsonToHashMap(JSONObject json) throws Exception {
        Map<String, Object> hashMap = new HashMap<>();
        try {
            // 获取json所有key
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                // optString turns every value into text, so {"a":1,"b":{"c":true}} maps a to "1"
                // and b to the nested object's JSON text.
                String value = json.optString(key);
                hashMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * 静态内部类 单例模式 实现 单例对象
     */
    private static class MapUtilHolder {
        private static final MapUtil INSTANCE = new MapUtil();
    }

}
