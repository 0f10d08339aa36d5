/*
 * PlugManager calls this listener with the same data string on every login and logout.
 */
package com.pritatix.sdk.callback;

/**
 * 插件的登录/登出监听。
 */
public interface IOnLoginListener {

    void onLogin(String loginResult);

    void onLogout(String logoutResult);
}
