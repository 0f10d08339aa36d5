/*
 * Declares the operations a lite SDK implementation offers its caller: initialization with an
 * Activity, login and logout, account pages, channel bind checks, activity-result forwarding,
 * order status queries and access to a Handler. Results that arrive later are delivered through
 * Callable arguments.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;

import java.util.Map;

public interface IPritatixLite {

    void pritatixLogin();

    /**
     * CallBackService is the object that receives register, login, pay and logout results;
     * PritatixCommon in this package implements it.
     */
    void init(Activity context, IPritaTixCallback callback, CallBackService callBackService);

    void setChannelMap(Map<String, ChannelSdkBase> channelBean);

    void setConnectCallback(Callable<Integer> callable);

    void openSdkActivity(String packageName);

    /**
     * 登录
     */
    void login();

    void fastLogin();

    UserBean getLoginUser();


    /**
     * 登出
     */
    void logout();

    /**
     * 绑定页面
     */
    void showBindAccountPage();
    /**
     * 切换页面
     */
    void showSwitchAccountPage();

    /**
     * 是否登录
     */
    boolean isUserLogin();

    /**
     * 账号中心
     */
    void accountCenter();


    /**
     * 检查渠道账号绑定状态
     *
     * @param loginUser
     */
    void checkChannelBindStatus(UserBean loginUser);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 获取定单状态
     * @param out_trade_no 订单
     * @param callable 回调通知
     */
    void getPayOrderStatus(String out_trade_no, Callable<String> callable);

    Handler getHandler();

}
