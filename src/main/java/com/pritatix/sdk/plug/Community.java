/*
 * Opens a Facebook fan page or a Discord link in response to a JSON request that the game passes
 * to start. init reads the "community" plug config and turns the feature off when status is "0".
 * start checks the callback, that switch and the param, parses the JSON into a string map and
 * dispatches on its method key. Failures reach the game through notifyGame as a JSON string
 * holding status, method and result. A successful launch invokes no callback.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Community extends ToolPlug implements PlugManager.IActivityActionListener {

    //Facebook粉丝页部分跳转地址处理
    private final String FACEBOOK_URL = AesUtil.decrypt("");
    /**
     * Both URL constants are computed once per instance at construction; toFacebookFans appends
     * the page id to FACEBOOK_URL, and gotoDiscord appends the server to DISCORD_URL.
     */
    private final String DISCORD_URL = AesUtil.decrypt("");
    private final String DISCORD_SERVER = "";
    private final String FACEBOOK_PKG_NAME = "com.facebook.katana";
    /**
     * Must be an Activity: notifyGame casts it to reach the UI thread, and both launchers start
     * activities from it.
     */
    private Context mActivity;
    //是否开启社区功能，默认开启，后台配置关闭
    private boolean mIsOpen;

    public Community() {
        super();
    }

    @Override
    public void init(Context context) {
        mActivity = context;
        PlugManager.getInstance().registerActivityActionListener(this);
        // Reset to open on every init before the config is read, so a missing config or a read
        // error leaves the feature on.
        mIsOpen = true;
        try {
            Map<String, Object> map = SdkConfigManager.getInstanse().getPlugConfig("community");
            if (map != null && map.size() > 0) {
                String status = String.valueOf(map.get("status"));
                if ("0".equals(status)) {
                    mIsOpen = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败", e);
        }
    }

    @Override
    public void start(Context context, Callable<Object> callable, String param) {
        super.start(context, callable, param);
        Map<String, Object> map = new HashMap<>();
        try {
            // Without a callback nothing can be reported, so the request is dropped after a log
            // entry.
            if (callable == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "传入回调为空！");
                return;
            }
            if (!mIsOpen) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "功能不可用！");
                map.put("data", "此功能暂未开启！");
                // Status codes used in this class are "30" for feature off, "2" for a missing or
                // unusable param, "3" for an unknown method, "4" for Facebook not installed, and
                // "-1" for an exception.
                notifyGame("30", "", map, callable);
                return;
            }
            if (param == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "param 参数不能为空！");
                map.put("data", "param 参数不能为空！");
                notifyGame("2", "", map, callable);
                return;
            }
            Map<String, Object> params = getParams(param);
            // getParams returns null for text that is not a JSON object, so malformed input ends
            // here with status "2", and so does an empty object.
            if (params == null || params.size() < 1) {
                map.put("data", "");
                notifyGame("2", "", map, callable);
                return;
            }
            // If the request has no method key, this is null and the string switch in excMethod
            // throws; the error is reported as status "-1".
            String method = (String) params.get("method");
            excMethod(method, params, callable);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "调用start异常", e);
            map.put("data", "调用start异常");
            // Every statement inside the try runs after the null check, so callable exists here.
            notifyGame("-1", "", map, callable);
        }
    }

    @Override
    public void eventReport(Context context, String eventName, String param, Callable<Object> callable) {
        super.eventReport(context, eventName, param, callable);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    private void excMethod(String method, Map<String, Object> params, Callable<Object> callable) {
        try {
            // Each reply echoes the method name, so the game can match it to its request.
            switch (method) {
                case "facebook":
                    gotoFacebook(method, params, callable);
                    break;
                case "discord":
                    gotoDiscord(method, params, callable);
                    break;
                default:
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "找不到指定方法,请重新确认!!");
                    Map<String, Object> data = new HashMap<>();
                    data.put("data", "找不到指定方法,请重新确认!!");
                    notifyGame("3", method, data, callable);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "执行方法异常", e);
            Map<String, Object> data = new HashMap<>();
            data.put("data", "执行方法异常");
            notifyGame("-1", method, data, callable);
        }
    }

    private void gotoFacebook(String method, Map<String, Object> params, Callable<Object> callable) {
        try {
            boolean isOK = ApkUtil.hasInstallApp(mActivity, FACEBOOK_PKG_NAME);
            //先判断手机是否安装facebook
            if (isOK) {
                toFacebookFans( method, params, callable);
            } else {
                String txt = ResUtil.getLocalString("lt_other_common_uninstall_app");
                if (PreCheck.isAnyBlankOrNull(txt))
                    txt = "App not installed";
                Toast.makeText(mActivity, txt, Toast.LENGTH_LONG).show();
                Map<String, Object> data = new HashMap<>();
                data.put("data", txt);
                notifyGame("4", method, data, callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> data = new HashMap<>();
            data.put("data", "跳转facebook异常1");
            notifyGame("-1", method, data, callable);
        }
    }

    private void gotoDiscord(String method, Map<String, Object> params, Callable<Object> callable) {
        try {
            String url = DISCORD_URL;
            // discordServer is optional: when blank, the bare DISCORD_URL is opened; "abc" instead
            // gives DISCORD_URL + "/abc".
            String discordServer = (String) params.get("discordServer");
            if (!PreCheck.isAnyBlankOrNull(discordServer)) {
                url = DISCORD_URL + "/" + discordServer;
            }
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "gotoDiscord discordUrl=" + url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // Failing to start the ACTION_VIEW intent, for example when no app can handle it, is
            // caught and reported as "-1".
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> data = new HashMap<>();
            data.put("data", "跳转Discord异常1");
            notifyGame("-1", method, data, callable);
        }
    }

    private void toFacebookFans(String method, Map<String, Object> params, Callable<Object> callable) {
        try {
            String fansPageId = (String) params.get("fansPageId");
            if (PreCheck.isAnyBlankOrNull(fansPageId))
                fansPageId = "friends";
            PackageManager pm = mActivity.getPackageManager();
            // Throws if the package is gone since the install check, and that lands in the catch
            // below.
            PackageInfo packageInfo = pm.getPackageInfo(FACEBOOK_PKG_NAME, 0);
            int versionCode = packageInfo.versionCode;
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "versionCode=" + versionCode);
            String url;
            if (versionCode >= 3002850) {//大于等于3002850版本的
                url = "fb://facewebmodal/f?href=" + FACEBOOK_URL + fansPageId;
            } else {//其他版本的
                url = "fb://page/" + fansPageId;
            }
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "gotoFacebookFans==========" + url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> data = new HashMap<>();
            data.put("data", "跳转facebook异常2");
            notifyGame("-1", method, data, callable);
        }
    }

    /**
     * Wraps status, method and result into one map serialised by Gson, for example
     * {"status":"3","method":"x","result":{"data":"..."}}. If mActivity is not an Activity, the
     * cast throws and the catch replies at once on the calling thread with status "-1".
     */
    public void notifyGame(String status, String method, Map<String, Object> result, Callable<Object> callable) {
        try {
            ((Activity) mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("status", status);
                    hashMap.put("method", method);
                    hashMap.put("result", result);
                    if (callable != null)
                        callable.call(new Gson().toJson(hashMap));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> data = new HashMap<>();
            data.put("data", "回调异常，请检查是否传入的context是否是Activity或者重试");
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("status", "-1");
            hashMap.put("method", method);
            hashMap.put("result", data);
            if (callable != null)
                callable.call(new Gson().toJson(hashMap));
        }
    }

    /**
     * 类型转换
     */
    private Map<String, Object> getParams(Object param) {
        // A JSON string is parsed into a new map, while a Map argument is used as-is without
        // copying; any parse error returns null.
        try {
            if (param == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }
            Map<String, Object> data;
            if (param instanceof String) {
                data = jsonToHashMap(new JSONObject((String) param));
            } else if (param instanceof Map) {
                data = (Map<String, Object>) param;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception {
        // Values are flattened with optString, so numbers and nested objects arrive as strings;
        // {"a":1} maps a to "1". This is why the launchers can cast params values to String.
        Map<String, Object> data = new HashMap();
        try {
            Iterator<String> keys = jsonObject.keys();
            String k;
            while (keys.hasNext()) {
                k = String.valueOf(keys.next());
                data.put(k, jsonObject.optString(k));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
