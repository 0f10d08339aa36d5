/*
 * Sends report data to the log server without waiting, and appends error lines to a local file.
 * Both report methods build a parameter map and resolve the URL as the configured log base plus
 * either the configured API path or a built-in default. They then pass it to HttpUtils.asyncPost,
 * whose main-thread callback only logs the reply. saveLog writes under the SDK's file directory
 * and logs any I/O error instead of throwing.
 */
package com.pritatix.sdk.util;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志上报：游戏事件日志、渠道广告事件（POST 到配置 logUrl 下的路径，路径可由配置 urlApis 覆盖），
 * 以及本地错误日志文件。
 */
public class ExceptionReportUtil {

    private static final String EVENT_LOG_API = "/log/eventLog.do";

    private static final String AD_EVENT_LOG_API = "/log/adEventLog.do";

    private static final String LOG_FILE = "error_log.txt";

    private static String getReportUrl(String apiKey, String defaultApi) {
        String api = SdkConfigManager.getInstanse().getUrlApi(apiKey);
        // When the config gives no usable path for apiKey, defaultApi is appended; for example,
        // with no "eventLog" entry the URL ends in /log/eventLog.do.
        return SdkConfigManager.getInstanse().getLogUrl() + (PreCheck.isAnyBlank(api) ? defaultApi : api);
    }

    private static void post(final String url, Map<String, Object> params) {
        HttpUtils.asyncPost(url, params, new Callable<String>() {
            @Override
            public void call(String result) {
                // Reports are fire-and-forget: a network failure arrives here as
                // HttpUtils.NET_ERROR_MSG and is only logged.
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "report " + url + " : " + result);
            }
        });
    }

    /**
     * 上报游戏事件；encode 为 true 时 data 经 AesUtil.aesEncrypt 编码。
     */
    public static void eventLog(Activity activity, boolean encode, String event, String json, String game,
                                String channelNo) {
        Map<String, Object> params = new HashMap<>();
        // A null game or channelNo is left out of the request entirely, because HttpUtils.formBody
        // skips null values.
        params.put("game", game);
        params.put("channelNo", channelNo);
        params.put("event", event);
        params.put("data", encode ? AesUtil.aesEncrypt(json) : json);
        // Tells the server how to read data: "1" means it was encrypted, "0" means raw JSON.
        params.put("encode", encode ? "1" : "0");
        // Uses the device's local clock in a 24-hour year-month-day hour:minute:second form.
        params.put("time", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
        post(getReportUrl("eventLog", EVENT_LOG_API), params);
    }

    /**
     * 上报渠道广告事件，游戏给出的字段加上游戏与渠道号。
     */
    public static void doReportAdLog(Map<String, Object> data) {
        // Copying leaves the caller's map unchanged, and game and channelNo overwrite any keys of
        // the same name the caller passed.
        Map<String, Object> params = new HashMap<>(data);
        params.put("game", SdkConfigManager.getInstanse().getGame());
        params.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        post(getReportUrl("adEventLog", AD_EVENT_LOG_API), params);
    }

    /**
     * 追加一行到 files/pritatixSdk/error_log.txt。
     */
    public static void saveLog(String msg) {
        try {
            File dir = new File(FileUtil.getPritatixPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileUtil.writeLine(new File(dir, LOG_FILE), msg);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "saveLog: " + e.getMessage());
        }
    }
}
