/*
 * Bridges Unity script calls to the Pritatix SDK from inside the Unity player activity. onCreate
 * initializes the SDK, and it takes a locale as well when the configured channel type starts with
 * "31". Most public methods called from Unity post their work to the UI thread with runOnUiThread,
 * so the calling thread only queues the SDK call on PritatixSDK.getInstance(). Login, account,
 * payment, report and quit results go to the shared callback field, while methods that take a
 * callback name wrap the SDK result in a Callable that turns it into a string message. Lifecycle,
 * intent, activity-result, configuration and permission events are forwarded to the SDK after the
 * superclass has handled them, and GetProperties and GetDeviceInfo answer directly on the caller's
 * thread.
 */
package com.pritatix.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.LanguageUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

/**
 * Every result goes back to Unity through UnitySendMessage to the GameObject "PritatixSdk". The
 * receiving method is either fixed ("InitCallBack", "AdCallBack") or named by the caller's
 * callback argument.
 */
public class AppActivity extends UnityPlayerActivity {

    /**
     * Set to this in onCreate before either initSDK call, and read only as the first argument of
     * those calls.
     */
    private Activity activity;
    /**
     * One callback instance is shared by init and every login, account, payment, report and quit
     * call. All of their results therefore arrive in the same PritatixCallback rather than in a
     * per-call handler.
     */
    private IPritaTixCallback callback = new PritatixCallback();

