/*
 * Default implementation of the channel service interface, on which channel-specific services can
 * build. initSDK stores the host activity and callbacks and reads the game, channel and media
 * values from the properties file; later methods use these values to choose a behaviour. Lifecycle
 * callbacks are logged and passed on to the PlugManager singleton. Event reports, tool starts and
 * social calls are routed by plugin name to the monitor, tool or social plugins that PlugManager
 * returns. Most account, payment and language methods are empty here or return fixed values. The
 * other methods use mActivity and mChannelNo without null checks, so initSDK has to run first.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.DeviceInfoBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.dialog.QueryIdCardDialog;
import com.pritatix.sdk.dialog.ShowTipsDialog;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.js.RoleInfoObject;
import com.pritatix.sdk.micro.MicroHelper;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods in this class do nothing more than log, or return a fixed value, unless a subclass
 * overrides them; the plugin-routing and device-info methods carry the real logic.
 */
public class BaseService implements IChannelService {

    /**
     * Game key read from properties in initSDK; showWebView and getDeviceInfo compare it against
     * fixed game keys to pick a code path.
     */
    protected String mGame;
    /**
     * Decides the official-channel branches and the branches for channel numbers starting with
     * "31" in start; it is also passed to the local log monitors in eventReport.
     */
    protected String mChannelNo;//渠道编号
    protected String mMedia;//渠道标识编号(如头条等)
    protected String mGameName;//游戏名称
    /**
     * Host activity set in initSDK; it is the context for every dialog, toast, plugin lookup and
     * activity launch in this class.
     */
    protected Activity mActivity;
    protected IPritaTixCallback mIPritaTixCallback;
    public Callable<Boolean> mCallback;
    protected Callable<Object> mGlobalCallback;
    /**
     * Reported by isInit and checked by getDeviceInfo; this class only initialises it to false.
     */
    protected boolean isServiceInit = false;

