/*
 * Starts Firebase, logs analytics events with the game code and channel attached, and fetches the
 * FCM token for a listener registered by the game. init initializes Firebase, logs a one-time
 * Install event guarded by a SharedPreferences flag, and then requests the token. A failed fetch
 * is retried once through getTokenAgain. Delivery needs both hasGetResult and mCallback, so
 * whichever comes second, token completion or setGlobalNotificationListener, triggers the single
 * JSON answer. sendResult then clears the listener.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GoogleAnalytics extends MonitorPlug {
    private final String INSTALL = "Install";
    private Callable<Object> mCallback;
    private String firebaseToken;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Never reset, so across this object's life at most one automatic retry follows a failure.
     */
    private boolean hasGetTokenAgain = false;
    /**
     * Set once the fetch is final (success, second failure, or init failure). sendResult stays
     * silent until then.
     */
    private boolean hasGetResult = false;

    /**
     * With getAgain true, a listener that finds a final result but no token starts a fresh fetch
     * instead of receiving an error. If the token is not final yet, this returns quietly and
     * onComplete delivers later.
     */
    @Override
    public void setGlobalNotificationListener(Callable<Object> callBack) {
        mCallback = callBack;
        sendResult(true);
    }

    @Override
    public void init(Context context) {
        try {
            // init firebase
            FirebaseApp.initializeApp(context);
            // init analytics
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

            // report the install event once
            Integer reported_type = (Integer) SharedPreferencesUtil.get(context, "activate_report_file_firebase", "activate_reported_type_firebase", 0);
            // A stored 0 (the default on first run) means Install was never reported. Writing 1
            // afterwards makes later inits skip it.
            if (reported_type == 0) {
                Map<String, String> activate = new HashMap<>();
                activate.put("type", "1");
                eventReport(INSTALL, JsonUtil.getInstance().toJson(activate));
                SharedPreferencesUtil.put(context, "activate_report_file_firebase", "activate_reported_type_firebase", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasGetResult = true;
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Firebase init error!");
            return;
        }

        // init firebase token
        getToken();
    }

    /**
     * value is parsed as a JSON object whose "type" key is required: without it getString throws
     * and the whole raw value is stored under the event key. For type "5", price is in hundredths,
     * so "1999" logs value 19.99 with the given currency. Every JSON key is then also copied as a
     * string, so "price" appears as well.
     */
    @Override
    public void eventReport(final String key, String value) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Firebase " + " key：" + key + "，value：" + value);
        Bundle bundle = new Bundle();
        // report the gameCode and channel by default
        bundle.putString("gameCode", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        bundle.putString("chennal", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));

        if (!TextUtils.isEmpty(value)) {
            try {
                // extra params
                JSONObject valueJson = new JSONObject(value);
                // if pay type, put value and currency
                if ("5".equals(valueJson.getString("type"))) {
                    String price = valueJson.getString("price");
                    String currency = valueJson.getString("currency");
                    bundle.putDouble("value", Double.parseDouble(price) / 100);
                    bundle.putString("currency", currency);
                }

                Iterator<String> keys = valueJson.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    bundle.putString(next, valueJson.optString(next));
                }
            } catch (Exception e) {
                bundle.putString(key, value);
            }
        }
        // Null when init has not run or failed before getInstance, and the event is then dropped.
        // init itself sets this before logging Install.
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(key, bundle);
        }
    }

    /**
     * Needs a "userId" string. Any failure, including a null mFirebaseAnalytics, is swallowed and
     * no event is logged.
     */
    @Override
    public void login(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            Bundle bundle = new Bundle();
            bundle.putString("userId", jsonObject.getString("userId"));
            mFirebaseAnalytics.logEvent("login", bundle);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike eventReport's price, money is used as given, so "6.99" logs 6.99. A missing
     * pritatixNo also drops the event silently.
     */
    @Override
    public void pay(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            Bundle bundle = new Bundle();
            bundle.putString("pritatixNo", jsonObject.getString("pritatixNo"));
            // An empty or non-numeric money value throws and drops the event.
            bundle.putDouble("value", new BigDecimal(jsonObject.optString("money")).doubleValue());
            bundle.putString("currency", jsonObject.optString("currency"));
            mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
        } catch (Exception e) {
        }
    }

    /**
     * The fetch is asynchronous. Every failure path, synchronous or in onComplete, goes through
     * getTokenAgain, which bounds retries to one.
     */
    private void getToken() {
        try {
            // Get token
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            try {
                                if (task == null) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "Get FCM token failed: onComplete callback == null!");
                                    getTokenAgain();
                                    return;
                                }
                                if (!task.isSuccessful()) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "Fetching FCM registration token failed", task.getException());
                                    getTokenAgain();
                                    return;
                                }
                                //success
                                firebaseToken = task.getResult();
                                if (TextUtils.isEmpty(firebaseToken)) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "FCM token is empty", task.getException());
                                    getTokenAgain();
                                    return;
                                }

                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "Firebase token：" + firebaseToken);
                                // Marked final before sending, so that a listener set later still
                                // receives the stored token.
                                hasGetResult = true;
                                sendResult(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "FCM analyze token failed!");
                                getTokenAgain();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FCM init failed!");
            getTokenAgain();
        }
    }

    /**
     * First failure: fetch again. Second failure: mark the result final and send the error JSON,
     * or hold it until a listener appears. For example: fail, retry, fail, then
     * {"cType":"OverseasFirebaseTokenCallback","error":"Get FCM token failed."}.
     */
    private void getTokenAgain() {
        if (!hasGetTokenAgain) {
            hasGetTokenAgain = true;
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Get token failed, getting again.");
            getToken();
        } else {
            hasGetResult = true;
            sendResult(false);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Get token again failed, callback to the game.");
        }
    }

    /**
     * hasGetResult: callback result if success or have got twice
     * getAgain :get token again if not currently
     */
    private void sendResult(boolean getAgain) {
        try {
            if (!hasGetResult || mCallback == null) {
                return;
            }
            String result;
            if (!TextUtils.isEmpty(firebaseToken)) {
                Map<String, String> map = new HashMap<>();
                map.put("cType", "OverseasFirebaseTokenCallback");
                map.put("firebaseToken", firebaseToken);
                result = new Gson().toJson(map);
                mCallback.call(result);
            } else {
                // getAgain is true only from setGlobalNotificationListener. If the retry has
                // already been used, a failure of this fetch goes straight to the error answer.
                if (getAgain) {
                    // not currently, get again
                    getToken();
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("cType", "OverseasFirebaseTokenCallback");
                map.put("error", "Get FCM token failed.");
                result = new Gson().toJson(map);
                mCallback.call(result);
            }

            // Clearing the listener means it receives exactly one answer. The result stays, so a
            // listener set later receives the held token.
            mCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Callback get token result failed.");
        }
    }
}
