/*
 * A game-side listener that receives a JSON text result for login, pay, logout and quit.
 */
package com.pritatix.sdk.callback;

/**
 * 游戏的结果监听：每个结果是一段 JSON 文本。
 */
public interface IPritaTixCallback {

    void loginCallBack(String result);

    void payCallBack(String result);

    void loginOutCallBack(String result);

    void quitCallBack(String result);
}