    @Override
    public void realNameAuth(Callable callBack) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用realNameAuth 接口");
        // With no callback there is nowhere to deliver the ID-card result, so the dialog is not
        // shown at all.
        if (callBack == null) {
            return;
        }
        QueryIdCardDialog mQueryIdDialog = new QueryIdCardDialog(mActivity);
        mQueryIdDialog.showIdCardDialog(callBack);
    }

    @Override
    public void initSDK(Activity activity, IPritaTixCallback pritaTixCallback, Callable<Boolean> callback) {
        // These assignments replace any earlier values, so a second initSDK call rebinds the
        // service to the new activity and callbacks.
        mActivity = activity;
        mIPritaTixCallback = pritaTixCallback;
        mCallback = callback;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        // A value of "0" requests sensor landscape and "1" requests sensor portrait; any other
        // value, or no value, leaves the activity's orientation as it is.
        String orientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        if ("0".equals(orientation)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("1".equals(orientation)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public void setGlobalNotificationListener(Callable<Object> callback) {
        // A null listener is ignored, so the previously registered listener stays in place.
        if (callback != null) {
            mGlobalCallback = callback;
        }
    }

    /**
     * Packs the page URL, the JS bridge class name, serialized user info and layout into extras
     * for SdkActivity.
     */
    protected void openSDKActivity(String unityObjectName, String loadingurl, String userInfo, String layout) {
        Bundle bundle = new Bundle();
        bundle.putString("url", loadingurl);
        bundle.putString("objectName", unityObjectName);
        bundle.putString("userInfo", userInfo);
        bundle.putString("layout", layout);
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkActivity.class);
        intent.putExtras(bundle);
        // Started for result with request code 1, so whatever SdkActivity returns reaches the host
        // activity's onActivityResult with that code.
        mActivity.startActivityForResult(intent, 1);
    }


    @Override
    public void register(IPritaTixCallback callback) {
    }

    @Override
    public void fastRegister(IPritaTixCallback callback) {

    }

    @Override
    public void pritatixLogin(IPritaTixCallback callback) {

    }

    @Override
    public void wxLogin(IPritaTixCallback callback) {

    }

    @Override
    public void qqLogin(IPritaTixCallback callback) {

    }

    @Override
    public void login(IPritaTixCallback callback) {

    }

    @Override
    public boolean logout(IPritaTixCallback callback) {
        // Reports success without doing any logout work.
        return true;
    }


    @Override
    public void loginReport(String data, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用loginReport 接口--》" + data);
    }


    @Override
    public void pay(String data, IPritaTixCallback callback) {

    }

    @Override
    public boolean quit(IPritaTixCallback callback) {
        // Always returns true and performs no quit handling.
        return true;
    }

    @Override
    public void destroy() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用destroy无参 接口");
    }

    @Override
    public void onStart() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStart无参 接口");
        // Plugins held by PlugManager get the start event; the same log-then-forward pattern is
        // used for pause, resume, destroy, stop, activity results and new intents.
        PlugManager.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        // Only logs; PlugManager is not told about restarts.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRestart 接口");
    }

    @Override
    public void onPause() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onPause无参 接口");
        PlugManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onResume无参 接口");
        PlugManager.getInstance().onResume();
    }

    @Override
    public void onDestroy() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onDestroy无参 接口");
        PlugManager.getInstance().onDestroy();
    }

    @Override
    public void onStop() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStop 接口");
        PlugManager.getInstance().onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onActivityResult 接口");
        PlugManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onNewIntent 接口");
        PlugManager.getInstance().onNewIntent(intent);
    }

    /**
     * 根据参数名获取配置文件参数值
     *
     * @param key 参数名
     * @return 参数值
     */
    @Override
    public String getPropertiesValue(String key) {
        // A blank value for the requested key falls back to the channelType property. For example,
        // a key that is missing from the properties returns the channel type instead of an empty
        // string.
        String value = PropertiesUtil.getPropertiesValue(key);
        if (PreCheck.isAnyBlank(value)) {
            value = PropertiesUtil.getPropertiesValue("channelType");
        }
        return value;
    }

    public void setChannel(String value){
    }

    /**
     * 切换账号
     *
     * @param channelFlag
     * @param callback
     */
    @Override
    public void switchAccount(String channelFlag, IPritaTixCallback callback) {

    }


    @Override
    public void helper(String data, String callback, String userId, IPritaTixCallback pritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用helper 接口");
    }

    /**
     * 未登录 客服反馈单独调用
     */
    @Override
    public void helperUnLogin(IPritaTixCallback pritaTixCallback) {
        // Reuses helper with empty data, callback name and user id, because there is no logged-in
        // user.
        helper("", "", "", pritaTixCallback);
    }

    /**
     * 等级上报
     */
    @Override
    public void levelUpReport(String data, IPritaTixCallback callBack) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + data);
    }

    /**
     * 创建角色上报
     */
    @Override
    public void createRoleReport(String data, IPritaTixCallback callBack) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + data);
    }

    @Override
    public void activate(IPritaTixCallback callback) {

    }

    /**
     * 事件上报(内置插件监测与三方同时上报)
     *
     * @param plugName   插件名,例如appflyer,firebase
     * @param eventName  事件名
     * @param jsonDataStr 上报数据 application/json
     */
    @Override
    public void eventReport(String plugName, String eventName, String jsonDataStr, Callable<Object> callable) {
        // Routing order matters: a blank name is broadcast first, then the named special cases are
        // checked, and only after that is a monitor or tool plugin looked up by name.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报" + plugName + "，key=" + eventName + "，value=" + jsonDataStr);
        // With no plugin name, every non-null monitor plugin in PlugManager's map gets the same
        // event; tool plugins are not included, and the callable is never invoked.
        if(PreCheck.isAnyBlank(plugName)){
            //如果插件为空,通知所有插件上报数据
            Map<String, MonitorPlug> monitorPlugMap = PlugManager.getInstance().getMonitorPlugs();
            Iterator<Map.Entry<String, MonitorPlug>> iterator = monitorPlugMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, MonitorPlug> next = iterator.next();
                MonitorPlug tempPlug = next.getValue();
                if (tempPlug != null) {
                    tempPlug.eventReport(eventName,jsonDataStr);
                }
            }
            return;
        }
        //本地日志监测
        if ("LogMonitor".equalsIgnoreCase(plugName)) {
            ExceptionReportUtil.eventLog(mActivity, false, eventName, jsonDataStr, mGame, mChannelNo);
            return;
        }
        //编码日志监测
        if ("EncodeLogMonitor".equalsIgnoreCase(plugName)) {
            ExceptionReportUtil.eventLog(mActivity, true, eventName, jsonDataStr, mGame, mChannelNo);
            return;
        }
        if ("Shushu".equals(plugName)) {
            // Shushu needs an event name; the raw cast lets the Object callable be passed where a
            // typed callable is expected.
            if (PreCheck.isAnyBlank(eventName)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报数数事件，没有传递key");
                return;
            }
            ShushuLogHelper.getInstance().gameReport(mActivity, eventName, jsonDataStr, (Callable) callable);
            return;
        }
        if ("AF".equals(plugName)) {
            // AF expects two comma-joined event names, the Adjust name first and the Firebase name
            // second.
            if (PreCheck.isAnyBlank(eventName) || !eventName.contains(",")) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报AF事件，键拼接错误");
                return;
            }
            // The -1 limit keeps empty parts. For example, "purchase," gives ["purchase", ""], so
            // Firebase gets an empty name; "a,b,c" gives three parts and "c" is ignored.
            String[] keys = eventName.split(",", -1);
            MonitorPlug adjust = PlugManager.getInstance().getMonitorPlug("LtAdjust");
            MonitorPlug firebase = PlugManager.getInstance().getMonitorPlug("GoogleAnalytics");
            // Each target is optional; a missing plugin just skips its half of the report.
            if (adjust != null) {
                adjust.eventReport(keys[0], jsonDataStr);
            }
            if (firebase != null) {
                firebase.eventReport(keys[1], jsonDataStr);
            }
            return;
        }
        if ("FF".equals(plugName)) {
            // Same split rule as AF, except the first name goes to the AppsflyerLog plugin instead
            // of Adjust.
            if (PreCheck.isAnyBlank(eventName) || !eventName.contains(",")) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报FF事件，key拼接错误");
                return;
            }
            String[] keys = eventName.split(",", -1);
            MonitorPlug appsFlyer = PlugManager.getInstance().getMonitorPlug("AppsflyerLog");
            MonitorPlug firebase = PlugManager.getInstance().getMonitorPlug("GoogleAnalytics");
            if (appsFlyer != null) {
                appsFlyer.eventReport(keys[0], jsonDataStr);
            }
            if (firebase != null) {
                firebase.eventReport(keys[1], jsonDataStr);
            }
            return;
        }
        // Generic fallback: a monitor plugin of that name takes priority, then a tool plugin. If
        // neither exists, START_PLUG_NULL is sent to the callable, if there is one.
        MonitorPlug monitorPlug = PlugManager.getInstance().getMonitorPlug(plugName);
        if (monitorPlug != null) {
            monitorPlug.eventReport(eventName, jsonDataStr);
        } else {
            ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
            if (toolPlug != null) {
                toolPlug.eventReport(mActivity, eventName, jsonDataStr, callable);
            } else {
                if (callable != null) {
                    callable.call(BaseConstantUtil.START_PLUG_NULL);
                }
            }
        }
    }

    @Override
    public void eventReport(String plugName, String key, String value) {
        // Passes a null callable, so a missing plugin produces no notification through this
        // overload.
        eventReport(plugName, key, value, null);
    }

    /**
     * 工具插件调用统一入口(无参)
     *
     * @param plugName 插件名称
     * @param callback 回调
     */
    @Override
    public void start(String plugName, final Callable<Object> callback) {
        // Both overloads reorder their arguments into the (name, callback, data) form, which holds
        // the dispatch logic.
        start(plugName, callback, null);
    }

    /**
     * 工具插件调用统一入口
     *
     * @param plugName 插件名称
     * @param data     data
     * @param callback 回调
     */
    @Override
    public void start(String plugName, String data, final Callable callback) {
        start(plugName, callback, data);
    }

    /**
     * 工具插件调用统一入口
     */
    @Override
    public void start(String plugName, final Callable callback, String data) {
        // Built-in features are matched case-insensitively in this order, and each handled branch
        // returns. Any exception is caught and printed, so the caller gets no callback when a
        // branch fails.
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 plugName：" + plugName);
            if (!TextUtils.isEmpty(plugName) && "Tips".equalsIgnoreCase(plugName)) {
                //弹出提示功能
                new ShowTipsDialog(mActivity, data, callback).showTips();
                return;
            }
            // An official channel opens the account cancellation page in a view intent. Channel
            // numbers starting with "31" return silently. Any other channel sees a non-cancelable
            // alert whose only button dismisses it.
            if (!TextUtils.isEmpty(plugName) && "CancelAccount".equalsIgnoreCase(plugName)) {
                //注销账号功能
                if (BaseUtil.isOfficial(mChannelNo)) {
                    String url = AesUtil.decrypt("");
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                } else {
                    if (mChannelNo.startsWith("31")) {
                        return;
                    }
                    final CustomAlertDialog builder = new CustomAlertDialog(mActivity);
                    builder.setCancelable(false);
                    builder.setMessage(ResUtil.getString(mActivity, "lt_channel_cancel_account_tip"));
                    builder.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            builder.dismiss();
                        }
                    });
                    builder.create().show();
                }
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "ShowPermissionTip".equalsIgnoreCase(plugName)) {
                // data is a comma-separated list; for example "A,B" is passed on as a two-element
                // array.
                PermissionUtil.showPrivacyPermissionTip(mActivity, data.split(","), callback);
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "Privacy".equalsIgnoreCase(plugName)) {
                // Channels starting with "31" load the privacy page in SdkActivity using URL type
                // 1. Others show PrivacyPolicyDialog with page 1.
                if (mChannelNo.startsWith("31")) {
                    //以网页展示隐私协议
                    String url = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mActivity, 1);
                    openSDKActivityForProtocols(mActivity, url);
                } else {
                    //展示隐私协议
                    PrivacyPolicyDialog mPrivacyDialog = new PrivacyPolicyDialog(mActivity, false, true);
                    mPrivacyDialog.show(1, null);
                }
                return;
            }
            if (!TextUtils.isEmpty(plugName) && ("Protocol".equalsIgnoreCase(plugName) || "License".equalsIgnoreCase(plugName))) {
                // Protocol and License share this branch: URL type 2 for "31" channels, dialog
                // page 3 otherwise.
                if (mChannelNo.startsWith("31")) {
                    //以网页展示服务协议
                    String url = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mActivity, 2);
                    openSDKActivityForProtocols(mActivity, url);
                } else {
                    //展示服务协议
                    PrivacyPolicyDialog mPrivacyDialog = new PrivacyPolicyDialog(mActivity, false, false);
                    mPrivacyDialog.show(3, null);
                }
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "MicroCommunity".equalsIgnoreCase(plugName)) {
                MicroHelper.getInstance().microCommunity(mActivity, data, callback);
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "ReportAdEventLog".equalsIgnoreCase(plugName)) {
                //上报渠道广告事件数据
                Map dataMap = new Gson().fromJson(data, Map.class);
                if (dataMap != null && dataMap.size() > 0) {
                    ExceptionReportUtil.doReportAdLog(dataMap);
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用ReportAdEventLog接口错误: 参数不能为空");
                }
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "helper".equalsIgnoreCase(plugName)) {
                // Goes to the Sobot tool plugin only if PlugManager says it is supported and
                // returns an instance. No callback is passed, so the game gets no response from
                // this path.
                if (PlugManager.getInstance().isPlugSupport("Sobot") && PlugManager.getInstance().getToolPlug("Sobot", mActivity) != null) {
                    PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, data);
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用客服获取未读数接口错误: 插件不存在");
                }
                return;
            }
            //截屏插件
            if (!TextUtils.isEmpty(plugName) && "ScreenShot".equalsIgnoreCase(plugName)) {
                // If the ScreenShot plugin is missing, control falls through to the generic lookup
                // below, which finds nothing either and reports START_PLUG_NULL.
                ToolPlug toolPlug = PlugManager.getInstance().getToolPlug("ScreenShot", mActivity);
                if (toolPlug != null) {
                    toolPlug.start(mActivity, callback, data);
                    return;
                }
            }

            if (!TextUtils.isEmpty(plugName) && "TouTiaoReport".equalsIgnoreCase(plugName)) {
                TouTiaoReport(data);
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "PutPhoneNumForLoginDialog".equalsIgnoreCase(plugName)) {
                try {
                    // Null is rejected, but an empty string is accepted on purpose: it stores an
                    // empty value, which clears the saved number.
                    if (data == null) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "参数不能为空");
                        return;
                    }
                    //空串用于清空号码，非空时必须是手机号
                    if (!data.isEmpty() && !PreCheck.isPhoneNum(data)) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "无法帮助填充账号，必须是手机号！！！");
                        return;
                    }
                    // The number is saved in shared preferences under this key rather than handed
                    // to a plugin.
                    SharedPreferencesUtil.put(mActivity, "TAP_CLOUND_PHONE_SET", data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }

            // Any other name, including a blank one, is resolved as a tool plugin.
            ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
            if (toolPlug != null) {
                toolPlug.start(mActivity, callback, data);
                return;
            }
            // With no matching plugin, START_PLUG_NULL is delivered only if the game supplied a
            // callback.
            if (callback != null) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 10");
                callback.call(BaseConstantUtil.START_PLUG_NULL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a JSON report to the TouTiao monitor plugin, and only when that plugin is both
     * supported and present.
     */
    private void TouTiaoReport(String params) {
        try {
            if (PlugManager.getInstance().isPlugSupport("TouTiao") && PlugManager.getInstance().getMonitorPlug("TouTiao") != null) {
                //上报参数不能为空
                if (PreCheck.isAnyBlankOrNull(params)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条失败: 参数为空");
                    return;
                }
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条上报参数: " + params);
                MonitorPlug monitorPlug = PlugManager.getInstance().getMonitorPlug("TouTiao");
                // The "type" field picks the call and defaults to "pay". For example, {} goes to
                // pay, {"type":"register"} goes to register, and {"type":"levelup"} goes to
                // eventReport("levelup", params). Malformed JSON throws and is caught below.
                String eventType = new JSONObject(params).optString("type", "pay");
                if ("pay".equals(eventType)) {
                    //支付的事件上报
                    monitorPlug.pay(params);
                } else if ("register".equals(eventType)) {
                    //注册上报
                    monitorPlug.register(params);
                } else {
                    //其他事件
                    monitorPlug.eventReport(eventType, params);
                }
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条失败: 插件不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条上报出现异常");
        }
    }

    /**
     * 关闭插件
     *
     * @param plugName 插件名称
     */
    @Override
    public void close(String plugName) {
        // A missing tool plugin is ignored without any notice.
        ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
        if (toolPlug != null) {
            toolPlug.close();
        }
    }

    /**
     * 分享
     *
     * @param plugName
     * @param data     json数据,状态
     * @param callback
     */
    @Override
    public void share(String plugName, String data, Callable<String> callback) {
        // Social calls look up the plugin by name. If it is missing, the call is dropped and the
        // callback is never invoked; the same holds for request, invite, submitScore, leaderboards
        // and achievements.
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.share(data, callback);
        }
    }

    /**
     * 好友帮助
     *
     * @param plugName
     * @param data     json数据,状态
     * @param callback
     */
    @Override
    public void request(String plugName, String data, Callable<String> callback) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.request(data, callback);
        }
    }

    /**
     * 邀请好友
     *
     * @param plugName
     * @param data     json数据,状态
     * @param callback
     */
    @Override
    public void invite(String plugName, String data, Callable<String> callback) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.invite(data, callback);
        }
    }

    /**
     * 排行榜
     *
     * @param plugName
     * @param leaderboardID
     * @param score
     */
    @Override
    public void submitScore(String plugName, String leaderboardID, long score) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.submitScore(leaderboardID, score);
        }
    }

    @Override
    public void showLeaderboards(String plugName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.showLeaderboards(mActivity);
        }
    }

    /**
     * 成就
     *
     * @param plugName
     * @param achievement json数据,状态
     * @param steps
     */
    @Override
    public void unlockAchievement(String plugName, String achievement, int steps) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.unlockAchievement(achievement, steps);
        }
    }

    @Override
    public void showAchievements(String plugName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.showAchievements(mActivity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRequestPermissionsResult 接口--》");
        // PermissionUtil sees the result before the plugins, so its own pending permission tips
        // are resolved first.
        PermissionUtil.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        PlugManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        // Touch events are logged only and are not passed to plugins.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用dispatchTouchEvent 接口--》");
    }

    /**
     * 带角色信息打开网页
     */
    @Override
    public void showWebView(String data) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用showWebView 接口--》" + data);
        // Blank data shows a localized toast instead of opening anything.
        if (PreCheck.isAnyBlank(data)) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_param_is_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        UserBean userBean = new UserBean();
        try {
            // Missing JSON fields become empty strings through optString, so the UserBean may
            // carry empty role or zone values.
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.optString("url");
            String notifyUrl = jsonObject.optString("notifyUrl");
            userBean.setSid(jsonObject.optString("userId"));
            userBean.setUrl(url);
            userBean.setRoleId(jsonObject.optString("roleId"));
            userBean.setRoleName(jsonObject.optString("roleName"));
            userBean.setZoneId(jsonObject.optString("zoneId"));
            userBean.setZoneName(jsonObject.optString("zoneName"));
            userBean.setNotifyUrl(notifyUrl);
            // For the "mole" game with no notifyUrl, the URL opens in an external browser.
            // Otherwise it loads in SdkActivity, where RoleInfoObject is the JS bridge and the
            // serialized UserBean is passed as extras.
            if ("mole".equals(mGame) && PreCheck.isAnyBlankOrNull(notifyUrl)) {
                openBrowser(url);
            } else {
                openSDKActivity(RoleInfoObject.class.getName(), userBean.getUrl(), userBean.objToStr(), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the browser start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            // Startup failures, such as having no app to handle the URL, show a localized tip, or
            // the built-in English text when that tip is blank.
            String errorTip = ResUtil.getLocalString("lt_android_request_browser_error_tips");
            if (PreCheck.isAnyBlank(errorTip)) {
                errorTip = "No default browser found. Please install or set a default browser before trying again";
            }
            Toast.makeText(mActivity, errorTip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 游戏客户端获取设备信息接口
     */
    @Override
    public String getDeviceInfo() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 接口");
        // "0" selects the plain, unencrypted output format below.
        return getDeviceInfo("0");
    }

    /**
     * Filled by the AppsflyerLog plugin's getData callback; the bean built below copies whatever
     * value this field holds at that moment.
     */
    private String mAppsFlyerId;

    @Override
    public String getDeviceInfo(String encode) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 带参接口");
            // This is only a warning; the device info is still collected and returned.
            if (BaseUtil.isOfficial(mChannelNo) && !isServiceInit) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "请在收到sdk初始化完成回调后再调用getDeviceInfo接口");
            }
            //先获取保存的
            DeviceInfoBean deviceInfoBean = SdkConfigManager.getInstanse().getDeviceInfoBean();
            //如果未获取到，从新获取
            if (deviceInfoBean == null) {
                deviceInfoBean = new DeviceInfoBean();
                // The AppsFlyer id is only requested when none is cached yet.
                if (PreCheck.isAnyBlank(mAppsFlyerId)) {
                    //获取AppsFlyerId
                    MonitorPlug monitorPlug = PlugManager.getInstance().getMonitorPlug("AppsflyerLog");
                    if (monitorPlug != null) {
                        monitorPlug.getData("getAppsFlyerId", new Callable<String>() {
                            @Override
                            public void call(String data) {
                                mAppsFlyerId = data;
                            }
                        });
                    }
                }
                String xposed_flag = "0";
                // is_xposed is "1" when the named installer package is on the device, and "0"
                // otherwise.
                if (ApkUtil.hasInstallApp(mActivity, "de.robv.android.xposed.installer")) {
                    xposed_flag = "1";
                }
                String imei = "";
                String mac = "";
                String serialno = "";
                // The "wd" game uses its own IMEI, MAC and serial getters. Other games use the
                // standard ones, with the MAC source picked by membership in NEW_MAC_GAMES.
                if ("wd".equals(mGame)) {
                    imei = PhoneUtil.getImeiForWd(mActivity);
                    mac = PhoneUtil.getWdMac(mActivity);
                    serialno = PhoneUtil.getSerialNumber();
                } else {
                    imei = PhoneUtil.getImei(mActivity);
                    serialno = PhoneUtil.getSerialno();
                    if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(mGame)) {
                        mac = PhoneUtil.getLogmonitorMac();
                    } else {
                        mac = PhoneUtil.getMac(mActivity);
                    }
                }
                String androidId = PhoneUtil.getAndroidId(mActivity);
                String oaid = SdkConfigManager.getInstanse().getOaid();
                String osVer = PhoneUtil.getOsVersion();
                String terminInfo = PhoneUtil.getDeviceMODEL();
                String ip = NetUtil.getIp(mActivity);
                String gaid = SdkConfigManager.getInstanse().getGaid();
                deviceInfoBean.setImei(imei);
                deviceInfoBean.setMac(mac);
                deviceInfoBean.setSerialno(serialno);
                deviceInfoBean.setAndroidId(androidId);
                deviceInfoBean.setOaid(oaid);
                deviceInfoBean.setOsVer(osVer);
                deviceInfoBean.setTerminInfo(terminInfo);
                deviceInfoBean.setIp(ip);
                deviceInfoBean.setIs_xposed(xposed_flag);
                deviceInfoBean.setAppsFlyerId(mAppsFlyerId);
                deviceInfoBean.setGaid(gaid);
                SdkConfigManager.getInstanse().setDeviceInfoBean(deviceInfoBean);
            }
            Map<String, String> mapData = new HashMap<>();
            mapData.put("is_xposed", deviceInfoBean.getIs_xposed());
            // "1" AES-encrypts every field except is_xposed, which stays plain.
            if ("1".equals(encode)) {
                mapData.put("mac", AesUtil.aesEncrypt(deviceInfoBean.getMac()));
                mapData.put("imei", AesUtil.aesEncrypt(deviceInfoBean.getImei()));
                mapData.put("serialno", AesUtil.aesEncrypt(deviceInfoBean.getSerialno()));
                mapData.put("androidId", AesUtil.aesEncrypt(deviceInfoBean.getAndroidId()));
                mapData.put("oaid", AesUtil.aesEncrypt(deviceInfoBean.getOaid()));
                mapData.put("osVer", AesUtil.aesEncrypt(deviceInfoBean.getOsVer()));
                mapData.put("terminInfo", AesUtil.aesEncrypt(deviceInfoBean.getTerminInfo()));
                mapData.put("ip", AesUtil.aesEncrypt(deviceInfoBean.getIp()));
                mapData.put("appsFlyerId", AesUtil.aesEncrypt(deviceInfoBean.getAppsFlyerId()));
                mapData.put("gaid", AesUtil.aesEncrypt(deviceInfoBean.getGaid()));
            } else if ("5".equals(encode)) {//只返回加密的oaid和androidId
                // "5" replaces the map, so is_xposed is dropped. Only the encrypted oaid and
                // androidId are returned, plus an "encode" flag of "1".
                mapData = new HashMap<>();
                mapData.put("oaid", AesUtil.aesEncrypt(deviceInfoBean.getOaid()));
                mapData.put("androidId", AesUtil.aesEncrypt(deviceInfoBean.getAndroidId()));
                mapData.put("encode", "1");
            } else {
                // Any other value, including "0" or null, returns every field unencrypted.
                mapData.put("mac", deviceInfoBean.getMac());
                mapData.put("imei", deviceInfoBean.getImei());
                mapData.put("serialno", deviceInfoBean.getSerialno());
                mapData.put("androidId", deviceInfoBean.getAndroidId());
                mapData.put("oaid", deviceInfoBean.getOaid());
                mapData.put("osVer", deviceInfoBean.getOsVer());
                mapData.put("terminInfo", deviceInfoBean.getTerminInfo());
                mapData.put("ip", deviceInfoBean.getIp());
                mapData.put("appsFlyerId", deviceInfoBean.getAppsFlyerId());
                mapData.put("gaid", deviceInfoBean.getGaid());
            }
            return new Gson().toJson(mapData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure while collecting or encrypting returns an empty string instead of JSON.
        return "";
    }

    @Override
    public String getCurrentLanguage() {
        // Returns null here; the system-language getter below does the same.
        return null;
    }


    /**
     * 调用获取当前手机语言
     */
    @Override
    public String getSystemLanguage() {
        return null;
    }

    /**
     * 获取游戏可以切换的语言种类列表
     */
    @Override
    public void getLanguageTypes(Callable<String> callback) {

    }

    /**
     * 切换游戏语言种类
     */
    @Override
    public void switchLanguage(String language, Callable<String> callback) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean isInit() {
        // Stays false unless a subclass sets isServiceInit, since this class never changes it.
        return isServiceInit;
    }

    /**
     * Account, payment and connection methods from here on are empty and give no callback.
     */
    @Override
    public void modifyPwd(IPritaTixCallback callback) {

    }

    @Override
    public void findPwd(IPritaTixCallback callback) {

    }

    @Override
    public void showSwitchAccountPage() {

    }

    @Override
    public void switchAccount(IPritaTixCallback callback) {

    }

    @Override
    public void bindPhone(IPritaTixCallback callback) {

    }

    @Override
    public void upgradePhone(IPritaTixCallback callback) {

    }

    @Override
    public void accountCenter(IPritaTixCallback callback) {

    }

    @Override
    public void showBindAccountPage() {

    }

    @Override
    public void showHelpPage() {

    }

    @Override
    public void bindAccount(IPritaTixCallback callback) {

    }

    @Override
    public void unbindAccount(IPritaTixCallback callback) {

    }

    @Override
    public void rechargeList(IPritaTixCallback callback) {

    }


    @Override
    public void protocol(IPritaTixCallback callback) {

    }

    @Override
    public void security(IPritaTixCallback callback) {

    }

    @Override
    public void loginNotify(String callbackUrl) {

    }

    @Override
    public void cloudLogin(String netUrl) {

    }

    @Override
    public void spendingList(IPritaTixCallback callback) {

    }

    @Override
    public void getPayOrderStatus(String data, Callable<String> callback) {

    }

    @Override
    public void connect(String channel, Callable<Integer> callback) {

    }


    @Override
    public void disconnect(String channel, Callable<Integer> callback) {

    }

    @Override
    public void getChannelExtInfo(String channel, String params, Callable<String> callback) {

    }

    /**
     * Unlike openSDKActivity, this starts SdkActivity without expecting a result and with only the
     * URL and the BaseObject bridge as extras.
     */
    private void openSDKActivityForProtocols(Activity activity, String loadurl) {
        //在SDK网页界面打开协议
        Bundle bundle = new Bundle();
        bundle.putString("url", loadurl);
        bundle.putString("objectName", BaseObject.class.getName());
        Intent intent = new Intent();
        intent.setClass(activity, SdkActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

}
