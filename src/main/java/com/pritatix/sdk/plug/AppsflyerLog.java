/*
 * Connects the AppsFlyer SDK to the plug framework. init reads the "appsflyer" plug config,
 * switches on debug logging for sandbox value "2", starts tracking with a listener that only logs,
 * and caches the AppsFlyer UID. eventReport builds an event map from game properties, the Android
 * ID and a JSON value, then logs it through AppsFlyer. getData hands the cached UID to a callback.
 * init must run first, because the later methods read the state it sets.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerLog extends MonitorPlug implements PlugManager.IActivityActionListener {
	/**
	 * Stays null if init never ran, if the config or authKey was missing, or if an SDK call threw;
	 * getData then passes null.
	 */
	private String mAppsFlyerId;
	public AppsflyerLog() {
		 super();
	}

	/**
	 * Set by init and used by eventReport, so calling eventReport before init passes a null
	 * context.
	 */
	private Context mContext;
	@Override
	public void init(Context context) {
		mContext = context;
		PlugManager.getInstance().registerActivityActionListener(this);
		Map<String, Object> hashMap = SdkConfigManager.getInstanse().getPlugConfig("appsflyer");



		if(hashMap !=null && !hashMap.isEmpty()) {
			String key = StringUtil.getString(hashMap.get("authKey"));
			// Without a non-empty authKey the SDK is neither initialised nor started.
			if (key != null && !key.equals("")) {
				//appsflyer调试开关
				try{
					// String.valueOf turns an absent entry into the text "null", so only an exact
					// "2" turns on debug logging.
					String isSandbox = String.valueOf(hashMap.get("isSandbox"));
					if (isSandbox != null && isSandbox.length() > 0&&isSandbox.equals("2")) {
						//开发沙盒 2
						AppsFlyerLib.getInstance().setDebugLog(true);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				try {
					// Conversion and attribution results only go to the debug log; nothing here
					// forwards them to the game.
					AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
						@Override
						public void onConversionDataSuccess(Map<String, Object> conversionData) {
							BaseUtil.logDebugMsg(ConstantUtil.TAG, "conversionData: " + new Gson().toJson(conversionData));
						}

						@Override
						public void onConversionDataFail(String errorMessage) {
							BaseUtil.logDebugMsg(ConstantUtil.TAG, "error getting conversion data: " + errorMessage);
						}

						@Override
						public void onAppOpenAttribution(Map<String, String> attributionData) {
							BaseUtil.logDebugMsg(ConstantUtil.TAG, "attributionData: " + new Gson().toJson(attributionData));
						}

						@Override
						public void onAttributionFailure(String errorMessage) {
							BaseUtil.logDebugMsg(ConstantUtil.TAG, "error onAttributionFailure : " + errorMessage);
						}
					};
					// init must precede start, and the UID is read only after both succeed; an
					// exception skips the remaining calls.
					AppsFlyerLib.getInstance().init(key, conversionListener, context);
					AppsFlyerLib.getInstance().start(mContext);
					mAppsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				BaseUtil.logDebugMsg(ConstantUtil.TAG, "appsflyer key is null !!!");
			}
		}else{
			Log.e(ConstantUtil.TAG, "appsflyer params 未配置!");
		}
	}
	@Override
	public void eventReport(String key, String value) {
		try {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Appsflyer key：" + key + "，value：" + value);
			// These base fields go in first, so a JSON key of the same name copied below
			// overwrites them.
			Map<String, Object> eventValues = new HashMap<>();
			eventValues.put("gameCode",PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
			eventValues.put("channel",PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
			eventValues.put("Androidid", PhoneUtil.getAndroidId(mContext));
			if (!TextUtils.isEmpty(value)) {
				try {
					JSONObject jsonObject = new JSONObject(value);
					String type = jsonObject.getString("type");
					if ("5".equals(type)) {   //支付
						String _revenue = jsonObject.getString("price");
						String _currency = jsonObject.getString("currency");     //货币单位
						// Prices arrive in hundredths: a price of "499" becomes af_revenue 4.99.
						eventValues.put("af_revenue", Double.parseDouble(_revenue) / 100.0);
						eventValues.put("af_currency", _currency);
					}
					// Every JSON key, including type, price and currency, is also copied as a
					// string.
					for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
						String k = (String) iterator.next();
						eventValues.put(k, jsonObject.optString(k));
					}
				} catch (Exception e) {
					// Used when the value is not a JSON object, lacks type, or is a type-5 value
					// without a numeric price or a currency; the raw value is stored under the
					// event name, and entries put before the failure stay in the map.
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 AppsFlyer 解析参数失败；");
					eventValues.put(key, value);
				}
			}
			// The event is sent whether or not the value was empty or parsed; the listener only
			// logs the outcome.
			AppsFlyerLib.getInstance().logEvent(mContext, key, eventValues, new AppsFlyerRequestListener() {
				@Override
				public void onSuccess() {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "AppsFlyerEvent sent successfully");
				}

				@Override
				public void onError(int errorCode, String errorDescription) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "AppsFlyerEvent failed to be sent:\n" +
							"Error code: " + errorCode + "\n"
							+ "Error description: " + errorDescription);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onStart() { }

	@Override
	public void onStop() { }

	@Override
	public void onPause() { }

	@Override
	public void onResume() { }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }

	@Override
	public boolean onNewIntent(Intent intent) { return false; }

	@Override
	public void onDestroy() { }

	@Override
	public void getData(String eventName, Callable call) {
		super.getData(eventName, call);
		if (call != null)
			call.call(mAppsFlyerId);
	}
}
