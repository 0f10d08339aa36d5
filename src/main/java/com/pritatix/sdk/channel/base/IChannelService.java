package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * LT sdk的具体服务方法
 */

public interface IChannelService  {

    //******************************************** lt基本公共操作 begin ********************************************//

    /**
     * 初始化
     * @param activity
     * @param _iLTCallback
     * @param callable
     */
    void initSDK(Activity activity, IPritaTixCallback _iLTCallback, Callable<Boolean> callable);


    /**
     * Deprecated, but still part of the contract, so every implementation must still provide it.
     */
    @Deprecated
    void fastRegister(IPritaTixCallback _iLTCallback);

    @Deprecated
    void register(IPritaTixCallback _iLTCallback);

    void activate(IPritaTixCallback _iLTCallback);

    void upgradePhone(IPritaTixCallback _iLTCallback);

    @Deprecated
    void findPwd(IPritaTixCallback _iLTCallback);

    @Deprecated
    void modifyPwd(IPritaTixCallback _iLTCallback);

    @Deprecated
    void security(IPritaTixCallback _iLTCallback);

    void bindAccount(IPritaTixCallback _iLTCallback);

    void unbindAccount(IPritaTixCallback _iLTCallback);

    void bindPhone(IPritaTixCallback _iLTCallback);

    void protocol(IPritaTixCallback _iLTCallback);

    void wxLogin(IPritaTixCallback iPritaTixCallback);

    /**
     * 雷霆登录
     * @param _iLTCallback
     */
    void pritatixLogin(IPritaTixCallback _iLTCallback);
    /**
     * qq登录
     * @param _iLTCallback
     */
    void qqLogin(IPritaTixCallback _iLTCallback);

    /**
     * 登录
     * @param _iLTCallback
     */
    void login(IPritaTixCallback _iLTCallback);

    /**
     * 账号中心
     * @param _iLTCallback
     */
    void accountCenter(IPritaTixCallback _iLTCallback);

    /**
     * 角色等级上报
     * @param _iLTCallback
     */
    void levelUpReport(String data, IPritaTixCallback _iLTCallback);

    /**
     * 角色创建上报
     * @param _iLTCallback
     */
    void createRoleReport(String data, IPritaTixCallback _iLTCallback);

    /**
     * 渠道特有事件上报
     */
    void eventReport(String plugName,String eventName,String eventValue);


    /**
     * Overload of the three-argument eventReport that also takes a Callable for the outcome. Calls
     * with a null fourth argument still resolve here, because the arity differs.
     */
    void eventReport(String plugName,String eventName,String eventValue,Callable<Object> callable);

    /**
     * 登出
     * @param _iLTCallback
     */
    boolean logout(IPritaTixCallback _iLTCallback);

    /**
     * 支付
     */
    void pay (final String params, final IPritaTixCallback _iLTCallback);

    //退出游戏
    boolean quit(IPritaTixCallback _iLTCallback);

    /**
     * This is separate from the lifecycle onDestroy below, and implementations must define both.
     */
    void destroy();

    void onStart();

    void onResume();

    /**
     * Pause
     */
    void onPause();

    /**
     * stop
     */
    void onStop();
    /**
     * destroy
     */
    void onDestroy();

    /**
     * Same signature as Activity.onNewIntent, so the host activity can forward the call unchanged.
     */
    void onNewIntent(Intent intent);

    void onRestart();

    /**
     * ActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Same parameters as Activity.onRequestPermissionsResult. grantResults lines up index by index
     * with permissions.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    boolean isInit();


    // 启动入口
    @Deprecated
    void start(String plugName, Callable<Object> callable);

    /**
     * Deprecated start variant with extra last. A call like start(plugName, null, null) is
     * ambiguous between this and the next overload at compile time, so cast one argument to pick
     * one.
     */
    @Deprecated
    void start(String plugName, Callable callable, String extra);

    /**
     * Preferred start overload: extra comes before the callback, the reverse of the deprecated one
     * above.
     */
    void start(String plugName, String extra, Callable callable);

