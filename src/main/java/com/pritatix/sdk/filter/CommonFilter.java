/*
 * An eager singleton; loginCallBackFilter returns its argument untouched, null included, so
 * callers get back exactly what they passed in.
 */
package com.pritatix.sdk.filter;

/**
 * 登录结果在交给游戏之前经过的过滤器；当前原样传递。
 */
public class CommonFilter {

    private static final CommonFilter INSTANCE = new CommonFilter();

    private CommonFilter() {
    }

    public static CommonFilter getInstanse() {
        return INSTANCE;
    }

    public String loginCallBackFilter(String loginJson) {
        return loginJson;
    }
}
