/*
 * Contract for handing one event's result string, together with the game's IPritaTixCallback, to
 * the code that routes it; there is one method per event: register, login, pay, logout, quit and
 * cancel.
 */
package com.pritatix.sdk.callback;

/**
 * SDK 内部的结果分发（注册、登录、支付、登出、退出、取消）。
 */
public interface CallBackService {

    void registerCallBack(String result, IPritaTixCallback resultListener);

    void loginCallBack(String result, IPritaTixCallback resultListener);

    void payCallBack(String result, IPritaTixCallback resultListener);

    void logoutCallBack(String result, IPritaTixCallback resultListener);

    void quitCallBack(String result, IPritaTixCallback resultListener);

    void cancelCallBack(String result, IPritaTixCallback resultListener);
}
