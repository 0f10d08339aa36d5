/*
 * Posts charge-log reports through HttpUtils.asyncPost on a single-thread executor. A report is
 * retried while the reply is neither blank nor "success". report() resets the static counter
 * TIMES_PUSH to 3 and then posts; each unsuccessful reply decrements the counter and queues
 * another attempt. The counter is shared by the whole class, so a new report() call also resets
 * the budget of any report still retrying. Outcomes are only logged; nothing is returned to the
 * caller.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChargeLogReportUtils {

    public static final String CHARGE_REPORT_URL = "/log/chargeLogReport.do"; //充值上报接口
    /**
     * Not final: report() rewrites it and doReport decrements it.
     */
    private static int TIMES_PUSH = 3;
    private static ExecutorService mExecutor;

    private ChargeLogReportUtils() {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public static ChargeLogReportUtils getInstance() {
        return ChargeLogReportUtilHolder.INSTANCE;
    }

    public void report(final Context context, final String url, final Map<String, Object> params, final String game) {
        TIMES_PUSH = 3;
        doReport(context, url, params, game);
    }

    private void doReport(final Context context, final String url, final Map<String, Object> params, final String game) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils.asyncPost(url, params, new Callable<String>() {
                    @Override
                    public void call(String result) {
                        // A blank reply is logged and not retried.
                        if (PreCheck.isAnyBlank(result)) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "chargeReport report result is null ! ");
                        } else if ("success".equals(result)) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "chargeReport report success");
                        } else {
                            // Post-decrement compares the old value. From 3, requests go out at 3,
                            // 2, 1 and 0, four in all; the fourth failing reply sees 0, leaves -1,
                            // and the log prints -1.
                            if (TIMES_PUSH-- < 1) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "chargeReport report fail " + TIMES_PUSH);
                            } else {
                                doReport(context, url, params, game);
                            }
                        }
                    }
                });
            }
        });
    }

    private static class ChargeLogReportUtilHolder {
        private static final ChargeLogReportUtils INSTANCE = new ChargeLogReportUtils();
    }
}
