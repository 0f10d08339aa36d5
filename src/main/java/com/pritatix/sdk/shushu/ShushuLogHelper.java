/*
 * Gathers device, build and user fields and posts analytics events as form data to two report
 * endpoints: one for SDK events and one for game events set in the "shushu" plug config.
 * initShushu fills the config and device fields, sets the two switches and then flushes game
 * events that were saved to a local file. Game events reported while the game URL or app id is
 * still blank are added to that file instead of being sent. eventReport and batchReport build
 * their payloads from getPublicParams and getCommonParams on a shared thread pool, and doReport
 * posts them with retries, reporting the result through a Callable<Boolean>.
 */
package com.pritatix.sdk.shushu;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ShushuLogHelper {
    private static final String TAG = "com.pritatix.sdk.shushu";
    private static final String SAVE_SHUSHU_DATA = "shushu_report.txt";
    /**
     * Default SDK endpoint and app id, decrypted once when the class loads; initShushu uses them
     * whenever the config gives a blank sdkReportUrl or sdkAppId.
     */
    private static final String SDK_REPORT_URL = AesUtil.aesDecrypt("B0tHNcvFapF3UMxISVkTB5D41GcNRjUG82LDkunFLmLeKvJ/Wl66VwkzkRNNsJKn");
    private static final String SDK_APP_ID = AesUtil.aesDecrypt("RaQsXKPwgfsxFXnNKIHgH6HQxPhT3qhu9XNALer1Q2H9KwD3o%2Bvi2ttVvTTRJGaP");
    /**
     * Gates only sdkReport; initShushu sets it to false only for the exact config value "2".
     */
    private boolean sdkReportSwitch = true;

    private String mSdkReportUrl, mSdkAppId, mGameReportUrl, mGameAppId, mDistinctId;
    /**
     * Static and created lazily by the first eventReport or batchReport call, then shared by every
     * later report.
     */
    private static ThreadPoolExecutor mExecutor = null;
    /**
     * Number of retries doReport makes after the first failed send.
     */
    private static final int TIMES_PUSH = 3;

    private String mGame, mChannelNo, mMedia, mSdkVersion,
            mOsVersion, mDeviceName, mAndroidId, mGaid, mMac, mResolution,mDeviceId;
    private UserBean mUserBean;
    /**
     * Stays true until initShushu finds the game config empty or incomplete; when false,
     * gameReport, pushGameReport and setGaid return without doing anything.
     */
    private boolean isOpenShushu = true;

    /**
     * Holder idiom: the JVM creates INSTANCE when ShushuLogHolder is first loaded, on the first
     * call here, and class initialization makes sure only one instance is created.
     */
    public static ShushuLogHelper getInstance() {
        return ShushuLogHolder.INSTANCE;
    }

    private static class ShushuLogHolder {

        private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();
    }

    public void initShushu(final Activity activity) {
        try {
            Map<String, Object> plugParams = SdkConfigManager.getInstanse().getPlugConfig("shushu");

            if (plugParams != null && !plugParams.isEmpty()) {
                mGameReportUrl = String.valueOf(plugParams.get("gameReportUrl"));
                mGameAppId = String.valueOf(plugParams.get("gameAppId"));
                if (PreCheck.isAnyBlankOrNull(mGameAppId) || PreCheck.isAnyBlankOrNull(mGameReportUrl)) {
                    BaseUtil.logDebugMsg(TAG, "数数 配置GameAppId或GameReportUrl为空，暂不上报");
                    isOpenShushu = false;
                }

                String sdRSwitch = String.valueOf(plugParams.get("sdkReportSwitch"));
                // "2".equals is null-tolerant, so a missing or blank switch value falls through to
                // true.
                if (!PreCheck.isAnyBlankOrNull(sdRSwitch) && "2".equals(sdRSwitch)) {
                    sdkReportSwitch = false;
                } else {
                    sdkReportSwitch = true;
                }
                mSdkAppId = String.valueOf(plugParams.get("sdkAppId"));
                mSdkReportUrl = String.valueOf(plugParams.get("sdkReportUrl"));
            } else {
                BaseUtil.logDebugMsg(TAG, "游戏shushu配置为空，暂不上报");
                isOpenShushu = false;
            }
            // These fallbacks run outside the config branch, so they also apply when the whole
            // shushu config is missing and SDK events still have a target.
            if (PreCheck.isAnyBlankOrNull(mSdkAppId)) {
                mSdkAppId = SDK_APP_ID;
            }
            if (PreCheck.isAnyBlankOrNull(mSdkReportUrl)) {
                mSdkReportUrl = SDK_REPORT_URL;
            }
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mMedia = PropertiesUtil.getPropertiesValue("media");
            mSdkVersion = PropertiesUtil.getPropertiesValue("sdkVersionName");
            mOsVersion = PhoneUtil.getOsVersion();
            mDeviceName = PhoneUtil.getDeviceMODEL();
            // The android id and the MAC are encrypted before they are stored, and these encrypted
            // values are what every report carries; the encrypted android id also serves as
            // distinct_id and device_id.
            mAndroidId = AesUtil.aesEncrypt(PhoneUtil.getAndroidId(activity));
            mMac = AesUtil.aesEncrypt(PhoneUtil.getMac(activity));
            mResolution = PhoneUtil.getResolution(activity);

            BaseUtil.logDebugMsg(TAG, "初始化数数完成：" + mGame + "|" + mChannelNo + "|" + mMedia + "|" + mSdkVersion + "|" + mOsVersion + "|" + mDeviceName);
            // Runs last so that events saved before this point are flushed once the game URL and
            // app id are known.
            pushGameReport();
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "初始化数数异常");
        }
    }


    public void setGaid(String gaid) {
        if (isOpenShushu) {
            BaseUtil.logDebugMsg(TAG, "初始化设置gaid");
            // A blank gaid leaves any earlier value in place.
            if (!PreCheck.isAnyBlankOrNull(gaid)) {
                mGaid = AesUtil.aesEncrypt(gaid);
            }
        }
    }

    /**
     * The user feeds #account_id and pritatix_account on every later report; after cleanUser both
     * are sent as "".
     */
    public void setUser(UserBean userBean) {
        mUserBean = userBean;
    }

    public void cleanUser() {
        mUserBean = null;
    }

    /**
     * ext keys are merged flat next to element_name and sent as the SDK event "click_ltsdk". For
     * example, clickName "buy" with ext {"price":5} gives {"element_name":"buy","price":"5"},
     * because getParams turns values into text. A key named element_name in ext replaces
     * clickName. Invalid ext JSON makes getParams return null, so the click is still sent without
     * extras.
     */
    public void clickReport(final Activity activity, final String clickName, final String ext, final Callable<Boolean> callback) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("element_name", clickName);
            if (!PreCheck.isAnyBlank(ext)) {
                Map<String, Object> params = getParams(ext);
                if (params != null && params.size() >= 1) {
                    for (String key : params.keySet()) {
                        obj.put(key, params.get(key));
                    }
                }
            }
            sdkReport(activity, "click_ltsdk", obj.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.call(false);
            }
        }
    }

    public void sdkReport(Activity activity, String eventKey, String eventValue, final Callable<Boolean> callback) {
        if (!sdkReportSwitch) {
            BaseUtil.logDebugMsg(TAG, "sdk数数上报开关未打开");
            if (callback != null) {
                callback.call(false);
            }
            return;
        }
        BaseUtil.logDebugMsg(TAG, "数数上报sdk事件：" + eventKey + "-" + eventValue);
        // Type "" makes getPublicParams use "track".
        eventReport(activity, mSdkReportUrl, mSdkAppId, "", eventKey, eventValue, callback);
    }

    public void pushGameReport() {
        if (!isOpenShushu) {
            return;
        }
        try {
            if (PreCheck.isAnyBlankOrNull(mGameAppId, mGameReportUrl)) {
                BaseUtil.logDebugMsg(TAG, "初始化完成后批量上报游戏数据失败：sdk配置中未配置数数插件");
                return;
            }
            String localData = FileUtil.loadData(SAVE_SHUSHU_DATA);
            if (PreCheck.isAnyBlankOrNull(localData)) {
                BaseUtil.logDebugMsg(TAG, "本地不存在待上传的事件");
                return;
            }
            BaseUtil.logDebugMsg(TAG, "本地待上报的批量数据：" + localData);
            // The file is deleted only when the batch succeeds; after a failure the saved events
            // stay on disk for the next call.
            batchReport(mGameReportUrl, mGameAppId, "", localData, new Callable<Boolean>() {
                @Override
                public void call(Boolean data) {
                    if (data) {
                        FileUtil.deletePritatixFile(SAVE_SHUSHU_DATA);
                        BaseUtil.logDebugMsg(TAG, "数数上报本地数据成功，删除本地记录");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "数数上报本地数据异常");
        }
    }

    public void gameReport(Activity activity, String eventKey, String eventValue, final Callable<Boolean> callback) {

        // The callback is not called on this path, and it is not called when the event is saved
        // locally either.
        if (!isOpenShushu) {
            BaseUtil.logDebugMsg(TAG, "数数上报开启未开启 isOpenShushu=" + isOpenShushu);
            return;
        }
        try {
            if (PreCheck.isAnyBlankOrNull(mGameAppId) || PreCheck.isAnyBlankOrNull(mGameReportUrl)) {
                // The file holds a JSON array of JSON strings, one per event: a map with #time,
                // eventKey and the event's own fields. For example, eventKey "level" and value
                // {"lv":2} add one string holding "#time":"<capture
                // time>","eventKey":"level","lv":2 to the existing list.
                List<String> jsonList = new ArrayList<>();
                String localData = FileUtil.loadData(SAVE_SHUSHU_DATA);
                if (!PreCheck.isAnyBlankOrNull(localData)) {
                    BaseUtil.logDebugMsg(TAG, "本地已有数据：" + localData);
                    jsonList = JsonUtil.getInstance().fromJson(localData, List.class);
                }
                String format = "yyyy-MM-dd HH:mm:ss";
                // The time is taken when the event is saved, so batchReport later sends it as
                // #time instead of the flush time.
                String time = DateUtil.getTimeFormat(new Date(), format);
                Map<String, Object> map = new HashMap<>();
                map.put("#time", time);
                map.put("eventKey", eventKey);
                if (!PreCheck.isAnyBlankOrNull(eventValue)) {
                    JSONObject obj = new JSONObject(eventValue);
                    Iterator it = obj.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        map.put(key, obj.opt(key));
                    }
                }
                jsonList.add(JsonUtil.getInstance().toJson(map));

                String dataStr = JsonUtil.getInstance().toJson(jsonList);
                FileUtil.saveData(dataStr, SAVE_SHUSHU_DATA);
                BaseUtil.logDebugMsg(TAG, "未初始化完成前的上报保存到本地：" + dataStr);
                return;
            }
            eventReport(activity, mGameReportUrl, mGameAppId, "", eventKey, eventValue, callback);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "数数上报异常");
        }
    }

    public void eventReport(Activity activity, final String url, final String appid, final String type, final String eventKey, final String eventValue, final Callable<Boolean> callback) {
        // The activity is only checked for null; it is not used to build or send the report.
        if (activity == null) {
            BaseUtil.logDebugMsg(TAG, "数数上报失败，上下文为空");
            if (callback != null) {
                callback.call(false);
            }
            return;
        }

        // Core size 0, no upper limit and a SynchronousQueue: each task gets an idle thread or a
        // new one, and threads idle for 60 seconds end.
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(
                    0,
                    Integer.MAX_VALUE,
                    60L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The payload is built on the worker thread, so the default #time is the send
                    // time and the user fields are read as they are at that moment.
                    Map<String, Object> dataMap = getPublicParams(type);
                    if (!PreCheck.isAnyBlankOrNull(eventKey)) {
                        dataMap.put("#event_name", eventKey);
                    }

                    Map<String, Object> propMap = getCommonParams();
                    if (!PreCheck.isAnyBlankOrNull(eventValue)) {
                        JSONObject jsonObject = new JSONObject(eventValue);
                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            // Only #time is lifted to the top level; every other key goes into
                            // properties and replaces any common field of the same name, for
                            // example {"channel":"x"} overrides the configured channel.
                            if ("#time".equals(key)) {
                                dataMap.put("#time", jsonObject.opt(key));
                            } else {
                                propMap.put(key, jsonObject.opt(key));
                            }
                        }
                    }
                    dataMap.put("properties", propMap);

                    // The server gets three form fields, with the event itself as one JSON string
                    // under "data".
                    Map<String, Object> pMap = new HashMap();
                    pMap.put("appid", appid);
                    pMap.put("client", "1");
                    pMap.put("data", JsonUtil.getInstance().toJson(dataMap));

                    doReport(url, pMap, callback, TIMES_PUSH);
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "数数上报异常");
                    if (callback != null) {
                        callback.call(false);
                    }
                }
            }
        });

    }

    /**
     * batchReport takes the file format written by gameReport and sends all events in a single
     * request under "data_list". The public and common fields are built once and copied into each
     * event, so every event in the batch shares the same default #time. Unlike eventReport, an
     * exception here does not call the callback.
     */
    public void batchReport(final String url, final String appid, final String type, final String eventsValue, final Callable<Boolean> callback) {
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(
                    0,
                    Integer.MAX_VALUE,
                    60L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Object> dataList = new ArrayList<>();

                    Map<String, Object> commDataMap = getPublicParams(type);

                    Map<String, Object> commPropMap = getCommonParams();

                    List<String> jsonList = JsonUtil.getInstance().fromJson(eventsValue, ArrayList.class);
                    for (String json : jsonList) {
                        // Blank entries are skipped; an empty list still posts data_list as "[]".
                        if (PreCheck.isAnyBlankOrNull(json)) {
                            continue;
                        }
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.putAll(commDataMap);
                        Map<String, Object> propMap = new HashMap<>();
                        propMap.putAll(commPropMap);
                        JSONObject jsonObject = new JSONObject(json);
                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            if ("#time".equals(key)) {
                                dataMap.put("#time", jsonObject.opt(key));
                            } else if ("eventKey".equals(key)) {
                                dataMap.put("#event_name", jsonObject.opt(key));
                            } else {
                                propMap.put(key, jsonObject.opt(key));
                            }
                        }
                        dataMap.put("properties", propMap);
                        dataList.add(dataMap);
                    }

                    Map<String, Object> pMap = new HashMap();
                    pMap.put("appid", appid);
                    pMap.put("client", "1");
                    pMap.put("data_list", JsonUtil.getInstance().toJson(dataList));

                    doReport(url, pMap, callback, TIMES_PUSH);


                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "数数上报异常");
                }
            }
        });

    }

    /**
     * Success needs three things: a non-blank reply, no network-error text, and a JSON code of 0.
     * Any other reply is retried on the same worker thread. Each report starts with its own count
     * of TIMES_PUSH (3) retries, so a report that keeps failing is sent four times before the
     * callback gets false.
     */
    private void doReport(String url, Map<String, Object> params, final Callable<Boolean> callback, int timesPush) {
        String returnStr = HttpUtils.post(url, params);
        BaseUtil.logDebugMsg(TAG, "数数上报返回：" + returnStr);
        try {
            // A reply that is JSON but has no "code" makes getInt throw; the catch then reports
            // false without any retry.
            if (!PreCheck.isAnyBlankOrNull(returnStr) && !returnStr.contains("您当前网络不佳，请稍后再试") && new JSONObject(returnStr).getInt("code") == 0) {
                BaseUtil.logDebugMsg(TAG, "shushu report success");
                if (callback != null) {
                    callback.call(true);
                }
            } else {
                // The check uses the value before the decrement, so the counts go 3, 2, 1, 0: a
                // call made with 0 reports failure instead of retrying.
                if (timesPush-- < 1) {
                    BaseUtil.logDebugMsg(TAG, "shushu report fail");
                    if (callback != null) {
                        callback.call(false);
                    }
                    return;
                }
                // Retries run at once on the same thread, with no delay between attempts.
                doReport(url, params, callback, timesPush);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.call(false);
            }
        }
    }


    private Map<String, Object> getPublicParams(String type) {

        Map<String, Object> dataMap = new HashMap<>();
        try {
            String format = "yyyy-MM-dd HH:mm:ss";
            String time = DateUtil.getTimeFormat(new Date(), format);
            // #account_id takes the user's sid, or the userId when the sid is blank, and is ""
            // when no user is set.
            dataMap.put("#account_id", mUserBean != null ? (PreCheck.isAnyBlankOrNull(mUserBean.getSid()) ? mUserBean.getUserId() : mUserBean.getSid()) : "");
            dataMap.put("#time", time);

            if (PreCheck.isAnyBlankOrNull(type)) {
                dataMap.put("#type", "track");
            } else {
                dataMap.put("#type", type);
            }

            // The distinct id is cached on first use and stays empty until initShushu has set
            // mAndroidId.
            if (PreCheck.isAnyBlankOrNull(mDistinctId)) {
                mDistinctId  = mAndroidId;
            }
            dataMap.put("#distinct_id", mDistinctId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataMap;
    }

    private Map<String, Object> getCommonParams() {
        Map<String, Object> propMap = new HashMap<>();
        try {
            String account = mUserBean != null ? mUserBean.getUsername() : "";
            if (PreCheck.isAnyBlankOrNull(account)) {
                // A missing user or a blank username both give "" rather than leaving the key out.
                propMap.put("pritatix_account", "");
            } else {
                propMap.put("pritatix_account", account);
            }
            propMap.put("version", mSdkVersion);
            propMap.put("game_code", mGame);
            propMap.put("channel", mChannelNo);
            propMap.put("os_version", mOsVersion);
            propMap.put("device_name", mDeviceName);
            propMap.put("media", mMedia);
            propMap.put("androidid", mAndroidId);
            propMap.put("mac", mMac);
            propMap.put("screen_dpi", mResolution);
            // As with the distinct id, the device id is the encrypted android id, cached on first
            // use.
            if (PreCheck.isAnyBlankOrNull(mDeviceId)) {
                mDeviceId = mAndroidId;
            }
            propMap.put("device_id", mDeviceId);

            // gaid is added only after setGaid has stored a non-blank value.
            if (!PreCheck.isAnyBlankOrNull(mGaid)) {
                propMap.put("gaid", mGaid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return propMap;
    }

    /**
     * Returns null for null input, for a type that is neither String nor Map, and for text that is
     * not valid JSON, whose exception is caught here. A Map is returned as is, without copying or
     * checking the type.
     */
    private Map<String, Object> getParams(Object data) {
        Map<String, Object> params = null;
        try {
            if (data == null) {
                BaseUtil.logErrorMsg(TAG, "data 不能为空！");
                return params;
            }
            if (data instanceof String) {
                // 使用和普通访问json对象一样的调用方式获取数据
                JSONObject data_json = new JSONObject((String) data);
                params = jsonToHashMap(data_json);
            } else if (data instanceof Map) {
                params = (Map<String, Object>) data;
            } else {
                BaseUtil.logErrorMsg(TAG, "data 必须为map对象或者json字符串！");
                return params;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return params;
    }

    private Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        Iterator it = jsonObject.keys();
        // 遍历jsonObject数据，添加到Map对象
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            // optString turns every value into text: the number 5 becomes "5" and a nested object
            // becomes its JSON text.
            String value = jsonObject.optString(key);
            data.put(key, value);
        }
        return data;
    }
}