    /**
     * The superclass setup runs first, then activity is assigned, because both init branches below
     * pass activity to the SDK.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // 初始化sdk
        if (PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE).startsWith("31")) {
            // Only the branch for channel types starting with "31" reads the device language and
            // passes it to initSDK; the other branch uses the shorter overload.
            String locale = LanguageUtil.getLanguageCode(this);
            PritatixSDK.initSDK(activity, locale, callback, new Callable<Boolean>() {
                @Override
                public void call(Boolean obj) {
                    // The Boolean passed in is not examined, so Unity receives "success" whenever
                    // the SDK invokes this Callable, whatever value it carries.
                    UnityPlayer.UnitySendMessage("PritatixSdk", "InitCallBack", "success");
                }
            });
        } else {
            // Channels whose type does not start with "31" initialize without a locale but report
            // to the same InitCallBack method.
            PritatixSDK.initSDK(activity, callback, new Callable<Boolean>() {
                @Override
                public void call(Boolean obj) {
                    UnityPlayer.UnitySendMessage("PritatixSdk", "InitCallBack", "success");
                }
            });
        }
    }

    /**
     * 云游登陆
     *
     * @param token
     */
    public void CloudLogin(final String token) {
        // cloudLogin gets only the token and no callback argument, so this call itself hands the
        // SDK no handler for its result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().cloudLogin(token);
            }
        });
    }

    /**
     * 弹出登录框
     */
    public void Login() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The login result reaches the shared PritatixCallback, not a handler created for
                // this call.
                PritatixSDK.getInstance().login(callback);
            }
        });
    }

    /**
     * QQ登陆
     */
    public void QQLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // QQ login shares the same callback instance as every other login entry point, so
                // its results arrive alongside theirs.
                PritatixSDK.getInstance().qqLogin(callback);
            }
        });
    }

    /**
     * 微信登录
     */
    public void WxLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().wxLogin(callback);
            }
        });
    }


    /**
     * 支付
     *
     * @param data
     */
    public void Pay(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The data string is passed through unchanged; this class neither parses nor
                // checks it.
                PritatixSDK.getInstance().pay(data, callback);
            }
        });
    }

    /**
     * 账号中心
     */
    public void AccountCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().accountCenter(callback);
            }
        });
    }

    /**
     * 切换账号
     */
    public void SwitchAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switch-account results go to the shared callback, so the receiver has to tell
                // them apart from ordinary login results.
                PritatixSDK.getInstance().switchAccount(callback);
            }
        });
    }

    /**
     * 注销
     */
    public void Logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().logout(callback);
            }
        });
    }

    /**
     * 助手
     *
     * @param roleLevel 角色等级
     * @param roleName  角色名称
     * @param zone      区服
     */
    public void Helper(final String roleLevel, final String roleName, final String zone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three role values arrive as strings from Unity and are forwarded without
                // conversion, so a level such as 10 travels as "10".
                PritatixSDK.getInstance().helper(roleLevel, roleName, zone, callback);
            }
        });
    }

    /**
     * 激活
     */
    public void Activate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().activate(callback);
            }
        });
    }

    /**
     * 显示帮助页面
     */
    public void ShowHelpPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showHelpPage takes no callback, so Unity receives no reply from this method.
                PritatixSDK.getInstance().showHelpPage();
            }
        });
    }

    /**
     * 退出
     */
    public void Quit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().quit(callback);
            }
        });
    }

    /**
     * Runs synchronously on the calling thread and returns the value directly. The four local keys
     * are tested in order, so "osVer" returns Build.VERSION.RELEASE without consulting the SDK.
     * Any other key, null included (since "terminInfo".equals(null) is false), falls through to
     * the SDK lookup.
     */
    public String GetProperties(String key) {
        if ("terminInfo".equals(key)) {
            return Build.MODEL;
        }

        if ("osVer".equals(key)) {
            return Build.VERSION.RELEASE;
        }

        if ("imei".equals(key)) {
            // Device identifiers come from PhoneUtil using this activity as context.
            return PhoneUtil.getImei(this);
        }

        if ("mac".equals(key)) {
            return PhoneUtil.getMac(this);
        }

        // Any key not handled above is resolved by the SDK's own property table.
        return PritatixSDK.getInstance().getPropertiesValue(key);
    }

    /**
     * 等级变化上报
     *
     * @param data
     */
    public void LevelUpReport(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Level, login and create-role reports all pass their data string unchanged and
                // share the single callback instance.
                PritatixSDK.getInstance().levelUpReport(data, callback);
            }
        });
    }

    /**
     * 登入时角色信息上报
     *
     * @param data
     */
    public void LoginReport(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().loginReport(data, callback);
            }
        });
    }

    /**
     * 游戏角色创建时上报
     *
     * @param data
     */
    public void CreateRoleReport(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().createRoleReport(data, callback);
            }
        });
    }

    /**
     * 打点上报
     */
    @Deprecated
    public void EventReport(final String plugName, final String eventKey, final String eventValue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The deprecated overload passes a null Callable, so the SDK gets no result
                // handler and Unity receives nothing back.
                PritatixSDK.getInstance().eventReport(plugName, eventKey, eventValue, null);
            }
        });
    }

    /**
     * 打点上报
     */
    public void EventReport(final String plugName, final String eventKey, final String eventValue, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK result is turned into text with String.valueOf, so a null result arrives
                // in Unity as "null".
                PritatixSDK.getInstance().eventReport(plugName, eventKey, eventValue, new Callable<Object>() {
                    @Override
                    public void call(Object obj) {
                        // An empty or null callback name suppresses only the reply; the event is
                        // still reported.
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(obj));
                        }
                    }
                });
            }
        });
    }

    /**
     * 广告插件，显示广告
     *
     * @param plugName 插件名称
     * @param param    插件参数
     */
    @Deprecated
    public void ShowAd(final String plugName, final String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // start receives the Callable before param. This deprecated form always replies to
                // the fixed AdCallBack method rather than a caller-chosen one.
                PritatixSDK.getInstance().start(plugName, new Callable<Object>() {
                    @Override
                    public void call(Object obj) {
                        UnityPlayer.UnitySendMessage("PritatixSdk", "AdCallBack", String.valueOf(obj));
                    }
                }, param);
            }
        });
    }

    /**
     * 广告插件，显示广告
     *
     * @param plugName 插件名称
     * @param param    插件参数
     */
    public void ShowAd(final String plugName, final String param, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same plugin call as the deprecated ShowAd, but the reply goes to the
                // caller-named method and is skipped when that name is empty.
                PritatixSDK.getInstance().start(plugName, new Callable<Object>() {
                    @Override
                    public void call(Object obj) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(obj));
                        }
                    }
                }, param);
            }
        });
    }

    /**
     * 显示网页
     *
     * @param param
     */
    public void ShowWebView(final String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The web view call takes no callback, so nothing is reported back to Unity.
                PritatixSDK.getInstance().showWebView(param);
            }
        });
    }

    /**
     * Each lifecycle override below calls its superclass first and then the matching SDK method
     * with the same arguments.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PritatixSDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PritatixSDK.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PritatixSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        // The SDK's onDestroy is called after the Unity player's own teardown has run.
        super.onDestroy();
        PritatixSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    /**
     * The request and result codes and the Intent are forwarded unchanged, so the SDK can handle
     * results of activities it started itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PritatixSDK.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PritatixSDK.getInstance().onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Permission results go to the superclass first, then the SDK receives the same arrays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 分享
     * @param manner 通道名称
     * @param params 分享所需参数
     * @param callback 回调函数
     */
    public void Share(final String manner, final String params, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK's String response is sent as it is, with no conversion, unlike the
                // Integer replies of Connect and Disconnect.
                PritatixSDK.getInstance().share(manner, params, new Callable<String>() {
                    @Override
                    public void call(String response) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * 调用邀请
     * @param manner 通道名称
     * @param params 邀请所需参数
     * @param callback 回调函数
     */
    public void Invite(final String manner, final String params, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Invite mirrors Share: same argument order, and the raw string is sent back only
                // when a callback name is given.
                PritatixSDK.getInstance().invite(manner, params, new Callable<String>() {
                    @Override
                    public void call(String response) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * 调用连接
     * @param channelName 通道名称
     * @param callback 回调函数
     */
    public void Connect(final String channelName, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Integer result is converted with String.valueOf, so 0 arrives in Unity as
                // "0" and null as "null".
                PritatixSDK.getInstance().connect(channelName, new Callable<Integer>() {
                    @Override
                    public void call(Integer response) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(response));
                        }
                    }
                });
            }
        });
    }

    /**
     * 调用断开连接
     * @param channelName 通道名称
     * @param callback 回调函数
     */
    public void Disconnect(final String channelName, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same reply handling as Connect, applied to the disconnect result.
                PritatixSDK.getInstance().disconnect(channelName, new Callable<Integer>() {
                    @Override
                    public void call(Integer response) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(response));
                        }
                    }
                });
            }
        });
    }

    /**
     * 雷霆的登录功能
     */
    public void PritatixLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This login also reports through the shared callback field.
                PritatixSDK.getInstance().pritatixLogin(callback);
            }
        });
    }

    /**
     * 显示排行榜
     * @param manner 排行榜通道编号
     */
    public void ShowLeaderboards(final String manner) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().showLeaderboards(manner);
            }
        });
    }

    /**
     * 提交排行榜数据
     * @param manner 排行榜通道编号
     * @param id 排行榜ID
     * @param score 分数
     */
    public void SubmitScore(final String manner, final String id, final long score) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The score keeps its long type from Unity through to the SDK; manner selects the
                // channel.
                PritatixSDK.getInstance().submitScore(manner, id, score);
            }
        });
    }

    /**
     * 解锁成就
     * @param manner 排行榜通道编号
     * @param achievement 成就ID
     * @param step 进度
     */
    public void UnlockAchievement(final String manner, final String achievement, final int step) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // step is an int progress value, forwarded with the achievement id as given.
                PritatixSDK.getInstance().unlockAchievement(manner, achievement, step);
            }
        });
    }

    /**
     * 显示成就列表
     * @param manner 排行榜通道编号
     */
    public void ShowAchievements(final String manner) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().showAchievements(manner);
            }
        });
    }

    /**
     * 请求接口
     * @param manner 通道类型
     * @param params 请求数据
     * @param callback 回调函数
     */
    public void Request(final String manner, final String params, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request reply is sent as the raw string the SDK supplies.
                PritatixSDK.getInstance().request(manner, params, new Callable<String>() {
                    @Override
                    public void call(String response) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取渠道扩展信息
     * @param channelName 渠道名称
     * @param params 参数
     * @param callback 回调函数
     */
    public void GetChannelExtInfo(final String channelName, final String params, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Extended channel information comes back asynchronously through the Callable, not
                // as a return value.
                PritatixSDK.getInstance().getChannelExtInfo(channelName, params, new Callable<String>() {
                    @Override
                    public void call(String response) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * 支付结果查询
     * @param gameOrder 游戏方订单号
     */
    public void GetPayOrderStatus(final String gameOrder, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The order status reaches Unity only through the named callback; with an empty
                // name the query still runs but nothing is sent back.
                PritatixSDK.getInstance().getPayOrderStatus(gameOrder, new Callable<String>() {
                    @Override
                    public void call(String response) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示绑定认证
     */
    public void ShowBindAccountPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No callback is passed, so Unity receives no result from the bind page.
                PritatixSDK.getInstance().showBindAccountPage();
            }
        });
    }

    /**
     * 获取设备信息
     * @param data 查询参数
     */
    public String GetDeviceInfo(String data) {
        // Unlike most methods here this is not posted to the UI thread; it blocks the caller until
        // the SDK returns.
        return PritatixSDK.getInstance().getDeviceInfo(data);
    }

    /**
     * 获取设备信息
     */
    public String GetDeviceInfo() {
        // The no-argument overload also returns synchronously on the calling thread.
        return PritatixSDK.getInstance().getDeviceInfo();
    }

    /**
     * 三方插件
     * @param plugName 三方插件名称
     * @param param 三方数据
     * @param callback 回调函数
     */
    public void Start(final String plugName, final String param, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw Callable accepts any result type and sends it as
                // String.valueOf(response). The argument order is plugin name, Callable, then
                // param.
                PritatixSDK.getInstance().start(plugName, new Callable() {
                    @Override
                    public void call(Object response) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(response));
                        }
                    }
                }, param);
            }
        });
    }

    /**
     * 权限描述展示
     * @param param 数组描述
     * @param callback 回调函数
     */
    public void ShowPermissionTip(final String param, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same generic plugin entry as Start, with the fixed plugin name
                // "ShowPermissionTip" and a Callable typed as a map of string arrays.
                PritatixSDK.getInstance().start("ShowPermissionTip", new Callable<Map<String, String[]>>() {
                    @Override
                    public void call(Map<String, String[]> response) {
                        // 格式：同意的权限以逗号分隔，之后接"@"和拒绝的权限
                        String result = "";
                        // The reply is the agreed permissions joined by commas, then "@", then the
                        // refused ones joined the same way. For example, AGREE ["A","B"] and
                        // DISAGREE ["C","D"] give "A,B@C,D". A null or empty map leaves the reply
                        // as "", and it is still sent.
                        if (response != null && response.size() > 0) {
                            // The separator is placed after every element except the last. An
                            // empty AGREE array adds nothing, so the reply begins with "@".
                            String[] agrees = response.get("AGREE");
                            for (int i = 0; i < agrees.length; i++) {
                                if (i == agrees.length - 1) {
                                    result += agrees[i];
                                } else {
                                    result += agrees[i] + ",";
                                }
                            }
                            result += "@";
                            String[] disagree = response.get("DISAGREE");
                            // This loop prefixes a comma before every element except the first,
                            // which gives the same joined form as the AGREE loop.
                            for (int i = 0; i < disagree.length; i++) {
                                result += (i == 0 ? "" : ",") + disagree[i];
                            }
                        }
                        // The reply string is always built, but it is sent only when a callback
                        // name is given.
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, result);
                        }
                    }
                }, param);
            }
        });
    }

    /**
     * 退出游戏
     */
    public void QuitGame() {
        // Runs on the calling thread. finish is requested first, then the process is killed; if
        // either step throws, System.exit(0) ends the VM instead.
        try {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            System.exit(0);
        }
    }

    /**
     * 设置全局通知监听
     * @param callback 回调函数
     */
    public void SetGlobalNotificationListener(final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is registered through a static SDK method rather than through
                // getInstance().
                PritatixSDK.setGlobalNotificationListener(new Callable<Object>() {
                    @Override
                    public void call(Object response) {
                        if (!TextUtils.isEmpty(callback)) {
                            String result = null;
                            try {
                                // A Map notification is serialized to JSON with Gson, so a map
                                // holding key k with value v is sent as {"k":"v"}; any other type
                                // goes through String.valueOf.
                                if (response instanceof Map) {
                                    result = new Gson().toJson(response);
                                } else {
                                    result = String.valueOf(response);
                                }
                            } catch (Exception e) {
                                // If conversion throws, the stack trace is printed and result
                                // stays null, and that null is still sent to Unity.
                                e.printStackTrace();
                            }
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 切换语言
     * @param language 语言
     * @param callback 回调函数
     */
    public void SwitchLanguage(final String language, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Callable's parameter shadows the outer language argument, so Unity receives
                // the string the SDK returns. No emptiness check is made on the callback name
                // here.
                PritatixSDK.getInstance().switchLanguage(language, new Callable<String>() {
                    @Override
                    public void call(String language) {
                        UnityPlayer.UnitySendMessage("PritatixSdk", callback, language);
                    }
                });
            }
        });
    }

    /**
     * 获取语言类型
     */
    public void GetLanguageTypes(final String callback){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The language types string from the SDK is sent to the named method without any
                // check on the callback name.
                PritatixSDK.getInstance().getLanguageTypes(new Callable<String>() {
                    @Override
                    public void call(String language) {
                        UnityPlayer.UnitySendMessage("PritatixSdk", callback, language);
                    }
                });
            }
        });
    }
}
