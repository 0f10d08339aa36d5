/*
 * Connects the Adjust SDK to the plugin system. init reads the "adjust" entry from
 * SdkConfigManager and builds an AdjustConfig whose listeners log every tracking result, then
 * starts Adjust. It also hooks resume and pause for all of the application's activities and sends
 * a one-time activation event. eventReport turns a token and a JSON string into an AdjustEvent.
 * The event carries fixed game, channel and Android ID parameters, revenue for type "5" payments,
 * and every JSON field as a callback parameter. init must run first with an Activity, since
 * eventReport reads the stored context.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LtAdjust extends MonitorPlug implements PlugManager.IActivityActionListener {

    /**
     * Written by init and read by eventReport to get the Android ID.
     */
    private Context mContext;

    @Override
    public void init(final Context context) {
        this.mContext = context;
        // Registration happens before the config check, so the listener is added even when Adjust
        // is never started.
        PlugManager.getInstance().registerActivityActionListener(this);

        Map<String, Object> params = SdkConfigManager.getInstanse().getPlugConfig("adjust");
        // A missing or empty config stops here: Adjust is not started, no lifecycle hooks are
        // added and no activation event is sent.
        if (null == params || params.isEmpty()) {
            Log.e(ConstantUtil.TAG, "LT Adjust params 未配置 !");
            return;
        }

        // String.valueOf turns a missing key into the text "null" instead of a null reference, so
        // an absent token is passed on as that string.
        String appToken = String.valueOf(params.get("appToken"));
        String installToken = String.valueOf(params.get("installToken"));
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        try {
            String isSandbox = String.valueOf(params.get("isSandbox"));
            // Only the exact value "2" picks sandbox; a missing key becomes "null" and keeps
            // production, like any other value.
            if (isSandbox != null && isSandbox.length() > 0 && isSandbox.equals("2")) {
                environment = AdjustConfig.ENVIRONMENT_SANDBOX;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        config.setSendInBackground(true);
        config.setLogLevel(LogLevel.VERBOSE);

        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                // Success and failure of both events and sessions all go through logErrorMsg;
                // these listeners only log.
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[EventTrackingSucceeded]: " + adjustEventSuccess.toString());
            }
        });

        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[EventTrackingFailed]: " + adjustEventFailure.toString());
            }
        });

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[SessionTrackingSucceeded]: " + adjustSessionSuccess.toString());
            }
        });

        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[SessionTrackingFailed]: " + adjustSessionFailure.toString());
            }
        });

        // Every listener is set on the config before this call, which hands the config to Adjust.
        Adjust.onCreate(config);

        // The cast requires init's context to be an Activity; the callbacks then fire for every
        // activity of the application.
        Application application = ((Activity) context).getApplication();
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // The flag sits in its own preferences file and defaults to 0; the cast expects an Integer
        // to be stored under that key.
        int hasActivated = (Integer) SharedPreferencesUtil.get(context, "activate_report_file_adjust", "activate_reported_type_adjust", 0);
        if (hasActivated == 0) {   // 激活上报
            HashMap<String, String> acData = new HashMap<>();
            acData.put("type", "1");
            // The activation event uses installToken with data {"type":"1"}. The flag is set to 1
            // right after, whatever the tracking result, because eventReport catches its own
            // exceptions. Later launches skip this block.
            this.eventReport(installToken, JsonUtil.getInstance().toJson(acData));

            SharedPreferencesUtil.put(context, "activate_report_file_adjust", "activate_reported_type_adjust", 1);
        }
    }

    @Override
    public void eventReport(String token, String eventData) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Adjust key：" + token + "，value：" + eventData);

            // The three fixed parameters below are added to every event, before any taken from
            // eventData.
            AdjustEvent event = new AdjustEvent(token);

            // 扩张参数
            event.addCallbackParameter("gameCode", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
            event.addCallbackParameter("chennal", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
            event.addCallbackParameter("Androidid", PhoneUtil.getAndroidId(mContext));

            // Null or empty eventData sends the event with only the fixed parameters.
            if (!TextUtils.isEmpty(eventData)) {
                try {
                    JSONObject messageObj = new JSONObject(eventData);
                    // getString throws when "type" is absent, which sends the whole string to the
                    // fallback below.
                    String type = messageObj.getString("type");
                    if ("5".equals(type)) { // 支付事件包含 price 和 currency 参数
                        String price = messageObj.getString("price");
                        String currency = messageObj.getString("currency");
                        // Price arrives in hundredths of the currency unit: price "699" with
                        // currency "USD" gives revenue 6.99 USD. A missing price or currency, or a
                        // non-numeric price, throws into the fallback before any key is copied.
                        event.setRevenue(Double.parseDouble(price) / 100, currency);
                    }

                    Iterator<String> keyIterator = messageObj.keys();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        // Every key, including type and price, becomes a callback parameter with
                        // its value as text.
                        event.addCallbackParameter(key, messageObj.optString(key));
                    }
                } catch (Exception e) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Adjust 解析参数失败；");

                    // On any parse failure, the raw eventData is attached as one parameter named
                    // after the token. For example, token "abc" with data "oops" adds abc=oops.
                    event.addCallbackParameter(token, eventData);
                }
            }

            // Errors from building or tracking the event are only printed, so callers never see a
            // failure.
            Adjust.trackEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /**
     * Passes every resume and pause of the application's activities to Adjust; the other callbacks
     * do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            BaseUtil.logDebugMsg("Adjust", "Adjust.onResume()");
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            BaseUtil.logDebugMsg("Adjust", "Adjust.onPause()");
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

}
