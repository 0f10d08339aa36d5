/*
 * Sends a birth-date report over HTTP with bounded retries, and keeps a stored list of failed
 * report payloads. report() queues doReport on a single-thread executor, which posts the
 * parameters through HttpUtils.asyncPost. The response callback then picks one of three outcomes:
 * success, a retry with a smaller counter, or a final failure string passed to the caller's
 * Callable. getAddBirthReportParams builds the signed parameter map the report sends.
 * saveFailData, getFailData and cleanFailData all read or write one JSON string list under a
 * single SharedPreferences entry.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddBirthReportUtils {
    /**
     * Retry budget, not an attempt count: doReport retries while the counter is at least 1, so 3
     * allows up to four requests (at 3, 2, 1 and 0).
     */
    private static final int TIMES_PUSH = 3;
    /**
     * Static, yet assigned in the private constructor, which the holder runs once; every doReport
     * submits to this one thread, so report tasks start in submission order.
     */
    private static ExecutorService mExecutor;

    private AddBirthReportUtils() {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * The holder class initializes on the first call, creating the instance and the executor; JVM
     * class initialization does this once even with concurrent callers.
     */
    public static AddBirthReportUtils getInstance() {
        return AddBirthReportUtilHolder.INSTANCE;
    }

    /**
     * The callable, when non-null, is given outcome strings such as "success", "record is exist ,
     * success ", "fail" or "fail 3 times".
     */
    public void report(final String url, final Map<String, Object> params, final Callable<String> callable) {
        doReport(url, params, callable, TIMES_PUSH);
    }

    /**
     * timesPush is the remaining retry budget; a retry re-enters through the executor with
     * timesPush - 1 rather than looping, reusing the same url, params and callable.
     */
    private void doReport(final String url, final Map<String, Object> params, final Callable<String> callable, final int timesPush) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils.asyncPost(url, params, new Callable<String>() {
                    @Override
                    public void call(String result) {
                        // A blank response is a final failure with no retry.
                        if (PreCheck.isAnyBlank(result)) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report result is null ! ");
                            if (callable != null) {
                                callable.call("fail");
                            }
                        } else {
                            // A response containing this poor-network text is retried before any
                            // JSON parsing; at timesPush 0 it ends with "fail 3 times" instead.
                            if (result.contains("您当前网络不佳，请稍后再试")) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report network weak ! ");
                                if (timesPush < 1) {
                                    if (callable != null) {
                                        callable.call("fail 3 times");
                                    }
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report network weak fail " + timesPush );
                                    return;
                                }
                                doReport(url, params, callable, timesPush - 1);
                                return;
                            }
                            try {
                                // A parse failure lands in the catch below and ends as "fail"
                                // without a retry.
                                Map map = JsonUtil.fromJson(result);
                                String status = String.valueOf(map.get("status"));
                                // A blank status logs and returns without calling the callable and
                                // without retrying.
                                if (PreCheck.isAnyBlank(status)) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "add birth report result is error !");
                                    return;
                                }
                                // Status "1" is success, the same text as
                                // BaseConstantUtil.STATUS_SUCCESS.
                                if ("1".equals(status)) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report success");
                                    if (callable != null) {
                                        callable.call("success");
                                    }
                                    return;
                                }
                                // Status 70013 is passed to the caller as a success because the
                                // record already exists, with no retry.
                                if ("70013".equals(status)) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report success 70013");
                                    if (callable != null) {
                                        callable.call("record is exist , success ");
                                    }
                                } else if (timesPush < 1) {
                                    if (callable != null) {
                                        callable.call("fail 3 times");
                                    }
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report fail " + timesPush);
                                } else {
                                    doReport(url, params, callable, timesPush - 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callable != null) {
                                    callable.call("fail");
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns username, birth and sign, where sign is the lowercase MD5 of username + birth +
     * BaseConstantUtil.G_1 in that order, so reordering changes the sign; returns null if building
     * fails.
     */
    public static Map<String, Object> getAddBirthReportParams(Context context, String birth, UserBean user) {
        try {
            Map<String, Object> params = new HashMap<>();
            // A null user gives an empty username, which still goes into both the sign input and
            // the map.
            String account = "";
            if (user != null) {
                account = user.getUsername();
            }
            String sign = MD5Util.getMd5(account + birth + BaseConstantUtil.G_1);
            if (!PreCheck.isAnyBlank(sign)) {
                sign = sign.toLowerCase();
            }
            params.put("username", account);
            params.put("birth", birth);
            params.put("sign", sign);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "addbirth report 参数生成错误");
        }
        return null;
    }

    /**
     * Appends data to the JSON list under fail_report_data in the oversea_birth_year_choose_file
     * preferences; blank data is ignored, duplicates are kept, and errors are only printed.
     */
    public void saveFailData(Context context, String data) {
        try {
            if (PreCheck.isAnyBlank(data)) {
                return;
            }

            List<String> failDatas = null;
            String failString = (String) SharedPreferencesUtil.get(context, "oversea_birth_year_choose_file",
                    "fail_report_data", "");
            if (!PreCheck.isAnyBlank(failString)) {
                // A stored string that is not a JSON string list throws here; the catch below then
                // skips saving the new entry.
                failDatas = JsonUtil.getInstance().fromJson(failString, new TypeToken<List<String>>() {}.getType());
            }
            // Starts a new list when nothing is stored or parsing gives null.
            if (failDatas == null) {
                failDatas = new ArrayList<>();
            }
            failDatas.add(data);
            String saveString = new Gson().toJson(failDatas);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, " addbirth setFailData: data = " + saveString);
            SharedPreferencesUtil.put(context, "oversea_birth_year_choose_file",
                    "fail_report_data", saveString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when nothing is stored or parsing fails, so callers must
     * null-check.
     */
    public List<String> getFailData(Context context) {
        try {
            List<String> failDatas = null;
            String failString = (String) SharedPreferencesUtil.get(context, "oversea_birth_year_choose_file",
                    "fail_report_data", "");
            if (!PreCheck.isAnyBlank(failString)) {
                failDatas = JsonUtil.getInstance().fromJson(failString, new TypeToken<List<String>>() {}.getType());
            }
            return failDatas;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes an empty string over the list, the same default that getFailData and saveFailData
     * pass when reading.
     */
    public void cleanFailData(Context context) {
        SharedPreferencesUtil.put(context, "oversea_birth_year_choose_file",
                "fail_report_data", "");
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class.
     */
    private static class AddBirthReportUtilHolder {
        private static final AddBirthReportUtils INSTANCE = new AddBirthReportUtils();
    }
}
