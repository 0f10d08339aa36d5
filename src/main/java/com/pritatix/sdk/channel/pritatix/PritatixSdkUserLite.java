/*
 * Drives the SDK's account requests against the login and pay servers: password and automatic
 * login, guest login and quick registration, third-party binding and bind checks, guest upgrade,
 * game-account activation, email sends, order-status queries and privacy-consent reporting. Each
 * public entry point first fills a UserBean or a parameter string on the calling thread, usually
 * encrypting a key or cookie with BaseConstantUtil.G_1. It then starts a new Thread that posts
 * through HttpUtils.httpPostJson. Results come back only asynchronously. They arrive either as
 * Handler messages whose what is one of the BaseConstantUtil MSG_ codes, with a Bundle payload, or
 * through a Callable callback. The getLoginUserInfo helpers and the notify methods fix the Bundle
 * keys the receiving Handler reads, so the login, registration and upgrade flows all report in the
 * same shape.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PritatixSdkUserLite {

	/**
	 * Selector for sendEmail; any int other than EMAIL_ACTIVATE or EMAIL_FINDPWD makes sendEmail
	 * return without sending a request.
	 */
	public static final int EMAIL_ACTIVATE = 0;

	public static final int EMAIL_FINDPWD = 1;

	/**
	 * Endpoint paths here are appended to SdkConfigManager's login URL, except
	 * PRITATIX_GET_ORDER_STATUS, which getPayOrderStatus appends to the pay URL.
	 */
	public static final String PRITATIX_LOGIN = "/login/sdkLogin.do";

	public static final String PRITATIX_CHECKLOGIN = "/login/sdkCheckLogin.do";
	
	public static final String PRITATIX_GUEST_LOGIN = "/login/guestLogin.do";

	public static final String PRITATIX_FAST_REGISTER = "/login/fastRegister.do";

	public static final String PRITATIX_BIND_THIRED = "/login/bindAccount.do";

	public static final String PRITATIX_CHECK_CHANNEL_BIND = "/login/checkChannelBindStatus.do";

	public static final String PRITATIX_CHECK_EXIST = "/login/checkAccountExist.do";

	public static final String PRITATIX_EMAIL_REGISTER = "/login/emailRegister.do";

	public static final String PRITATIX_GUEST_ACCOUNT_UPGRADE = "/login/upgradeAccount.do";

	public static final String PRITATIX_ADD_BIRTH = "/login/addBirth.do";

	public static final String PRITATIX_ACTIVATE_GAME = "/login/activateGame.do";

	public static final String PRITATIX_SEND_ACTIVATE_EMAIL = "/login/resendActivateEmail.do";

	public static final String PRITATIX_SEND_FINDPWD_EMAIL = "/login/sendFindPwdEmail.do";

	public static final String PRITATIX_GET_ORDER_STATUS = "/pay/getPayOrderStatus.do";

	/**
	 * Logs in either from stored credentials (isAuto) or from a typed username and password, and
	 * reports only through handler. On the auto path an empty userpwd selects the check-login
	 * endpoint with the sid cookie in key; otherwise the mobile check-login endpoint gets it in
	 * cookie. A manual login sends username|userpwd|game encrypted as key, plus the device serial
	 * and os "1". The response then decides among login success, an MSG_ACTION asking the caller
	 * to start another flow, and login failure.
	 */
	public static void doSdkLogin(final Activity activity, final UserBean userBean, final Handler handler,
			final boolean isAuto) {
		// The cancel listener is empty, so cancelling the dialog does not stop the request thread
		// started below.
		ProgressUtil.show(activity, ResUtil.getLocalString("lt_android_wait_login_msg"), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		if (isAuto) {
			userBean.setArea(PhoneUtil.mArea);
			// The encrypted sid cookie is computed for both auto branches; only the field it is
			// stored in differs.
			String cookie = CookieUtil.encryptMobileCookie(userBean.getSid(), BaseConstantUtil.G_1);
			if (TextUtils.isEmpty(userBean.getUserpwd())) {
				userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_CHECKLOGIN);
				userBean.setKey(cookie);
			} else {
				userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + "/login/mobileCheckLogin.do");
				userBean.setCookie(cookie);
			}
		} else {
			userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl()+PRITATIX_LOGIN);
			userBean.setSerial(PhoneUtil.getUniqueSerial(activity));
			userBean.setOs("1");
			userBean.setKey(CookieUtil.encryptMsg(
					userBean.getUsername()+"|"+userBean.getUserpwd()+"|"+userBean.getGame(),
					BaseConstantUtil.G_1));
		}
		new Thread(new Runnable() {
			public void run() {
				// userBean.toString() is the request body, so every setter above must run before
				// start(); the request runs off the calling thread.
				BaseBean result = HttpUtils.httpPostJson(BaseBean.class, userBean.getUrl(), userBean.toString());
				// A null result means the call or its parsing failed, and the caller gets
				// MSG_LOGIN_FAIL with the data-parse status code.
				if (result == null) {
					loginFailNotify(String.valueOf(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION), ResUtil.getLocalString("lt_android_data_format_msg"), null,
							handler);
				} else if ("success".equals(result.getStatus()) || "1".equals(result.getStatus()) ) {
					// Success is either status "success" or "1"; the message field holds a further
					// JSON object with the session fields.
					Map<String, Object> data = JsonUtil.fromJson(result.getMessage());
					if (data == null) {
						loginFailNotify(String.valueOf(BaseConstantUtil.STATUS_LOGIN_RETURN_NULL), ResUtil.getLocalString("lt_android_login_fail_msg"), null, handler);
					} else {
						userBean.setTimestamp(StringUtil.getString(data.get("timestamp")));
						userBean.setToken(StringUtil.getString(data.get("token")));
						// When the server sends no token, the cookie field is used instead, so the
						// bundle's token key holds whichever of the two came back.
						if (TextUtils.isEmpty(userBean.getToken())) {
							userBean.setToken(StringUtil.getString(data.get("cookie")));
						}
						userBean.setWarnEndDate(StringUtil.getString(data.get("warnEndDate")));
						// Only a manual login takes sid and cmtBirth from the server; an auto
						// login keeps the sid already in userBean.
						if(!isAuto)
						{
							userBean.setSid(StringUtil.getString(data.get("sid")));
							userBean.setCmtBirth(StringUtil.getString(data.get("cmtBirth")));	
						}
						
						userBean.setBind(StringUtil.getString(data.get("bind")));
						// Account status comes from the response type and defaults to "1" when
						// type is empty.
						userBean.setStatus(TextUtils.isEmpty(result.getType())?"1":result.getType());
						Bundle bundle = getLoginUserInfo(userBean);
						
						bundle.putString("priority", StringUtil.getString(data.get("priority")));
						// The isRegister flag is put only when the value equals the string "1";
						// otherwise the key stays absent, and Bundle.getBoolean on the receiver
						// yields false.
						if ("1".equals(data.get("isRegister"))) {
							bundle.putBoolean("isRegister", true);
						}
						// Success is posted before the account is saved, so the receiver may start
						// handling it before the save has run.
						loginSuccessNotify(bundle, null, handler);
						// Guest usernames and auto logins are not saved; a manual login is saved
						// after its userpwd is replaced with getPwd().
						if(!isAuto && !PritatixUserManagerLite.getInstance().isGuestUser(userBean.getUsername()))
						{
							userBean.setUserpwd(userBean.getPwd());
							PritatixUserManagerLite.getInstance().savePritatixUser(activity, userBean);
						}
					}
				} else if("10018".equals(result.getStatus()))
				{
					//升级或激活
					UserBean item = PritatixUserManagerLite.getInstance().getLoginUser();
					// For status 10018 the code looks at the currently stored login user. If that
					// user is a fast account, the caller is asked for action "upgradeAccount" and
					// gets that user's sid; otherwise the action is "activateGame". Both messages
					// carry the typed username and password for the follow-up call to
					// upgradeAccount or activateGame.
					if(item != null && "1".equals(item.getIsFast()))
					{
						//游客账号转正
						Bundle bundle = new Bundle();
						bundle.putString("action", "upgradeAccount");
						bundle.putString("username", userBean.getUsername());
						bundle.putString("userpwd", userBean.getUserpwd());
						bundle.putString("sid", item.getSid());
						// obtainMessage binds the message to handler, so sendMessage delivers it
						// on the handler's own thread.
						Message msg = handler.obtainMessage();
						msg.what = BaseConstantUtil.MSG_ACTION;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else
					{
						//游戏账号转正
						Bundle bundle = new Bundle();
						bundle.putString("action", "activateGame");
						bundle.putString("username", userBean.getUsername());
						bundle.putString("userpwd", userBean.getUserpwd());
						Message msg = handler.obtainMessage();
						msg.what = BaseConstantUtil.MSG_ACTION;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}
				else {
					// Only an auto login turns status 10001 into a guestLogin action; on a manual
					// login it falls through to the failure message below.
					if (isAuto && "10001".equals(result.getStatus())) { // 游客登录
						Bundle bundle = new Bundle();
						bundle.putString("action", "guestLogin");
						Message msg = handler.obtainMessage();
						msg.what = BaseConstantUtil.MSG_ACTION;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					else if ("10003".equals(result.getStatus())) {
						// Status 10003 shows a tip dialog whose left button calls the SDK helper
						// with type "1"; both buttons return false. The failure message below is
						// still sent.
						OverseaShowTipDialogManager.getInstanse().showBanLoginForViolationRecharge(activity,
								new OverseaShowTipDialogManager.DClickListener() {
									@Override
									public boolean left() {
										PritatixSDK.getInstance().helper("1", "", "", null);
										return false;
									}

									@Override
									public boolean right() {
										return false;
									}
								});
					}
					
					// 区域限制
					String errorCode = "";
					// For status 70024 the server's data, with sid and channelType added, goes out
					// as MSG_AREA_STINT. The failure message below still follows with code 70024,
					// so the handler receives two messages.
					if ("70024".equals(result.getStatus())) {
						errorCode = "70024";
						Map<String, Object> data = JsonUtil.fromJson(result.getMessage());
						data.put("sid", userBean.getSid());
						data.put("channelType", userBean.getChannelType());
						loginAreaStint(handler, data);
					}
					// If a localized text exists for the status code, the message becomes "<login
					// text>,<code text>(<server message>)" with an empty status. For example,
					// login text L, code text C and message M give "L,C(M)". With no localized
					// text, the server's type and raw message are passed on unchanged.
					String status = ResUtil.getLocalErrorcodeString(result.getStatus());
					if (PreCheck.isAnyBlankOrNull(status)) {
						loginFailNotify(result.getType(), result.getMessage(), null, handler, errorCode);
					} else {
						String loginText = ResUtil.getLocalString("lt_android_login_login_text");
						if (!PreCheck.isAnyBlankOrNull(loginText)) {
							status = loginText + "," + status;
						}
						status = status + "(" + result.getMessage() + ")";
						loginFailNotify("", status, null, handler, errorCode);
					}
				}
			}
		}).start();
	}

	/**
	 * Copies the session fields of userBean into the bundle keys the login Handler reads; the
	 * overload below rebuilds a UserBean from the same keys. Password fields are not copied, and
	 * keys added afterwards, such as priority or isRegister, are not read back.
	 */
	public static Bundle getLoginUserInfo(UserBean userBean) {
		Bundle bundle = new Bundle();
		bundle.putString("username", userBean.getUsername());
		bundle.putString("token", userBean.getToken());
		bundle.putString("timestamp", userBean.getTimestamp());
		bundle.putString("status", userBean.getStatus());
		bundle.putString("sid", userBean.getSid());
		bundle.putString("bind", userBean.getBind());
		bundle.putString("warnEndDate", userBean.getWarnEndDate());
		bundle.putString("privacyEndDate", userBean.getPrivacyEndDate());
		bundle.putString("nickName", userBean.getNickName());
		bundle.putInt("channelType", userBean.getChannelType());
		bundle.putString("thirdImageUrl", userBean.getThirdImageUrl());
		bundle.putString("cmtBirth", userBean.getCmtBirth());
		return bundle;
	}

	/**
	 * channelType is read with getInt, so a bundle without that key yields 0.
	 */
	public static UserBean getLoginUserInfo(Bundle bundle) {
		UserBean userBean = new UserBean();
		userBean.setUsername(bundle.getString("username"));
		userBean.setTimestamp(bundle.getString("timestamp"));
		userBean.setToken(bundle.getString("token"));
		userBean.setStatus(bundle.getString("status"));
		userBean.setSid(bundle.getString("sid"));
		userBean.setBind(bundle.getString("bind"));
		userBean.setWarnEndDate(bundle.getString("warnEndDate"));
		userBean.setPrivacyEndDate(bundle.getString("privacyEndDate"));
		userBean.setNickName(bundle.getString("nickName"));
		userBean.setChannelType(bundle.getInt("channelType"));
		userBean.setThirdImageUrl(bundle.getString("thirdImageUrl"));
		userBean.setCmtBirth(bundle.getString("cmtBirth"));
		return userBean;
	}

	/**
	 * type travels in msg.obj. Callers use it for the channel name and pass null for plain SDK
	 * logins.
	 */
	public static void loginSuccessNotify(Bundle bundle, String type, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.setData(bundle);
		msg.obj = type;
		msg.what = BaseConstantUtil.MSG_LOGIN_SUCCESS;
		handler.sendMessage(msg);
	}

	public static void loginFailNotify(String status, String message, String type, Handler handler) {
		loginFailNotify(status, message, type, handler, "");
	}

	/**
	 * Unlike the other notify helpers, this one accepts a null handler and logs instead of
	 * sending. It also catches any error from building or sending the message. code lets the
	 * receiver tell region-restricted failures ("70024") from others; the four-argument overload
	 * sends an empty code.
	 */
	public static void loginFailNotify(String status, String message, String type, Handler handler, String code) {
		if (handler != null) {
			try {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("status", status);
				bundle.putString("memo", message);
				bundle.putString("code", code);
				msg.what = BaseConstantUtil.MSG_LOGIN_FAIL;
				msg.obj = type;
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "登录失败通知handler为空");
		}
	}

	/**
	 * Builds the region-restriction message. userId always comes from sid. isGuest is set only
	 * when priority is the string "0": it is "1" when channelType reads "0" and "0" otherwise.
	 * With priority missing or different, isGuest is absent. sendToTarget needs a non-null
	 * handler.
	 */
	public static void loginAreaStint(Handler handler, Map<String, Object> data) {
		Bundle bd = new Bundle();
		bd.putString("userId", StringUtil.getString(data.get("sid")));
		if ("0".equals(data.get("priority"))) {
			// 游客
			if ("0".equals(StringUtil.getString(data.get("channelType")))) { // 普通游客
				bd.putString("isGuest", "1");
			} else {
				bd.putString("isGuest", "0");
			}
		}
		
		Message msg = handler.obtainMessage();
		msg.what = BaseConstantUtil.MSG_AREA_STINT;
		msg.setData(bd);
		msg.sendToTarget();
	}

	/**
	 * 快速注册
	 * 
	 * @param userbean
	 * @param handler
	 * @param isBind
	 *            是否绑定
	 */
	public static void fastRegister(final Activity activity, final UserBean userbean, final Handler handler,
			final boolean isBind) {
		ProgressUtil.show(activity, ResUtil.getLocalString("lt_android_wait_login_msg"), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		userbean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_FAST_REGISTER);
		// The channel name is computed only when binding; it rides in msg.obj on every success and
		// failure message, and is null otherwise.
		final String channelName = isBind ? ChannelUtil.getChannelName(userbean.getChannelType()) : null;
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpReturnBean result = HttpUtils.httpPostJson(HttpReturnBean.class, userbean.getUrl(),
						userbean.toString());
				if (result == null) {
					loginFailNotify(String.valueOf(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION), ResUtil.getLocalString("lt_android_data_format_msg"),
							channelName, handler);
					return;
				}
				HttpReturnBean.getReturnMessage(result.getStatus());
				if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus())
						|| "1".equals(result.getStatus())) {
					String msg = result.getMessage();
					// The message field is a JSON string, parsed into a second HttpReturnBean that
					// holds username, sid, bind, cookie, userpwd, token and timestamp.
					HttpReturnBean data = new Gson().fromJson(msg, HttpReturnBean.class);
					UserBean userBean = new UserBean();
					userBean.setUsername(data.getUsername());
					userBean.setSid(data.getSid());
					userBean.setBind(data.getBind());
					userBean.setCookie(data.getCookie());
					userBean.setIsFast("1");
					userBean.setStatus("1");
					userBean.setUserpwd(data.getUserpwd());
					// Only a non-bind registration is stored as the local guest. This call happens
					// while userpwd still holds the server's userpwd, before the next line
					// replaces it with the token.
					if (!isBind) {
						PritatixUserManagerLite.getInstance().saveGuestUser(activity, userBean);
					}
					userBean.setUserpwd(data.getToken());
					Bundle bundle = getLoginUserInfo(userBean);
					// timestamp is taken from the response because userBean never received it;
					// priority "0" and isRegister true mark a newly created guest.
					bundle.putString("timestamp", data.getTimestamp());
					bundle.putBoolean("isRegister", true);
					bundle.putString("priority", "0");
					loginSuccessNotify(bundle, channelName, handler);
				} else {
					String status = ResUtil.getLocalErrorcodeString(result.getStatus());
					if (PreCheck.isAnyBlankOrNull(status)) {
						loginFailNotify(result.getType(), result.getMessage(), channelName, handler);
					} else {
						String loginText = ResUtil.getLocalString("lt_android_login_login_text");
						if (!PreCheck.isAnyBlankOrNull(loginText)) {
							status = loginText + "," + status;
						}
						status = status + "(" + result.getMessage() + ")";
						// Unlike doSdkLogin, the localized failure here uses status "2" instead of
						// an empty string.
						loginFailNotify("2", status, channelName, handler);
					}
				}
			}
		}).start();
	}

	/**
	 * 游客登录
	 * 
	 * @param activity
	 * @param userBean
	 * @param handler
	 * @param isBind
	 */
	public static void guestLogin(final Activity activity, final UserBean userBean, final Handler handler,
			final boolean isBind) {
		ProgressUtil.show(activity, ResUtil.getLocalString("lt_android_wait_login_msg"), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_GUEST_LOGIN);
		userBean.setArea(PhoneUtil.mArea);
		final String channelName = isBind
				? ChannelUtil.getChannelName(Integer.valueOf(userBean.getChannelType())) : null;
		
		final boolean pIsFirst;
		// A known username means a returning guest: its credentials are encrypted into key and
		// pIsFirst is false. An empty username leaves the server to create the guest, and pIsFirst
		// is true.
		if(!TextUtils.isEmpty(userBean.getUsername()))
		{
			pIsFirst = false;
			userBean.setKey(CookieUtil.encryptMsg(
					userBean.getUsername()+"|"+userBean.getUserpwd()+"|"+userBean.getGame(),
					BaseConstantUtil.G_1));
		} else
		{
			pIsFirst = true;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				BaseBean result = HttpUtils.httpPostJson(BaseBean.class, userBean.getUrl(), userBean.toString());
				if (result == null) {
					// When the localized text is blank, it falls back to the resource string
					// lt_data_format_msg.
					String status = ResUtil.getLocalString("lt_android_data_format_msg");
					if (PreCheck.isAnyBlank(status)) {
						status = ResUtil.getString(activity, "lt_data_format_msg");
					}
					loginFailNotify(String.valueOf(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION), status, channelName, handler);
				} else if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus())
						|| "1".equals(result.getStatus())) {
					boolean isMainUid = false;
					// sid, bind, timestamp and token always come from the response. username and
					// userpwd are taken only when none was sent, which also sets isMainUid and
					// makes the bundle report isRegister.
					Map<String, Object> data = JsonUtil.fromJson(result.getMessage());
					userBean.setSid(StringUtil.getString(data.get("sid")));
					userBean.setBind(StringUtil.getString(data.get("bind")));
					userBean.setTimestamp(StringUtil.getString(data.get("timestamp")));
					userBean.setToken(StringUtil.getString(data.get("token")));
					userBean.setIsFast("1");
					userBean.setStatus("1");
					if (TextUtils.isEmpty(userBean.getUsername())) {
						isMainUid = true;
						userBean.setUsername(StringUtil.getString(data.get("username")));
						userBean.setUserpwd(StringUtil.getString(data.get("userpwd")));
						if (!isBind) {
							PritatixUserManagerLite.getInstance().saveGuestUser(activity, userBean); // 保存游客信息
						}
					}
					Bundle bundle = getLoginUserInfo(userBean);
					if (isMainUid || "1".equals(StringUtil.getString(data.get("isRegister")))) {
						bundle.putBoolean("isRegister", true);
					}
					
					bundle.putString("priority", "0");
					
					// A first guest login with PhoneUtil.mArea equal to "0" (ignoring case) sends
					// the region-restriction message instead of success. priority is forced to "0"
					// so that loginAreaStint sets isGuest. No success message is sent in that
					// case.
					if(pIsFirst && PhoneUtil.mArea.equalsIgnoreCase("0"))
					{
						//首次游客登录且区域为0时，走区域限制逻辑
						data.put("priority", "0");
						data.put("channelType", userBean.getChannelType());
						loginAreaStint(handler, data);
					}else
					{
						loginSuccessNotify(bundle, channelName, handler);
					}
				} else {
					String errorCode = "";
					// For status 70024 a first-time guest still takes its server-issued username
					// and password and is saved unless binding. Then the region message and the
					// failure message are both sent.
					if("70024".equals(result.getStatus()))
					{
						errorCode = "70024";
						Map<String, Object> data = JsonUtil.fromJson(result.getMessage());
						
						if(TextUtils.isEmpty(userBean.getUsername()))
						{
							userBean.setUsername(StringUtil.getString(data.get("username")));
							userBean.setUserpwd(StringUtil.getString(data.get("userpwd")));
							
							if (!isBind) {
								PritatixUserManagerLite.getInstance().saveGuestUser(activity, userBean); // 保存游客信息
							}
						}
						
						data.put("channelType", userBean.getChannelType());
						loginAreaStint(handler, data);
					}
					
					String status = ResUtil.getLocalErrorcodeString(result.getStatus());
					if (PreCheck.isAnyBlankOrNull(status)) {
						loginFailNotify(result.getType(), result.getMessage(), channelName, handler, errorCode);
					} else {
						String loginText = ResUtil.getLocalString("lt_android_login_login_text");
						if (!PreCheck.isAnyBlank(loginText)) {
							status = loginText + "," + status;
						}
						status = status + "(" + result.getMessage() + ")";
						loginFailNotify("2", status, channelName, handler, errorCode);
					}
				}
			}
		}).start();
	}

	/**
	 * 绑定第三方账号
	 * 
	 * @param activity
	 * @param userBean
	 * @param handler
	 */
	public static void doSdkBindAccount(final Activity activity, final UserBean userBean, final Handler handler) {
		ProgressUtil.show(activity, ResUtil.getLocalString("lt_other_common_tips"),
				ResUtil.getLocalString("lt_android_wait_login_msg"), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
		userBean.setArea(PhoneUtil.mArea);
		userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_BIND_THIRED);
		// The cookie encrypts the username together with the third-party cid.
		userBean.setCookie(CookieUtil.encryptMobileCookie(userBean.getUsername(), userBean.getCid(),
				BaseConstantUtil.G_1));
		new Thread(new Runnable() {
			public void run() {
				BaseBean result = HttpUtils.httpPostJson(BaseBean.class, userBean.getUrl(), userBean.toString());
				// Bind results go out as MSG_NOTIFY through commonNotify with type "bind"; status
				// -3 marks a call that returned nothing.
				if (result == null) {// 接口调用异常
					commonNotify(String.valueOf(-3), "bind", "data parse fail", handler);
				} else if ("success".equals(result.getStatus()) || "1".equals(result.getStatus())) {
					// On success the stored user's bind state for this channel is updated before
					// the success notice is sent.
					PritatixUserManagerLite.getInstance().updateBindStatus(userBean.getChannelType());
					String status = ResUtil.getLocalString("lt_android_bind_success_msg");
					commonNotify("1", "bind", status, handler);
				} else {
					// Status 70024 sends the region message first and then the bind failure notice
					// below.
					if("70024".equals(result.getStatus()))
					{
						Map<String, Object> data = JsonUtil.fromJson(result.getMessage());
						
						data.put("channelType", userBean.getChannelType());
						loginAreaStint(handler, data);
					}
					// The failure text follows the login pattern but uses the bind label as
					// prefix, and the raw server status is kept as the status.
					String status = ResUtil.getLocalErrorcodeString(result.getStatus());
					if (PreCheck.isAnyBlankOrNull(status)) {
						commonNotify(result.getStatus(), "bind", result.getMessage(), handler);
					} else {
						String bindText = ResUtil.getLocalString("lt_login_common_bind");
						if (!PreCheck.isAnyBlankOrNull(bindText)) {
							status = bindText + "," + status;
						}
						status = status + "(" + result.getMessage() + ")";
						commonNotify(result.getStatus(), "bind", status, handler);
					}
				}
			}
		}).start();
	}

	/**
	 * Generic result message (MSG_NOTIFY) with status, type and message keys; handler must be
	 * non-null.
	 */
	public static void commonNotify(String status, String type, String message, Handler handler) {
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("status", status);
		bundle.putString("type", type);
		bundle.putString("message", message);
		msg.what = BaseConstantUtil.MSG_NOTIFY;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Failure for channel checks: it uses the same what as loginFailNotify, but the bundle holds
	 * only memo, with no status or code, and obj carries the channel name.
	 */
	public static void channelCheckFailNotify(String type, String message, Handler handler) {
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("memo", message);
		msg.obj = type;
		msg.what = BaseConstantUtil.MSG_LOGIN_FAIL;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 检查第三方登录OpenID是否已经绑定了SDK用户，弹出选择框
	 * 
	 * @param activity
	 * @param bean
	 * @param handler
	 */
	public static void checkChannelBindStatus(Activity activity, final UserBean bean, final Handler handler) {
		// The cookie carries the third-party cid encrypted with G_1.
		bean.setCookie(CookieUtil.encryptMsg(bean.getCid(), BaseConstantUtil.G_1));
		final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_CHECK_CHANNEL_BIND;
		final String channelName = ChannelUtil.getChannelName(bean.getChannelType());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception in the request or in parsing is printed, and nothing is sent to
				// handler.
				try {
					BaseBean result = HttpUtils.httpPostJson(BaseBean.class, url, bean.toString());
					if (result == null) {// 接口调用异常
						channelCheckFailNotify(channelName,
								ResUtil.getLocalString("lt_android_network_abnormal_msg"), handler);
					} else {
						// A blank status is reported as a network failure with the suffix ":status
						// is empty".
						if (PreCheck.isAnyBlank(result.getStatus())) {
							channelCheckFailNotify(channelName,
									ResUtil.getLocalString("lt_android_network_abnormal_msg") + ":status is empty",
									handler);
							return;
						}
						if ("1".equals(result.getStatus())) { // 成功
							Map objMap = new Gson().fromJson(result.getMessage(), Map.class);
							if (objMap != null) { // 已绑定则切换，否则绑定
								Bundle bundle = new Bundle();
								// bindStatus "1" means this openid already has an SDK user, so the
								// handler is asked to switch. Otherwise it is asked to bind and
								// receives the cid and channelType the bind call needs.
								if ("1".equals(objMap.get("bindStatus"))) {
									bundle.putString("action", "switch");
								} else {
									bundle.putString("action", "bind");
									bundle.putString("cid", bean.getCid());
									bundle.putInt("channelType", bean.getChannelType());
								}

								Message msg = handler.obtainMessage();
								msg.what = BaseConstantUtil.MSG_ACTION;
								msg.obj = channelName;
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else { // 乐听后台异常
								channelCheckFailNotify(channelName,
										ResUtil.getLocalString("lt_android_network_abnormal_msg"), handler);
							}
						} else {
							channelCheckFailNotify(channelName,
									ResUtil.getLocalString("lt_android_network_abnormal_msg"), handler);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 检查游戏数据中用户是否存在
	 * 
	 * @param userName
	 */
	public static void checkAccountExist(final String userName, final Callable<Map> callback) {
		final String cookie = CookieUtil.encryptMsg(userName, BaseConstantUtil.G_1);
		final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_CHECK_EXIST;
		// The request body is a form string, username=...&cookie=..., not a JSON object.
		final String params = String.format("username=%s&cookie=%s", userName, cookie);
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseBean result = HttpUtils.httpPostJson(BaseBean.class, url, params);
				// callback gets null for a failed call or any status other than "1", and the
				// parsed message map when the status is "1"; a null callback is allowed.
				if (result == null) {
					if (callback != null) {
						callback.call(null);
					}
				} else {
					if ("1".equals(result.getStatus())) { // 存在
						Map map = new Gson().fromJson(result.getMessage(), Map.class);
						if (callback != null) {
							callback.call(map);
						}
					} else {
						if (callback != null) {
							callback.call(null);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 邮箱注册账号
	 * 
	 * @param userBean
	 */
	public static void emailRegister(UserBean userBean, final Callable<Map> callback) {
		CookieUtil.encryptMsg(userBean.getUsername(), BaseConstantUtil.G_1);
		final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_EMAIL_REGISTER;
		// The whole UserBean is sent as HTTP parameters through obj2HttpParams.
		final String params = ObjectUtil.obj2HttpParams(userBean);
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseBean result = HttpUtils.httpPostJson(BaseBean.class, url, params);
				if (result == null) {
					if (callback != null) {
						callback.call(null);
					}
				} else {
					// Only the status is passed back, wrapped in a map under "status"; a null
					// argument means the call failed.
					Map<String, String> map = new HashMap<String, String>();
					map.put("status", result.getStatus());
					if (callback != null) {
						callback.call(map);
					}
				}
			}
		}).start();
	}

	/**
	 * 游客升级
	 * 
	 * @param bean
	 * @param handler
	 */
	public static void upgradeAccount(final Activity activity,final UserBean bean, final Handler handler) {
		// 游客账号名|游客SID|游戏类型|密钥
		String cookString = bean.getUsername()+ "|" + bean.getSid() + "|" + bean.getGame();
		// The guest identity is joined with "|" and encrypted with G_1 into cookie. No progress
		// dialog is shown here, unlike the login flows.
		bean.setCookie(CookieUtil.encryptMsg(cookString, BaseConstantUtil.G_1));
		final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_GUEST_ACCOUNT_UPGRADE;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseBean result = HttpUtils.httpPostJson(BaseBean.class, url, bean.toString());
				if (result == null) {
					loginFailNotify("2", ResUtil.getLocalString("lt_android_guest_upgrade_fail_msg"), null, handler);
				}else if ("1".equals(result.getStatus())) { // 游客升级正式账号成功，使用新账号登陆游戏
					// After an upgrade, the bundle's token key gets the response cookie and
					// userpwd gets the response token. priority goes through String.valueOf, so an
					// absent value becomes the text "null".
					Map<String,Object> map = new Gson().fromJson(result.getMessage(), Map.class);
					if (map != null) {
						bean.setStatus("1");
						Bundle bundle = getLoginUserInfo(bean);
						bundle.putString("timestamp", (String) map.get("timestamp"));
						bundle.putString("token", (String) map.get("cookie"));
						bundle.putString("userpwd", (String) map.get("token"));
						bundle.putString("priority", String.valueOf(map.get("priority")));
						loginSuccessNotify(bundle, null, handler);
						// The bean is saved after the success message, with the username and
						// password it was called with.
						PritatixUserManagerLite.getInstance().savePritatixUser(activity, bean);
					} else {
						loginFailNotify("2", ResUtil.getLocalString("lt_android_network_abnormal_msg"), null, handler);
					}
				} else {
					// Server failures pass the server message through unlocalized, with status
					// "2".
					loginFailNotify("2", result.getMessage(), null, handler);
				}
			}
		}).start();
	}

	/**
	 * 纯游戏账号转正
	 * 
	 * @param bean
	 * @param handler
	 */
	public static void activateGame(final Activity activity,final UserBean bean, final Handler handler) {
		// Unlike upgradeAccount, the cookie here is only username|game, with no sid.
		String cookString = bean.getUsername() + "|" + bean.getGame();
		bean.setCookie(CookieUtil.encryptMsg(cookString, BaseConstantUtil.G_1));
		final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_ACTIVATE_GAME;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseBean result = HttpUtils.httpPostJson(BaseBean.class, url, bean.toString());
				if (result == null) {
					loginFailNotify("2", ResUtil.getLocalString("lt_android_activate_game_fail_msg"), null, handler);
				} else if ("1".equals(result.getStatus())) { // 正式账号登录成功
					Map<String,Object> map = new Gson().fromJson(result.getMessage(), Map.class);
					if (map != null) {
						bean.setStatus("1");
						Bundle bundle = getLoginUserInfo(bean);
						// sid, timestamp and token come from the response. The sid is copied back
						// into bean afterwards, so the saved account carries the server's sid;
						// isRegister is always true on this path.
						bundle.putString("sid", (String) map.get("sid"));
						bundle.putString("timestamp", (String) map.get("timestamp"));
						bundle.putString("token", (String) map.get("token"));
						bundle.putString("priority", String.valueOf(map.get("priority")));
						bundle.putBoolean("isRegister", true);
						loginSuccessNotify(bundle, null, handler);
						bean.setSid(bundle.getString("sid"));
						PritatixUserManagerLite.getInstance().savePritatixUser(activity, bean);
					} else {
						loginFailNotify("2", ResUtil.getLocalString("lt_android_network_abnormal_msg"), null, handler);
					}
				} else {
					loginFailNotify("2", result.getMessage(), null, handler);
				}
			}
		}).start();
	}

	/**
	 * 发送绑定邮箱激活 重置设置密码 邮件
	 * 
	 * @param type
	 * @param callback
	 */
	public static void sendEmail(Activity activity,String email, int type, Callable<Map> callback) {
		// The email serves both as username and, encrypted, as cookie; lang carries the device
		// language from PhoneUtil.
		UserBean userBean = new UserBean();
		userBean.setUsername(email);
		userBean.setCookie(CookieUtil.encryptMsg(email, BaseConstantUtil.G_1));
		userBean.setLang(PhoneUtil.getLanguage(activity));

		String action = "";
		// The type picks the endpoint. An unknown type returns before any thread starts, and the
		// callback is never called.
		switch (type) {
		case EMAIL_ACTIVATE:
			action = PRITATIX_SEND_ACTIVATE_EMAIL;
			break;
		case EMAIL_FINDPWD:
			action = PRITATIX_SEND_FINDPWD_EMAIL;
			break;
		default:
			return;
		}

		final String url = SdkConfigManager.getInstanse().getLoginUrl() + action;
		final String params = ObjectUtil.obj2HttpParams(userBean);
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseBean result = HttpUtils.httpPostJson(BaseBean.class, url, params);
				if (result == null) {
					if (callback != null) {
						callback.call(null);
					}
				} else {
					// As in emailRegister, only the server status is handed to the callback, and
					// null means the call failed.
					Map<String, String> map = new HashMap<String, String>();
					map.put("status", result.getStatus());
					if (callback != null) {
						callback.call(map);
					}
				}
			}
		}).start();
	}

	/**
	 * 上报隐私协议同意/拒绝状态
	 */
	public static void reportPrivacyPolicyPermission(Map<String, String> map) {
		// Modifies the caller's map by adding updateTime, version and sign.
		final String updateTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
		map.put("updateTime", updateTime);
		map.put("version", "1.0");
		// sign is the MD5 of the formatted time followed by REPORT_SIGN_KEY, so updateTime T gives
		// MD5(T + key).
		String str = updateTime + BaseConstantUtil.REPORT_SIGN_KEY;
		map.put("sign", MD5Util.getMD5(str));

		// The whole map is JSON-encoded into one params form field.
		final String params = String.format("params=%s", ObjectUtil.toJson(map));

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The log URL is read on the worker thread at send time, not when the method is
				// called.
				String logUrl = SdkConfigManager.getInstanse().getLogUrl();
				final String url = logUrl + "/api/log_report!gdprAgreeLog.action";
				BaseBean result = HttpUtils.httpPostJson(BaseBean.class, url, params);
				// The outcome is only logged; nothing is reported back to the caller.
				if (result != null && "success".equals(result.getStatus())) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
				} else {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
				}
			}
		}).start();

	}

	public static void getPayOrderStatus(Map<String, String> map, final Callable<String> callback) {
		// 签名规则,MD5(游戏定单号+游戏编码+密钥key)
		String sign_src = map.get("gameOrder") + map.get("game") + BaseConstantUtil.G_1;
		// Modifies the caller's map by adding sign; a missing gameOrder or game is concatenated as
		// the text "null".
		map.put("sign", MD5Util.getMD5(sign_src));
		final String params = ObjectUtil.map2HttpParams(map);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String payUrl = SdkConfigManager.getInstanse().getPayUrl();
				final String url = payUrl + PRITATIX_GET_ORDER_STATUS;
				BaseBean result = HttpUtils.httpPostJson(BaseBean.class, url, params);
				// The callback always receives a JSON string. It is status "2" by default, when
				// the call failed or the status was unexpected, and "-1" when the server reports
				// "error". It is "1" with sign only when the status is "1" and DES decryption of
				// the message is non-empty; a "1" status with empty decryption keeps "2".
				String status = "{\"status\":\"2\"}";
				if (result != null && "1".equals(result.getStatus())) {
					String sign = DesUtil.decrypt(result.getMessage(), BaseConstantUtil.G_1);
					if (!TextUtils.isEmpty(sign)) // 签名解密成功
					{
						status = String.format("{\"status\":\"1\",\"sign\":\"%s\"}", sign);
					} else {
						BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：签名解密失败");
					}
				} else if (result != null && "error".equals(result.getStatus())) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：" + result.getMessage());
					status = "{\"status\":\"-1\"}";
				} else {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：" + (result != null ? result.getMessage() : null));
				}

				if (callback != null) {
					callback.call(status);
				}
			}
		}).start();
	}

}