    /**
     * The result arrives through the Integer-typed Callable rather than a return value. disconnect
     * follows the same pattern.
     */
    void connect(String channel, Callable<Integer> callable);

    void disconnect(String channel, Callable<Integer> callable);

    /**
     * 帮助界面
     *
     * @param type 帮助类型
     * @param subType 子类型
     */
    void helper(String type, String subType, String extra, IPritaTixCallback _iLTCallback);
    /**
     * 未登录时的帮助
     * @param _iLTCallback
     */
    @Deprecated
    void helperUnLogin(IPritaTixCallback _iLTCallback);

    /**
     * 网页
     */
    void showWebView(String url);


    /**
     * 网络请求
     */
    void request(String type, String reqJson, Callable<String> callable);

    /****************************************** begin 排行榜与成就 *********************************************** */

    /**
     * 提交分数到排行榜
     */
    void submitScore(String plugName, String leaderboardId, long score);

    /**
     * 弹出显示排行榜
     */
    void showLeaderboards(String plugName);

    /**
     * 解锁一个成就
     */
    void unlockAchievement (String plugName, String achievementId, int steps);

    /**
     * 弹出显示成就信息
     */
    void showAchievements(String plugName);

    /****************************************** end 排行榜与成就 ********************************************** */

    /**
     * 获取属性值
     * @param key
     * @return
     */
    String getPropertiesValue(String key);

    /**
     * Matches Activity.onConfigurationChanged, so the host activity can pass newConfig straight
     * through.
     */
    void onConfigurationChanged(Configuration newConfig);

    // 云登录
    void cloudLogin(String params);

    /**
     * 登录通知
     * @param params
     */
    void loginNotify(String params);

    /**
     * 登录上报
     * @param params { "userId" : "default", "sessionId" : "default" }
     */
    void loginReport(String params, IPritaTixCallback _iLTCallback);


    /**
     * 通知， sdk关闭操作
     * @param params
     */
    void close(String params);

    void showSwitchAccountPage();

    void switchAccount(IPritaTixCallback _iLTCallback);

    /**
     * Overload of switchAccount that takes a params string. Both overloads must be implemented.
     */
    void switchAccount(String params, IPritaTixCallback _iLTCallback);

    void showBindAccountPage();

    /**
     * 实名认证
     */
    void realNameAuth(Callable iLTCallback);

    /**
     * 展示帮助页面
     */
    void showHelpPage();

    /*********************** 商城 ********************** */
    void rechargeList(IPritaTixCallback _iLTCallback);

    void spendingList(IPritaTixCallback _iLTCallback);



    /**************************************** 相关信息获取 *****************************************/

    String getCurrentLanguage();

    String getSystemLanguage();

    String getDeviceInfo();

    /**
     * Keyed variant of getDeviceInfo(). The no-argument form stays a separate method.
     */
    String getDeviceInfo(String key);
    /*******************************************************************************/

    void dispatchTouchEvent(MotionEvent event);


    /**************************************** 分享 *****************************************/
    /**
     * 分享
     * @param platformCode 平台编码
     * @param shareParams 分享参数
     */
    void share(String platformCode, String shareParams, Callable<String> callable);
    /**
     * 邀请
     * @param platformCode 平台编码
     * @param shareParams 邀请参数
     */
    void invite(String platformCode, String shareParams, Callable<String> callable);
    /**
     * 获取渠道扩展数据
     * @param channel
     * @param params
     * @param callable
     */
    void getChannelExtInfo(String channel, String params, Callable<String> callable);

    /**
     * 切换语种
     * @param language
     * @param callable
     */
    void switchLanguage(String language, Callable<String> callable);

    /**
     * 获取语种列表
     * @param callable
     */
    void getLanguageTypes(Callable<String> callable);

    /**
     * 获取查询订单的状态
     * @param orderId
     * @param callable
     */
    void getPayOrderStatus(String orderId, Callable<String> callable);
}
