/*
 * Base class for channel adapters. It verifies logins against the server, creates orders, reports
 * finished payments to the server, and turns every outcome into JSON for the game's
 * IPritaTixCallback. Background work (loginVerify, PayThread, bindIdCard, payNotify2Server) never
 * calls the game directly; it posts Messages that mHandler handles on its own thread. Payment
 * state is cached in fields from one step to the next: getPayParams or getPayForeignParams, then
 * generateOrder, then PayThread, then doChannelPay, then payNotify2Server, then MSG_PAY_SUCCESS. A
 * finished payment is written to an encrypted file before it is reported, so a later call with
 * null params can send it again.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.BaseIntBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.GuideType;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.SignUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.PrivacyPolicyDialog;
import com.pritatix.sdk.view.RealNameAuthorityDialog;
import com.pritatix.sdk.view.RealNameTipsDialog;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses must implement init, doSdkLogin, doSdkPay(String, callback), doSdkLogout, doSdkQuit
 * and doChannelPay. Every other channel method here is an empty hook or a default that a subclass
 * may override.
 */
public abstract class ChannelSdkBase {

    /**
     * Used for toasts, dialogs, fragment transactions, device lookups and runOnUiThread;
     * changeContext replaces it.
     */
    protected Activity mActivity;
	// 是否在支付中
	protected static boolean isPaying;

    /**
     * Values for mAction. doSdkBindAccount and doSdkSwitchAccount set mAction before delegating to
     * doSdkLogin; this class never reads it.
     */
    public static final int LOGIN_ACTION = 0;
    public static final int BIND_ACTION = 1;
    public static final int PAY_ACTION = 2;

    // 请求动作
    protected int mAction = LOGIN_ACTION;
    // 通知方式：0为直接下单，2为检测余额
    protected int mPayNotifyType = 0;
    // 支付超时时间
    protected int mPayTimeout = 10000;
    /**
     * 0 selects the plain error handling in handlerLoginResult and PayThread. Any other value
     * turns on the branches keyed on server status codes, and adds priority to the login bundle.
     */
    protected int mResponseType = 0;

	/**
	 * Optional second receiver. On pay success it gets the JSON merged with reportData, while the
	 * game callback gets the plain JSON; on login it gets the unfiltered JSON.
	 */
	protected CallBackService mCallBackService;

	/**
	 * Not assigned in this class. It is read only by the 70024 branch of handlerLoginResult to set
	 * isGuest, and by getChannelType.
	 */
	protected int mChannelType;

	/**
	 * Created on the first MSG_LOGIN_SUCCESS and cleared only by a logout with status "1".
	 * getPayParams and getPayForeignParams fall back to its userId when the order JSON has none.
	 */
	protected UserBean mLoginUser;

    protected String mChannelName;
	protected String mChannelNo;
	protected String mGame;
    protected String mGameName;
    protected String mPayProxy;

    /**
     * Set by getPayParams (default "CNY"), by getPayForeignParams (default "HKD"), or restored
     * from the saved order file.
     */
    private String mCurrency;

    /**
     * These three hold only path parts. They are appended to SdkConfigManager's login or pay base
     * URL when each request is made.
     */
    protected String mLoginVerifyUrl;
    protected String mPayOrderUrl;
    protected String mPayNotifyUrl;

    // 缓存的订单号
    protected String mPritatixNo;
    // 缓存的充值金额
    protected String mAmount;
    /**
     * One file per channel and game. For example, channel "A" and game "B" give "A_B_order.txt".
     * It holds at most one pending payment notification at a time.
     */
    private String mOrderSaveFileName;

    protected String mProductId;

	protected String mGameOrder;

    /**
     * Static time of the last order start, compared with mPayTimeout in generateOrder.
     */
    private static long mLastPayTime;

    /**
     * Set in the constructor. When true it switches payFormat to key=value form, changes how the
     * order sign is built, skips extInfo quote escaping, and makes login and order responses be
     * read from data instead of message.
     */
    private boolean isJysChannel = false;

    // 外接充值渠道自己回调
	public Callable<Object> mGlobalCallback;

	/**
	 * The game's callback. Every branch checks it for null, so events handled before it is set are
	 * still logged but not delivered.
	 */
	protected IPritaTixCallback mIPritaTixCallback;
	/**
	 * Static and shared by all instances. obtainMessage uses it for fast-login channels, and
	 * handlerLoginResult posts the 10012, 10003 and 70024 outcomes to it.
	 */
	private static Handler mPritatixHandler;

	/**
	 * Must be called before a fast-login channel reports login; otherwise obtainMessage falls back
	 * to mHandler.
	 */
	public static void setPritatixHandler(Handler handler) {
		mPritatixHandler = handler;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Subclasses return true to route login messages to mPritatixHandler and to add serial and
	 * media to getVerifyParams.
	 */
	public boolean isFastLogin() {
	    return false;
    }

	/**
	 * Returns a Message bound to mPritatixHandler, with the channel name in obj, only when the
	 * channel is fast-login and that handler is set. Otherwise it binds to mHandler. Login success
	 * or failure on a fast-login channel is therefore not handled by mHandler's switch.
	 */
	protected Message obtainMessage() {
        Message message;
	    if (isFastLogin() && mPritatixHandler != null) {
            message = mPritatixHandler.obtainMessage();
            message.obj = mChannelName;
        } else {
            message = mHandler.obtainMessage();
        }
	    return message;
    }

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * instances must be created on a thread that has one (normally the main thread). Every branch
	 * below then runs there, even when a background thread sent the message.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            int msgType = msg.what;
            switch (msgType) {
                case BaseConstantUtil.MSG_LOGIN_SUCCESS: // 处理登录成功
                {
                    ProgressUtil.dismiss();
                    Bundle mBundle = msg.getData();

                    if (mLoginUser == null) {
                        mLoginUser = new UserBean();
                    }

                    String userId = mBundle.getString("userId");
                    String guideRealName = mBundle.getString("guideRealName", GuideType.NON_EXECUTE.getType());
                    // When the server asks for real-name guidance, the user fields are not filled
                    // yet. bindIdCard either sends MSG_LOGIN_SUCCESS again without guideRealName,
                    // or re-runs doSdkLogin, or ends in MSG_LOGIN_FAIL.
                    if (!GuideType.NON_EXECUTE.getType().equals(guideRealName)) {
                        bindIdCard(userId, mGame, mChannelNo, mBundle);
                        return;
                    }

                    mLoginUser.setUserId(userId);
                    mLoginUser.setSid(userId);
                    mLoginUser.setToken(mBundle.getString("token"));
                    mLoginUser.setGame(mGame);
                    // A channelNo returned by the server replaces the configured one for the rest
                    // of the session, so later pay params and signs use it.
                    String channelNo = mBundle.getString("channelNo");
                    if (!TextUtils.isEmpty(channelNo)) {
                        mChannelNo = channelNo;
                    }
                    mLoginUser.setChannelNo(mChannelNo);
                    mLoginUser.setShowProtocol(mBundle.getString("showProtocol"));

                    // 调用子类方法
                    ChannelSdkBase.this.onLoginSuccess(mBundle);

                    String adult = mBundle.getString("adult");
                    LoginBackBean mLoginBackBean = new LoginBackBean();
                    if (!TextUtils.isEmpty(adult)) {
                        mLoginUser.setAdult(adult);
                        mLoginBackBean.setAdult(adult);
                        mLoginBackBean.setAuth(adult);
                    }
                    String age = mBundle.getString("age");
                    if (!TextUtils.isEmpty(age)) {
                        mLoginBackBean.setAge(age);
                    }
                    mLoginBackBean.setToken(mBundle.getString("token"));
                    mLoginBackBean.setGame(mGame);
                    mLoginBackBean.setChannelNo(mChannelNo);
                    mLoginBackBean.setUserId(mBundle.getString("userId"));
                    mLoginBackBean.setStatus(mBundle.getString("status"));
                    mLoginBackBean.setType(mBundle.getString("type", ""));
                    mLoginBackBean.setMemo(ResUtil.getLocalString("lt_android_login_success_msg"));
                    // This class never sets thirdImageUrl on mLoginUser, so it is non-empty only
                    // if a subclass set it, for example in onLoginSuccess.
                    mLoginBackBean.setThirdImageUrl(mLoginUser.getThirdImageUrl());

                    String loginCallbackBackJson = mLoginBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, loginCallbackBackJson);

                    // Status "9" goes straight to the game through the login filter. It skips the
                    // privacy dialog, mCallBackService and reportAppInfo.
                    if ("9".equals(mBundle.getString("status"))) {
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(loginCallbackBackJson));
                        }
                    } else {
                        showUserLicenseAndDoAfterLogin(mLoginUser, loginCallbackBackJson);
                    }
                    break;
                }

                case BaseConstantUtil.MSG_LOGIN_FAIL: // 处理登录失败
                {
                    // 关闭进度条
                    ProgressUtil.dismiss();
                    // 调用子类方法
                    Bundle mBundle = msg.getData();
                    // The hook runs before the defaults below are applied. A bare MSG_LOGIN_FAIL,
                    // such as the one from the real-name tips dialog, has an empty data Bundle, so
                    // status becomes "2" and memo becomes the default text.
                    ChannelSdkBase.this.onLoginFail(mBundle);
                    String status = mBundle.getString("status", "2");
                    String memo = mBundle.getString("memo", "登录失败");
                    LoginBackBean mLoginBackBean = new LoginBackBean();
                    mLoginBackBean.setStatus(status);
                    mLoginBackBean.setMemo(memo);

                    String loginCallbackBackJson = mLoginBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, loginCallbackBackJson);
                    if (!TextUtils.isEmpty(memo)) {
                        Toast.makeText(mActivity, memo, Toast.LENGTH_LONG).show();
                    }

                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginCallBack(loginCallbackBackJson);
                    }
                    break;
                }
                case BaseConstantUtil.MSG_ORDER_GENERATE_SUCCESS: // 下单成功，调起渠道支付
                {
                    Bundle mBundle = msg.getData();
                    // A missing isOutAppPay counts as "0" and starts the channel's own payment.
                    // Any other value hands productId and pritatixNo to the outAppPayNotify2Server
                    // hook instead. The key comes from the Bundle that
                    // IChannelPayData.onGenerateOrder returned.
                    if ("0".equals(mBundle.getString("isOutAppPay", "0"))) {
                        doChannelPay(mBundle);
                    } else {
                        String pritatixNo = mBundle.getString("pritatixNo");
                        String productId = mBundle.getString("productId");
                        outAppPayNotify2Server(productId, pritatixNo);
                    }

                    ProgressUtil.dismissPayTip();
                    break;
                }
                case BaseConstantUtil.MSG_ORDER_GENERATE_FAIL: // 下单失败
                {
                    // 关闭进度条
                    ProgressUtil.dismissPayTip();
                    PayBackBean mPayBackBean = new PayBackBean();
                    Bundle mBundle = msg.getData();
                    mPayBackBean.setStatus("2");
                    // The error code from arg1 is appended to the text. For example, resultMsg
                    // "order failed" with code -4 becomes "order failed:-4".
                    mPayBackBean.setResultMsg(mBundle.getString("resultMsg") + ":" + msg.arg1);

                    String payCallbackBackJson = mPayBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, payCallbackBackJson);

                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(payCallbackBackJson);
                    }

                    // Clearing the flag lets the next generateOrder call start at once instead of
                    // waiting out mPayTimeout.
                    isPaying = false;

                    break;
                }
                case BaseConstantUtil.MSG_PAY_SUCCESS: // 充值成功通知
                {
                    // 关闭进度条
                    ProgressUtil.dismissPayTip();

                    Bundle mBundle = msg.getData();

                    // 调用子类方法
                    ChannelSdkBase.this.onPaySuccess(mBundle);

                    // The money, order number, currency and game order come from the cached
                    // fields, not from the message Bundle. Only productId and reportData are read
                    // from the Bundle, and paySuccessNotify sends neither.
                    PayBackBean mPayBackBean = new PayBackBean();
                    mPayBackBean.setStatus("1");
                    mPayBackBean.setPritatixNo(mPritatixNo);
                    mPayBackBean.setMoney(mAmount);
                    mPayBackBean.setCurrency(mCurrency);
                    mPayBackBean.setGameOrder(mGameOrder);

                    String productId = mBundle.getString("productId");
                    if (productId != null && productId.length() > 0) {
                        mPayBackBean.setProductId(productId);
                    }

                    // Only for game "cave", when the amount or order number cache is blank, these
                    // are taken from the "orderCache" preference split on "&". For example,
                    // "N100&600" gives pritatixNo N100 and money 600. With fewer than two parts
                    // nothing changes.
                    if ((PreCheck.isAnyBlank(mAmount) || PreCheck.isAnyBlank(mPritatixNo)) && "cave".equals(mGame)) {
                        String orderCache = (String) SharedPreferencesUtil.get(
                                mActivity, "orderCache", "");
                        if (!PreCheck.isAnyBlank(orderCache)) {
                            String[] array = orderCache.split("&");
                            if (array.length > 1) {
                                mPayBackBean.setPritatixNo(array[0]);
                                mPayBackBean.setMoney(array[1]);
                            }
                        }
                    }

                    mPayBackBean.setResultMsg(ResUtil.getLocalString("lt_android_pay_success_msg"));
                    String payCallbackJson = mPayBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, payCallbackJson);
                    if (mCallBackService != null) {
                        String reportData = mBundle.getString("reportData");
                        String mFinalPayCallbackJson;
                        if (TextUtils.isEmpty(reportData)) {
                            mFinalPayCallbackJson = payCallbackJson;
                        } else {
                            // Every "}" becomes "," and reportData is appended without its first
                            // character. For example, {"status":"1"} with report {"role":"a"}
                            // gives {"status":"1","role":"a"}. This join assumes reportData is a
                            // JSON object.
                            String substring = payCallbackJson.replace("}", ",");
                            mFinalPayCallbackJson = substring + reportData.substring(1);
                        }
                        mCallBackService.payCallBack(mFinalPayCallbackJson, mIPritaTixCallback);
                    }

                    // The game callback always gets the plain JSON, even when mCallBackService got
                    // the merged form.
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(payCallbackJson);
                    }

                    isPaying = false;

                    break;
                }
                case BaseConstantUtil.MSG_PAY_FAIL: // 充值失败通知
                {
                    // 关闭进度条
                    ProgressUtil.dismissPayTip();

                    Bundle mBundle = msg.getData();
                    String payCallbackBackJson;
                    String resultMsg;
                    // A resultMsg in the Bundle wins. Otherwise the dynamic language string is
                    // used, then the packaged resource string if that is blank. A bare
                    // MSG_PAY_FAIL from the retry dialog takes the fallback path.
                    if (mBundle != null && !TextUtils.isEmpty(mBundle.getString("resultMsg"))) {
                        resultMsg = mBundle.getString("resultMsg");
                    } else {
                        // 优先使用动态语言包
                        resultMsg = ResUtil.getLocalString("lt_android_pay_fail_msg");
                        if (PreCheck.isAnyBlank(resultMsg)) {
                            resultMsg = ResUtil.getString(mActivity, ResId.string.lt_pay_fail_msg);
                        }
                    }
                    PayBackBean mPayBackBean = new PayBackBean();
                    mPayBackBean.setStatus("2");
                    mPayBackBean.setResultMsg(resultMsg);
                    payCallbackBackJson = mPayBackBean.objToStr();

                    BaseUtil.logDebugMsg(ConstantUtil.TAG, payCallbackBackJson);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(payCallbackBackJson);
                    }

                    isPaying = false;

                    break;
                }
                case BaseConstantUtil.MSG_LOGOUT: // 登出通知
                {
                    // 关闭进度条
                    ProgressUtil.dismiss();

                    LoginBackBean mLoginBackBean = new LoginBackBean();
                    Bundle mBundle = msg.getData();
                    // A Bundle without status counts as a successful logout ("1").
                    if (mBundle != null && !TextUtils.isEmpty(mBundle.getString("status"))) {
                        mLoginBackBean.setStatus(mBundle.getString("status"));
                    } else {
                        mLoginBackBean.setStatus("1");
                    }
                    // 优先使用动态语言包
                    if (mBundle != null && !TextUtils.isEmpty(mBundle.getString("memo"))) {
                        mLoginBackBean.setMemo(mBundle.getString("memo"));
                    } else {
                        mLoginBackBean.setMemo(ResUtil.getLocalString("lt_android_logout_success_msg"));
                    }

                    // 只有成功注销才注销本地缓存
                    if ("1".equals(mLoginBackBean.getStatus())) {
                        mLoginUser = null;
                    }

                    String logoutCallbackJson = mLoginBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, logoutCallbackJson);

                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginOutCallBack(logoutCallbackJson);
                    }
                    break;
                }
                case BaseConstantUtil.MSG_QUIT: // 退出游戏回调
                {
                    LoginBackBean mLoginBackBean = new LoginBackBean();
                    Bundle mBundle = msg.getData();
                    // Same defaults as logout, but it never touches mLoginUser and reports through
                    // quitCallBack.
                    if (mBundle != null && !TextUtils.isEmpty(mBundle.getString("status"))) {
                        mLoginBackBean.setStatus(mBundle.getString("status"));
                    } else {
                        mLoginBackBean.setStatus("1");
                    }
                    if (mBundle != null && !TextUtils.isEmpty(mBundle.getString("memo"))) {
                        mLoginBackBean.setMemo(mBundle.getString("memo"));
                    } else {
                        // 优先使用动态语言包
                        String memo = ResUtil.getLocalString("lt_android_quit_success_msg");
                        if (PreCheck.isAnyBlank(memo)) {
                            memo = ResUtil.getString(mActivity, ResId.string.lt_quit_success_msg);
                        }
                        mLoginBackBean.setMemo(memo);
                    }

                    String loginBackCallbackJson = mLoginBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, loginBackCallbackJson);

                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.quitCallBack(loginBackCallbackJson);
                    }
                    break;
                }

                case BaseConstantUtil.MSG_BIND_IDCARD_FAIL:// 实名认证提示
                {
                    // obj carries the text chosen in bindIdCard: a fixed message or the server's
                    // message.
                    Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                }
                case BaseConstantUtil.MSG_BIND_IDCARD_SUCCESS: // 实名认证成功后登录
                {
                    // A successful ID binding does not finish login by itself. It runs the channel
                    // login again, so verification returns a result that no longer asks for
                    // guidance.
                    doSdkLogin(mIPritaTixCallback);
                    break;
                }
            }
        }
    };

    /**
     * Three cases skip the privacy dialog: a channel number starting with "31", an agreement
     * already recorded by SdkConfigManager, or showProtocol equal to "2". Otherwise the dialog
     * decides. Cancel reports the refusal, then finishes the Activity and ends the process in the
     * report callback. Accept records the agreement and completes the login.
     */
    private void showUserLicenseAndDoAfterLogin(final UserBean user, final String loginCallbackJson) {
        if (mChannelNo.startsWith("31")) {
            finalAfterLoginSuccess(user, loginCallbackJson);
        } else if (SdkConfigManager.getInstanse()
                .isPrivacyPolicyExist(mActivity, "protocol_exist_file", "protocol_exist_type")) {
            finalAfterLoginSuccess(user, loginCallbackJson);
        } else {
            if (!PreCheck.isAnyBlank(user.getShowProtocol()) && user.getShowProtocol().equals("2")) {
                finalAfterLoginSuccess(user, loginCallbackJson);
            } else {
                PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(mActivity, true, false);
                privacyPolicyDialog.show(3, new Callable() {
                    @Override
                    public void call(Object callBack) {
                        if ("cancel".equals(String.valueOf(callBack))) {
                            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(user, false, "2", "1", new Callable() {
                                @Override
                                public void call(Object callBack) {
                                    mActivity.finish();
                                    System.exit(0);
                                }
                            });
                        } else {
                            if (user != null) {
                                SdkConfigManager.getInstanse()
                                        .addAgreePrivacyPolicy(mActivity, "protocol_exist_file", "protocol_exist_type");
                                finalAfterLoginSuccess(user, loginCallbackJson);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Except for channels starting with "31", the privacy report is sent only until its record
     * file exists; that file is written in the report callback. Then mCallBackService gets the raw
     * JSON, the game gets the filtered JSON, and app info is reported for the user.
     */
    private void finalAfterLoginSuccess(UserBean user, String loginCallbackJson) {
        if (!mChannelNo.startsWith("31")
                && !SdkConfigManager.getInstanse().isPrivacyPolicyReport(BaseConstantUtil.PRIVACY_RECORD_FILE)) {
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(mLoginUser, false, "1", "2", new Callable() {
                @Override
                public void call(Object callBack) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord(BaseConstantUtil.PRIVACY_RECORD_FILE);
                }
            });
        }
        if (mCallBackService != null) {
            mCallBackService.loginCallBack(loginCallbackJson, mIPritaTixCallback);
        }

        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(loginCallbackJson));
        }

        SdkConfigManager.getInstanse().reportAppInfo(mActivity, user);
    }

    /**
     * Later toasts, dialogs and device lookups use the new Activity; mHandler keeps its original
     * Looper.
     */
    public void changeContext(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * This and the lifecycle methods below are empty forwards from the host Activity; channels
     * override only the ones their SDK needs.
     */
    public void dispatchTouchEvent(MotionEvent event) {

	}

    public void onRestart() {

    }

	public void onStart() {

	}

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Writes the static flag, so it affects the throttle in generateOrder for every instance.
	 */
	public void setIsPaying(boolean isPaying) {
        ChannelSdkBase.isPaying = isPaying;
    }

	public ChannelSdkBase(Activity activity, String channelName) {
		this.mActivity = activity;
        this.mChannelName = channelName;
        // Channel, game, name and pay proxy come from SDK properties. URLs come from
        // SdkConfigManager, and a missing payOrder path falls back to a built-in one.
        this.mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        this.mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        this.mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        this.mPayProxy = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_PAY_PROXY);
        this.mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi("loginVerify");
        this.mPayOrderUrl = SdkConfigManager.getInstanse().getUrlApi("payOrder");
        if (TextUtils.isEmpty(mPayOrderUrl)) {
            mPayOrderUrl = "/terrace/notify_back!payRecord.action";
        }
        this.mPayNotifyUrl = SdkConfigManager.getInstanse().getUrlApi("payNotify");
        this.mOrderSaveFileName = mChannelNo + "_" + mGame + "_order.txt";

        // isNum guards parseInt. For example, game "10002" sets isJysChannel, while "9999" or
        // "cave" leave it false.
        if (PreCheck.isNum(mGame) && Integer.parseInt(mGame) >= 10000) {
            isJysChannel = true;
        }
	}

	/**
	 * Empty hook, called from MSG_ORDER_GENERATE_SUCCESS when isOutAppPay is not "0".
	 */
	public void outAppPayNotify2Server(String productId, String pritatixNo) {

    }

	/**
	 * Builds key=value pairs joined by "&" in the map's iteration order, URL-encoding only
	 * roleName and extInfo. For example, {amount=6, roleName="a b"} gives "amount=6&roleName=a+b"
	 * (order may vary). If encoding throws, the text built so far is logged and returned.
	 */
	private String payFormatNew(Map<String, Object> m) {
		StringBuffer params = new StringBuffer("");
		try {
			for (Map.Entry<String, Object> entry : m.entrySet()) {
				if (!"".equals(params.toString())) {
					params.append("&");
				}
				params.append(entry.getKey());
				params.append("=");
                if ("roleName".equals(entry.getKey()) || "extInfo".equals(entry.getKey())) {
                    params.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                } else {
                    params.append(String.valueOf(entry.getValue()));
                }
			}
		} catch (Exception e) {
			BaseUtil.logErrorMsg(ConstantUtil.TAG, e.getMessage());
		}
		return params.toString();
	}

	/**
	 * Non-Jys form: params={"k":"v",...} with every value URL-encoded and roleName left out. For
	 * example, {amount=6, game=g} gives params={"amount":"6","game":"g"} in iteration order. A
	 * value of null becomes the text "null".
	 */
	protected String payFormat(Map<String, Object> m) {
	    if (isJysChannel) {
	        return payFormatNew(m);
        }
		StringBuffer params = new StringBuffer("params={");
		try {
			for (Map.Entry<String, Object> entry : m.entrySet()) {
			    if (!"roleName".equals(entry.getKey())) {
                    if(params.toString().equals("params={")){
                        params.append("\"");
                    }else{
                        params.append(",\"");
                    }
                    params.append(entry.getKey());
                    params.append("\"");
                    params.append(":\"");
                    params.append(URLEncoder.encode(String.valueOf(entry.getValue()),"utf-8"));
                    params.append("\"");
                }
			}
		} catch (Exception e) {
            e.printStackTrace();
            params.append("\"");
		}
		params.append("}");
		return params.toString();
	}

	/**
	 * Plain key=value pairs joined by "&" with no encoding. For example, {game=g, channelNo=1}
	 * gives "game=g&channelNo=1" in iteration order.
	 */
	protected String loginFormat(Map<String, Object> m) {
		StringBuffer params = new StringBuffer("");
		for (Map.Entry<String, Object> entry : m.entrySet()) {
			if (!"".equals(params.toString())) {
				params.append("&");
			}
			params.append(entry.getKey());
			params.append("=");
			params.append(String.valueOf(entry.getValue()));
		}
		return params.toString();
	}

    /**
     * Safe to call from any thread because it only posts. The Bundle needs at least userId and
     * token for the normal path, or status "9" for the direct path.
     */
    public void loginSuccessNotify(Bundle mBundle) {
        Message msg = obtainMessage();
        msg.setData(mBundle);
        msg.what = BaseConstantUtil.MSG_LOGIN_SUCCESS;
        msg.sendToTarget();
    }

	/**
	 * Status is a string so server status codes can be passed through unchanged; both overloads
	 * send the same message shape.
	 */
	public void loginFailNotify(String status, String memo) {
		Message msg = obtainMessage();
        Bundle bdb = new Bundle();
        bdb.putString("status", status);
        bdb.putString("memo", memo);
        msg.what = BaseConstantUtil.MSG_LOGIN_FAIL;
        msg.setData(bdb);
        msg.sendToTarget();
	}

    public void loginFailNotify(int status, String memo) {
        Message msg = obtainMessage();
        Bundle bdb = new Bundle();
        bdb.putString("status", String.valueOf(status));
        bdb.putString("memo", memo);
        msg.what = BaseConstantUtil.MSG_LOGIN_FAIL;
        msg.setData(bdb);
        msg.sendToTarget();
    }

    /**
     * Always posts to mHandler, even for fast-login channels, so the PAY_FAIL branch reports to
     * the game and clears isPaying.
     */
    public void payFailNotify(String resultMsg) {
        Message msg = mHandler.obtainMessage();
        Bundle bdb = new Bundle();
        bdb.putString("resultMsg", resultMsg);
        msg.what = BaseConstantUtil.MSG_PAY_FAIL;
        msg.setData(bdb);
        msg.sendToTarget();
    }

    /**
     * Sends JSON such as {"cType":"outAppPayNotify","productId":"p1"} to the global listener.
     * gpOrderId is added only when it is not blank. Nothing happens if no listener is set.
     */
    public void outAppPayNotifyGame(String productId, String gpOrderId) {
        Map<String,String> map = new HashMap<>();
        map.put("cType", "outAppPayNotify");
        map.put("productId", productId);
        if (PreCheck.isNoneBlank(gpOrderId)) {
            map.put("gpOrderId", gpOrderId);
        }
        if (mGlobalCallback != null) {
            mGlobalCallback.call(JsonUtil.getInstance().toJson(map));
        }
    }

    /**
     * Posts an empty message, so the success branch reports only the cached order fields, with no
     * productId or reportData.
     */
    public void paySuccessNotify() {
        mHandler.sendEmptyMessage(BaseConstantUtil.MSG_PAY_SUCCESS);
    }

	/**
	 * Despite the name, it reports an order-creation failure (MSG_ORDER_GENERATE_FAIL). The code
	 * travels in arg1 and is appended to the text shown to the game.
	 */
	private void payFailNotify(int code, String resultMsg) {
		Message msg = mHandler.obtainMessage();
        Bundle bdb = new Bundle();
        msg.what = BaseConstantUtil.MSG_ORDER_GENERATE_FAIL;
        bdb.putString("resultMsg", resultMsg);
        msg.setData(bdb);
        msg.arg1 = code;
        mHandler.sendMessage(msg);
	}

	/**
	 * Returns null only when the JSON cannot be parsed. Gson reads numbers into a HashMap as
	 * Double, so money goes through Double then int. For example, 6.99 or "6" both give 6. A
	 * missing money becomes "null" and the parse throws.
	 */
	public Map<String, Object> getPayParams(String orderjson) {
		Map<String, Object> obj = null;

		try {
			obj = new Gson().fromJson(orderjson, HashMap.class);
		} catch (Exception e) {
            e.printStackTrace();
			return null;
		}

		Map<String, Object> params = new HashMap<>();
		params.put("channelNo", mChannelNo);
		params.put("game", mGame);
		params.put("imei", PhoneUtil.getImei(mActivity));
		// serial reuses the IMEI, and apkMd5 reuses the APK sign value.
		params.put("serial", PhoneUtil.getImei(mActivity));
        params.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
        params.put("apkMd5", SdkConfigManager.getInstanse().getApkSign());
		params.put("apkSize", ApkUtil.getApkSize(mActivity));
		int amount = Double.valueOf(String.valueOf(obj.get("money"))).intValue();
        mAmount = String.valueOf(amount);
		params.put("amount", amount);
        if (obj.get("currency") != null) {
            mCurrency = String.valueOf(obj.get("currency"));
        } else {
            mCurrency = "CNY";
        }
        params.put("currency", mCurrency);

		String userId = null;
		if (obj.get("userId") != null) {
			userId = String.valueOf(obj.get("userId"));
		}
		// An empty userId in the order JSON falls back to the logged-in user; with no user either,
		// the empty value is sent.
		if (StringUtil.isEmpty(userId) && mLoginUser != null) {
			params.put("userId", mLoginUser.getUserId());
		} else {
			params.put("userId", userId);
		}

        // Non-Jys sign source: channel, game, orderId, amount and G_1 joined by "#". For example,
        // "C#G#O1#6#" followed by G_1. Jys channels instead hash sid, amount, channel, orderId,
        // game and notifyUri concatenated, then "&" and SocketHelper.G4().
        String source = mChannelNo + "#" + mGame + "#" + obj.get("orderId") + "#" + params.get("amount")
                + "#" + BaseConstantUtil.G_1;

        String sid = String.valueOf(params.get("userId"));

        params.put("sign", MD5Util.getMD5(isJysChannel ? sid + params.get("amount") + mChannelNo + obj.get("orderId")
                + mGame + obj.get("notifyUri") + "&" + SocketHelper.G4() : source));
        params.put("sid", sid);
        // roleId, roleName and gameArea default to "1" when StringUtil.isEmpty accepts the text
        // form of the value.
        params.put("roleId", StringUtil.isEmpty(String.valueOf(obj.get("roleId"))) ? "1" : obj.get("roleId"));
        params.put("roleName", StringUtil.isEmpty(String.valueOf(obj.get("roleName"))) ? "1" : obj.get("roleName"));
        params.put("gameOrderNo", obj.get("orderId"));
        // orderId is required here: a missing one leaves gameOrderNo null and toString throws.
        mGameOrder = params.get("gameOrderNo").toString();
        params.put("gameArea", StringUtil.isEmpty(String.valueOf(obj.get("zoneId"))) ? "1" : obj.get("zoneId"));
		params.put("notifyUrl", obj.get("notifyUri"));
        params.put("productId", obj.get("productId"));
		// The cast needs productId to be a JSON string; a numeric productId arrives as Double and
		// fails the cast.
		mProductId = (String) obj.get("productId");
		if ("wd".equals(mGame)) {
			params.put("productName", "金元宝");
		} else {
		    if (obj.get("productName") != null && !"".equals(obj.get("productName"))) {
                params.put("productName", obj.get("productName"));
            } else {
                params.put("productName", ResUtil.getString(mActivity, ResId.string.lt_product_name));
            }
		}
		// For non-Jys channels, each double quote in extInfo gets a backslash before it. For
		// example, {"a":1} becomes {\"a\":1} before it is stored back and copied into params.
		if (!isJysChannel && obj.get("extInfo") != null && !"".equals(obj.get("extInfo"))) {
            obj.put("extInfo", String.valueOf(obj.get("extInfo")).replaceAll("\"", "\\\\\""));
        }
        params.put("extInfo", obj.get("extInfo"));
        params.put("ratio", obj.get("ratio"));
		return params;
	}

	/**
	 * Variant with "HKD" as the default currency. The user goes under sid instead of userId, and
	 * sid is part of the MD5 source, for example "C#G#O1#6#u9#" then G_1. Role fields have no
	 * defaults, and isOutAppPay defaults to "0". It returns null when the JSON cannot be parsed or
	 * when productId is missing.
	 */
	public Map<String, Object> getPayForeignParams(String orderjson) {
        Map<String, Object> obj = null;

        try {
            obj = new Gson().fromJson(orderjson, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("channelNo", mChannelNo);
        params.put("game", mGame);
        params.put("imei", PhoneUtil.getImei(mActivity));
        params.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
        params.put("apkSize", ApkUtil.getApkSize(mActivity));
        int amount = Double.valueOf(String.valueOf(obj.get("money"))).intValue();
        mAmount = String.valueOf(amount);
        params.put("amount", amount);
        if (obj.get("currency") != null) {
            mCurrency = String.valueOf(obj.get("currency"));
        } else {
            mCurrency = "HKD";
        }
        params.put("currency", mCurrency);
        String userId = null;
        if (obj.get("userId") != null) {
            userId = String.valueOf(obj.get("userId"));
        }
        if (StringUtil.isEmpty(userId) && mLoginUser != null) {
            params.put("sid", mLoginUser.getUserId());
        } else {
            params.put("sid", userId);
        }
        String source = mChannelNo + "#" + mGame + "#" + obj.get("orderId") + "#" + params.get("amount")
                + "#" + params.get("sid") + "#" + BaseConstantUtil.G_1;
        params.put("sign", MD5Util.getMD5(source));
        params.put("roleId", obj.get("roleId"));
        params.put("roleName", obj.get("roleName"));
        params.put("gameOrderNo", obj.get("orderId"));
        mGameOrder = params.get("gameOrderNo").toString();
        params.put("gameArea", obj.get("zoneId"));
        params.put("notifyUrl", obj.get("notifyUri"));
        if (obj.get("extInfo") != null && !"".equals(obj.get("extInfo"))) {
            obj.put("extInfo", String.valueOf(obj.get("extInfo")).replaceAll("\"", "\\\\\""));
        }
        params.put("extInfo", obj.get("extInfo"));
        params.put("productName", obj.get("productName"));
        params.put("productId", obj.get("productId"));
        mProductId = (String) obj.get("productId");
        // The cast needs isOutAppPay to be a JSON string if present; a blank or missing value
        // becomes "0".
        String isOutAppPay = (String) obj.get("isOutAppPay");
        params.put("isOutAppPay", PreCheck.isAnyBlank(isOutAppPay) ? "0" : isOutAppPay);
        return obj.get("productId") == null ? null : params;
    }

	public void setCallBackService(CallBackService callBackService) {
		this.mCallBackService = callBackService;
	}

    /**
     * A null argument keeps the current listener rather than clearing it.
     */
    public void setGlobalNotificationListener(Callable<Object> callable) {
        if (null != callable) {
            this.mGlobalCallback = callable;
        }
    }
	// ==============================抽象方法===========================================//

	public abstract void init(Callable<Boolean> callBack);

    /**
     * Empty hooks, called from mHandler's login branches before the game callback.
     */
    public void onLoginSuccess(Bundle mBundle) {

    }

    public void onLoginFail(Bundle mBundle) {

    }

    /**
     * Implementations start the channel login and finish through loginVerify, loginSuccessNotify
     * or loginFailNotify. The real-name flow and the account-switch and bind helpers call it again
     * with the stored callback.
     */
    public abstract void doSdkLogin(IPritaTixCallback mIPritaTixCallback);

    public void doSdkQqLogin(IPritaTixCallback mIPritaTixCallback) {

    }

    public void doSdkWxLogin(IPritaTixCallback mIPritaTixCallback) {

    }

    /**
     * Marks the request as a bind, then uses the same login path. The switch variant below resets
     * it to a plain login.
     */
    public void doSdkBindAccount(IPritaTixCallback mIPritaTixCallback) {
        this.mAction = BIND_ACTION;
        doSdkLogin(mIPritaTixCallback);
    }

    public void doSdkSwitchAccount(IPritaTixCallback mIPritaTixCallback) {
        this.mAction = LOGIN_ACTION;
        doSdkLogin(mIPritaTixCallback);
    }

    public void doSdkAccountCenter() {

    }

    protected void onPaySuccess(Bundle mBundle) {

    }

    /**
     * Implementations usually build params with getPayParams or getPayForeignParams, format them,
     * and call generateOrder.
     */
    public abstract void doSdkPay(String orderjson, IPritaTixCallback mIPritaTixCallback);

    public void doSdkPay(Map map) {

    }

    public abstract void doSdkLogout(IPritaTixCallback mIPritaTixCallback);

    /**
     * Null before the first successful login and after a logout with status "1".
     */
    public UserBean getLoginUser() {
        return mLoginUser;
    }

	public abstract void doSdkQuit(IPritaTixCallback mIPritaTixCallback);

	/**
	 * Runs on mHandler's thread, with the Bundle from onGenerateOrder plus pritatixNo. After the
	 * channel payment, subclasses report through payNotify2Server or the notify methods.
	 */
	public abstract void doChannelPay(Bundle mBundle);

    /**
     * Drops only messages still queued. Threads already running can still post after this.
     */
    public void onDestroy() {
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Empty channel hooks; the report methods below receive the game's JSON unchanged.
     */
    public void getChannelExtInfo(String extInfo, Callable<String> callBack) {

    }

    public void initSuccessCallback() {

    }

    /**
     * 渠道数据提报
     */
    public void createRoleReport(String jsonData) {

    }
    public void loginReport(String jsonData) {

    }
    public void levelUpReport(String jsonData) {

    }

    public void setPritaTixCallback(IPritaTixCallback mIPritaTixCallback) {
        this.mIPritaTixCallback = mIPritaTixCallback;
    }

    public void setLoginVerifyUrl(String mLoginVerifyUrl) {
        this.mLoginVerifyUrl = mLoginVerifyUrl;
    }

    /**
     * Base verify fields; fast-login channels add the device serial and the "media" property.
     * Subclasses add their own before formatting.
     */
    public Map<String, Object> getVerifyParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("channelNo", mChannelNo);
        params.put("game", mGame);
        if (isFastLogin()) {
           params.put("serial", PhoneUtil.getUniqueSerial(mActivity));
           params.put("media", PropertiesUtil.getPropertiesValue("media"));
        }
        return params;
    }

    /**
     * The request runs asynchronously. Its result goes to handlerLoginResult, which reports only
     * by posting messages, so the callback thread does not matter here.
     */
    public void loginVerify(final String params, final IChannelLoginData channelLoginData) {
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLoginUrl() + mLoginVerifyUrl, params,
                new Callable<String>() {
            @Override
            public void call(String result) {
                handlerLoginResult(result, channelLoginData);
            }
        });
    }

    private void handlerLoginResult(String resultData, IChannelLoginData channelLoginData) {
        // Blank output, or the fixed poor-network text, is treated as a network failure before any
        // parsing.
        if (PreCheck.isAnyBlank(resultData) || resultData.contains("您当前网络不佳，请稍后再试")) {
            loginFailNotify(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION,
                    ResUtil.getLocalString("lt_android_network_abnormal_msg"));
            return;
        }
        BaseBean mBaseBean = null;
        try {
            mBaseBean = JsonUtil.getInstance().fromJson(resultData, BaseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mBaseBean == null) {
            loginFailNotify(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION,
                    ResUtil.getLocalString("lt_android_data_format_msg"));
            return;
        }
        // Any status other than "success", STATUS_SUCCESS or STATUS_NEED_ACTIVATE is an error.
        // With mResponseType 0 the server's type and message are passed through as status and
        // memo.
        if (!"success".equals(mBaseBean.getStatus())
                && !BaseConstantUtil.STATUS_SUCCESS.equals(mBaseBean.getStatus())
                && !BaseConstantUtil.STATUS_NEED_ACTIVATE.equals(mBaseBean.getStatus())) {
            if (mResponseType == 0) {
                loginFailNotify(mBaseBean.getType(), mBaseBean.getMessage());
            } else {
                // Status 10012 on a fast-login channel with a cached user asks the pritatix
                // handler to run a "create" action, using the user's cid, channel type and birth
                // value.
                if (isFastLogin() && "10012".equals(mBaseBean.getStatus())  && mLoginUser != null
                        && mPritatixHandler != null) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("action", "create");
                    mBundle.putString("cid", mLoginUser.getCid());
                    mBundle.putInt("channelType", mLoginUser.getChannelType());
                    mBundle.putString("cmtBirth", mLoginUser.getCmtBirth());
                    Message msg = obtainMessage();
                    msg.what = BaseConstantUtil.MSG_ACTION;
                    msg.setData(mBundle);
                    msg.sendToTarget();
                } else if ("10003".equals(mBaseBean.getStatus()) && mPritatixHandler != null) {
                    Message msg = obtainMessage();
                    msg.what = BaseConstantUtil.MSG_ACCOUNT_STOP_USE;
                    msg.sendToTarget();
                } else if ("70024".equals(mBaseBean.getStatus()) && mPritatixHandler != null) {
                    // For 70024 the message field is itself JSON. userId comes from sid, or from
                    // userId when sid is blank. isGuest is set only when priority is the string
                    // "0": "1" if mChannelType is 0, otherwise "0".
                    Map<String, Object> map = JsonUtil.fromJson(mBaseBean.getMessage());
                    Bundle bundle = new Bundle();
                    String sid = StringUtil.getString(map.get("sid"));
                    bundle.putString("userId", PreCheck.isAnyBlank(sid) ? StringUtil.getString(map.get("userId")) : sid);
                    if ("0".equals(map.get("priority"))) {
                        if (mChannelType == 0) {
                            bundle.putString("isGuest", "1");
                        } else {
                            bundle.putString("isGuest", "0");
                        }
                    }
                    bundle.putString("cmtBirth", StringUtil.getString(map.get("cmtBirth")));
                    Message msg = mPritatixHandler.obtainMessage();
                    msg.obj = mChannelName;
                    msg.what = BaseConstantUtil.MSG_AREA_STINT;
                    msg.setData(bundle);
                    msg.sendToTarget();
                } else if (!TextUtils.isEmpty(ResUtil.getLocalErrorcodeString(mBaseBean.getStatus()))) {
                    String loginVerifyResultMsg = ResUtil.getLocalString("lt_android_login_verify_text");
                    loginFailNotify("2", TextUtils.isEmpty(mBaseBean.getMessage())
                            ? loginVerifyResultMsg + "(" + mBaseBean.getStatus() + ")"
                            : loginVerifyResultMsg + "(" + mBaseBean.getMessage() + ")");
                } else {
                    loginFailNotify(mBaseBean.getType(), mBaseBean.getMessage());
                }
            }
            return;
        }
        Map<String, String> map;
        String message = mBaseBean.getMessage();
        String data = mBaseBean.getData();
        // Jys responses carry the payload in data, others in message. Both empty, or the chosen
        // one failing to parse, ends as a login error.
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(data)) {
            loginFailNotify(BaseConstantUtil.STATUS_LOGIN_RETURN_NULL, ResUtil.getLocalString("lt_android_login_error_msg"));
            return;
        }
        map = null;
        try {
            if (isJysChannel) {
                map = new Gson().fromJson(data, Map.class);
            } else {
                map = new Gson().fromJson(message, Map.class);
            }
        } catch (Exception ignored) {
            // do nothing
        }
        if (map == null) {
            loginFailNotify(BaseConstantUtil.STATUS_LOGIN_RETURN_NULL, ResUtil.getLocalString("lt_android_login_error_msg"));
            return;
        }
        Bundle mBundle;
        if (channelLoginData != null) {
            // The channel may turn the payload into its own Bundle; a null result fails the login
            // as a data format error.
            mBundle = channelLoginData.onLoginVerify(map);
            if (mBundle == null) {
                loginFailNotify(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION, ResUtil.getLocalString("lt_android_data_format_msg"));
                return;
            }
        } else {
            mBundle = new Bundle();
        }
        // Gson gives Object values, so every field read into a String here must be a JSON string;
        // a numeric value fails the implicit cast.
        String userId = map.get("userId");
        if (!TextUtils.isEmpty(userId)) {
            mBundle.putString("userId", userId);
        }
        String cmtBirth = map.get("cmtBirth");
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "cmtBirth = " + cmtBirth);
        if (!TextUtils.isEmpty(cmtBirth)) {
            mBundle.putString("cmtBirth", cmtBirth);
        }
        // Either status "9" or type "9" completes the login at once without a token. The Bundle
        // status is set to the server's type in both cases.
        if ("9".equals(mBaseBean.getStatus())) {
            mBundle.putString("status", mBaseBean.getType());
            loginSuccessNotify(mBundle);
            return;
        }
        if ("9".equals(mBaseBean.getType())) {
            mBundle.putString("status", mBaseBean.getType());
            loginSuccessNotify(mBundle);
            return;
        }
        String token = map.get("token");
        // Outside the "9" case a token is required.
        if (TextUtils.isEmpty(token)) {
            loginFailNotify(BaseConstantUtil.STATUS_LOGIN_RETURN_NULL, ResUtil.getLocalString("lt_android_login_error_msg"));
            return;
        }
        mBundle.putString("token", token);
        mBundle.putString("timestamp", map.get("timestamp"));
        mBundle.putString("adult", map.get("auth"));
        mBundle.putString("age", map.get("age"));
        String guideRealName = map.get("guideRealName");
        // When guideRealName is absent, only channel "120001" (as SdkConfigManager reports it)
        // uses guideChannelAuth in its place.
        if (TextUtils.isEmpty(guideRealName)) {
            if (SdkConfigManager.getInstanse().getChannelNo().equals("120001")) {
                mBundle.putString("guideRealName", map.get("guideChannelAuth"));
            }
        } else {
            mBundle.putString("guideRealName", guideRealName);
        }
        mBundle.putString("showProtocol", map.get("showProtocol"));
        mBundle.putString("channelNo", map.get("channelNo"));
        if (mResponseType != 0) {
            // String.valueOf turns a missing priority into "null".
            mBundle.putString("priority", String.valueOf(map.get("priority")));
        }
        if (isJysChannel) {
            mBundle.putString("status", mBaseBean.getStatus());
            loginSuccessNotify(mBundle);
        } else {
            // Non-Jys with mResponseType 0 succeeds only when type is "1"; any other type fails
            // with the server message or the localized error text. Otherwise status is the server
            // type, or "1" when that is empty.
            if (mResponseType == 0 && !"1".equals(mBaseBean.getType())) {
                message = mBaseBean.getMessage();
                if (PreCheck.isAnyBlankOrNull(message)) {
                    // 优先使用动态语言包
                    message = ResUtil.getLocalString("lt_android_login_error_msg");
                    if (PreCheck.isAnyBlank(message)) {
                        message = ResUtil.getLocalString("lt_android_login_error_msg");
                    }
                }
                loginFailNotify(BaseConstantUtil.STATUS_LOGIN_ERROR, message);
            } else {
                mBundle.putString("status", !TextUtils.isEmpty(mBaseBean.getType()) ? mBaseBean.getType() : "1");
                loginSuccessNotify(mBundle);
            }
        }
    }

    /**
     * Shows the real-name dialog through a fragment transaction, so mActivity must have a usable
     * FragmentManager. Submit posts the form on a new thread and reports through mHandler. Cancel
     * either finishes the login without the ID or ends it as a failure.
     */
    public void bindIdCard(final String userId, final String game, final String channelNo, final Bundle bundle) {

        final String guideType;
        if (bundle.containsKey("guideRealName")) {
            guideType = bundle.getString("guideRealName", "");
        } else {
            guideType = "";
        }

        final RealNameAuthorityDialog dialog = RealNameAuthorityDialog.getInstance();
        FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        transaction.add(dialog, "realNameDialog");
        transaction.commitAllowingStateLoss();
        dialog.setEventListener(new RealNameAuthorityDialog.OnEventListener() {

            @Override
            public void onSubmit(final String realName, final String idCard) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder stringBuilder = new StringBuilder();
                        // The token signs G_1, channel, game, ID number, real name and sid in that
                        // order. realName and idCard go into the form without URL encoding.
                        stringBuilder.append("sid=").append(userId)
                                .append("&channelNo=").append(channelNo)
                                .append("&game=").append(game)
                                .append("&realName=").append(realName)
                                .append("&idCard=").append(idCard)
                                .append("&token=").append(SignUtil
                                        .genSign(BaseConstantUtil.G_1, channelNo, game, idCard, realName, userId));
                        String requestResult;
                        // Numeric game ids post to SdkConfigManager's account base URL; other
                        // games post to a fixed address.
                        if (PreCheck.isNum(mGame)) {
                            requestResult = HttpUtils.post(SdkConfigManager.getInstanse().getAccountUrl() + "/sdk/channel/bind_idcard", stringBuilder.toString());
                        } else {
                            requestResult = HttpUtils.post("https://member.vendor.example/sdk/channel/bind_idcard", stringBuilder.toString());
                        }
                        Message message = mHandler.obtainMessage(BaseConstantUtil.MSG_BIND_IDCARD_FAIL);
                        if (TextUtils.isEmpty(requestResult)) {
                            message.obj = "实名认证失败，请重试";
                            mHandler.sendMessage(message);
                            return;
                        }
                        BaseIntBean baseIntBean = null;
                        try {
                            baseIntBean = JsonUtil.getInstance().fromJson(requestResult, BaseIntBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (baseIntBean == null) {
                            message.obj = "实名认证失败，请重试（数据解析异常）";
                            mHandler.sendMessage(message);
                            return;
                        }
                        // Only status 0 counts as bound. Any other status shows the server message
                        // as a toast and leaves the dialog open for another try.
                        if (baseIntBean.getStatus() != 0) {
                            message.obj = baseIntBean.getMessage();
                            mHandler.sendMessage(message);
                            return;
                        }
                        dialog.dismissAllowingStateLoss();
                        // Success re-runs doSdkLogin rather than sending MSG_LOGIN_SUCCESS, so the
                        // next verification decides whether guidance is still needed.
                        mHandler.sendEmptyMessage(BaseConstantUtil.MSG_BIND_IDCARD_SUCCESS);
                    }
                }).start();
            }

            @Override
            public void onCancel() {
                // With the optional GUIDE type, removing guideRealName lets the success branch
                // fall to its NON_EXECUTE default and finish the login without an ID. Any other
                // type shows the tips dialog.
                if (GuideType.GUIDE.getType().equals(guideType)) {
                    Message message = mHandler.obtainMessage(BaseConstantUtil.MSG_LOGIN_SUCCESS);
                    bundle.remove("guideRealName");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } else {
                    RealNameTipsDialog dialog = RealNameTipsDialog.getInstance();
                    dialog.setEventListener(new RealNameTipsDialog.OnEventListener() {

                        @Override
                        public void onCancel() {
                            // Both tips buttons send a bare failure, so the game gets status "2"
                            // with the default memo.
                            mHandler.sendEmptyMessage(BaseConstantUtil.MSG_LOGIN_FAIL);
                        }

                        @Override
                        public void onSubmit() {
                            mHandler.sendEmptyMessage(BaseConstantUtil.MSG_LOGIN_FAIL);
                        }
                    });
                    FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
                    transaction.add(dialog, "realNameTipsDialog");
                    transaction.commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Channel adapters implement this to turn the verify payload into the Bundle used for
     * MSG_LOGIN_SUCCESS.
     */
    public interface IChannelLoginData {
        Bundle onLoginVerify(Map<String, String> map);
    }

    /**
     * Called on PayThread's background thread, with the order payload on success. When
     * mResponseType is not 0, it is also called with a map holding only the failed status, and the
     * return value is then ignored.
     */
    public interface IChannelPayData {
        Bundle onGenerateOrder(Map<String, String> map);
    }

    public void generateOrder(final String params, final IChannelPayData channelPayData) {

        long now = new Date().getTime();
        // Calls made while a payment is in progress and within the timeout are dropped with no
        // callback. For example, with isPaying true, a call 3000 ms after the last start returns
        // and the game hears nothing.
        if (isPaying && now - mLastPayTime < mPayTimeout) {
            return;
        }
        mLastPayTime = now;
        isPaying = true;

        // When a notify type is set, a pending payment is resent first. The new order starts only
        // if payNotify2Server answers "payOrder"; "consume" means the pending one was settled and
        // no new order is placed.
        if (mPayNotifyType != 0) {
            payNotify2Server(true, null, null, 3, new Callable() {
                @Override
                public void call(Object callBack) {
                    if ("payOrder".equals(String.valueOf(callBack))) {
                        new PayThread(params, channelPayData).start();
                    }
                }
            });
        } else {
            new PayThread(params, channelPayData).start();
        }
    }

    /**
     * Posts the order request off the main thread. Every outcome comes back through mHandler as
     * ORDER_GENERATE_SUCCESS or ORDER_GENERATE_FAIL, which also clears isPaying on failure.
     */
    class PayThread extends Thread {

        private String mParams;
        private IChannelPayData mChannelPayData;

        public PayThread(String params, IChannelPayData channelPayData) {
            this.mParams = params;
            this.mChannelPayData = channelPayData;
        }

        @Override
        public void run() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 优先使用动态语言包
                    String orderMsg = ResUtil.getLocalString("lt_android_wait_order_msg");
                    if (PreCheck.isAnyBlank(orderMsg)) {
                        orderMsg = ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg);
                    }
                    ProgressUtil.showPayTip(mActivity, orderMsg);
                }
            });
            BaseUtil.logDebugMsg(ConstantUtil.TAG, mParams);
            BaseBean mBaseBean = HttpUtils.httpPostJson(BaseBean.class,
                    SdkConfigManager.getInstanse().getPayUrl() + mPayOrderUrl,
                    mParams);
            // -3 marks a missing or unreadable response and -4 an empty or unusable order payload;
            // these codes appear after the colon in the game's message.
            if (mBaseBean == null) {
                payFailNotify(-3, ResUtil.getLocalString("lt_android_data_format_msg"));
                return;
            }

            if (!"success".equals(mBaseBean.getStatus())
                    && !BaseConstantUtil.STATUS_SUCCESS.equals(mBaseBean.getStatus())) {
                if (mResponseType == 0) {
                    int errorCode = 0;
                    try {
                        // A non-numeric type becomes code 0.
                        errorCode = Integer.parseInt(mBaseBean.getType());
                    } catch (Exception ignored) {
                    }
                    payFailNotify(errorCode, mBaseBean.getMessage());
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("status", mBaseBean.getStatus());
                    if (mChannelPayData != null) {
                        mChannelPayData.onGenerateOrder(map);
                    }
                    String localErrorcodeString = ResUtil.getLocalErrorcodeString(mBaseBean.getStatus());
                    // Without a local text for the status, the server message is shown. Otherwise
                    // the generic order text, the local text and the server message are joined,
                    // for example "<order text>,<code text>(msg)".
                    if (PreCheck.isAnyBlankOrNull(localErrorcodeString)) {
                        payFailNotify(0, mBaseBean.getMessage());
                    } else {
                        String orderMessage = ResUtil.getLocalString("lt_android_pay_order_text") + "," + localErrorcodeString
                                + "(" + mBaseBean.getMessage() + ")";
                        payFailNotify(0, orderMessage);
                    }
                }
                return;
            }
            String message = mBaseBean.getMessage();
            String data = mBaseBean.getData();
            if (TextUtils.isEmpty(message) && TextUtils.isEmpty(data)) {
                payFailNotify(-4, ResUtil.getLocalString("lt_android_order_fail_msg"));
                return;
            }
            Map<String, String> map = null;
            try {
                if (isJysChannel) {
                    map = new Gson().fromJson(data, Map.class);
                } else {
                    map = new Gson().fromJson(message, Map.class);
                }
            } catch (Exception ignored) {
            }
            if (map == null) {
                payFailNotify(-4, ResUtil.getLocalString("lt_android_order_fail_msg"));
                return;
            }
            Bundle mBundle;
            if (mChannelPayData != null) {
                mBundle = mChannelPayData.onGenerateOrder(map);
                if (mBundle == null) {
                    payFailNotify(-3, ResUtil.getLocalString("lt_android_data_format_msg"));
                    return;
                }
            } else {
                mBundle = new Bundle();
            }
            // An order is usable only if the server returns pritatixNo; it is cached for the later
            // success callback and saved record.
            String pritatixNo = map.get("pritatixNo");
            if (TextUtils.isEmpty(pritatixNo)) {
                payFailNotify(-4, ResUtil.getLocalString("lt_android_order_fail_msg"));
                return;
            }
            mPritatixNo = pritatixNo;
            mBundle.putString("pritatixNo", pritatixNo);
            Message mMessage = mHandler.obtainMessage();
            mMessage.setData(mBundle);
            mMessage.what = BaseConstantUtil.MSG_ORDER_GENERATE_SUCCESS;
            mHandler.sendMessage(mMessage);
        }
    }

    /**
     * Normal entry after a channel payment: not a renewal, so cancelling the retry dialog keeps
     * the saved record for a later replay.
     */
    protected void payNotify2Server(String params, String reportData, int time, Callable payAction) {
        payNotify2Server(false, params, reportData, time, payAction);
    }

    protected void onCancelPayNotify() {
        // do nothing
    }

    /**
     * Two modes. With params, the record is saved first, then sent. With null params, a saved
     * record is loaded; if none exists, payAction gets "payOrder" when mPayNotifyType is not 2, or
     * a balance query is tried when it is 2. count is the number of sends before the retry dialog
     * appears.
     */
    protected void payNotify2Server(final boolean isRenew, String params, String reportData,
                                    final int count, final Callable payAction) {
        String paramsNew = params;
        String reportDataNew = reportData;
        if (!TextUtils.isEmpty(paramsNew)) { // 保存支付成功的订单号及回调数据
            // reportData must be non-null whenever params is given, since its quotes are escaped
            // here. Saving before any network call means a crash or failed send can be replayed
            // later from the file.
            String saveData = String.format("{\"params\":\"%s\",\"reportData\":\"%s\",\"pritatixNo\":\"%s\","
                            + "\"amount\":\"%s\",\"currency\":\"%s\",\"productId\":\"%s\",\"gameOrder\":\"%s\"}",
                    params.replace("\"", "\\\""), reportData.replace("\"", "\\\""),
                    mPritatixNo, mAmount, mCurrency, mProductId, mGameOrder);
            try {
                FileUtil.savePritatixData(DesUtil.encrypt(saveData), mOrderSaveFileName);
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.logErrorMsg(ConstantUtil.TAG, String.format("%s %s_%s 保存支付成功订单失败：%s, %s",
                        DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, e.getMessage(), params));
            }
            // 优先使用动态语言包
            String waitOrderMsg = ResUtil.getLocalString("lt_android_wait_order_msg");
            if (PreCheck.isAnyBlank(waitOrderMsg)) {
                waitOrderMsg = ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg);
            }
            ProgressUtil.showPayTip(mActivity, waitOrderMsg);
        } else { // 读取已保存的支付成功的订单号及回调数据
            try {
                String saveData = FileUtil.loadPritatixData(mOrderSaveFileName);
                if (!TextUtils.isEmpty(saveData)) {
                    String decryptData = DesUtil.decrypt(saveData);
                    Map<String, String> saveMap = new Gson().fromJson(decryptData, Map.class);
                    paramsNew = saveMap.get("params");
                    reportDataNew = saveMap.get("reportData");
                    // A record without params is treated as already complete and removed.
                    if (TextUtils.isEmpty(paramsNew)) {
                        FileUtil.deletePritatixFile(mOrderSaveFileName); // params为空表示当笔订单complete了，无需继续执行重推流程
                    } else {
                        mPritatixNo = saveMap.get("pritatixNo");
                        mAmount = saveMap.get("amount");
                        mCurrency = saveMap.get("currency");
                        mProductId = saveMap.get("productId");
                        mGameOrder = saveMap.get("gameOrder");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable record is deleted, so the flow goes on as if nothing was pending.
                FileUtil.deletePritatixFile(mOrderSaveFileName);
                BaseUtil.logErrorMsg(ConstantUtil.TAG, String.format("%s %s_%s 获取重推订单异常：%s",
                        DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, e.getMessage()));
            }
            if (TextUtils.isEmpty(paramsNew)) {
                if (mPayNotifyType != 2) { // 当笔订单无回调数据，并且不是检测余额的通知方式，则继续走下单流程
                    if (payAction != null) {
                        // Called synchronously on the caller's thread, before any background work
                        // starts.
                        payAction.call("payOrder");
                    }
                    return;
                }
                // 检查余额
                // 优先使用动态语言包
                String waitMoneyMsg = ResUtil.getLocalString("lt_android_wait_query_balance_msg");
                if (PreCheck.isAnyBlank(waitMoneyMsg)) {
                    waitMoneyMsg = ResUtil.getString(mActivity, ResId.string.lt_wait_query_balance_msg);
                }
                ProgressUtil.showPayTip(mActivity, waitMoneyMsg);
            } else {
                // 优先使用动态语言包
                String tipMsg = ResUtil.getLocalString("lt_android_wait_no_finish_order_msg");
                if (PreCheck.isAnyBlank(tipMsg)) {
                    tipMsg = ResUtil.getString(mActivity, ResId.string.lt_wait_no_finish_order_msg);
                }
                ProgressUtil.showPayTip(mActivity, tipMsg);
            }
        }

        final String payParams = paramsNew;
        final String payReportData = reportDataNew;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String p = payParams;
                String r = payReportData;
                if (TextUtils.isEmpty(p)) {
                    // A null balance result means no paid order was found, so a new order is
                    // placed. Otherwise its params and reportData are sent like a saved record.
                    Map<String, String> map = channelBalanceQuery();
                    if (map == null) { // 检测余额未获取到订单，继续走下单流程
                        if (payAction != null) {
                            payAction.call("payOrder");
                        }
                        return;
                    }
                    p = map.get("params");
                    r = map.get("reportData");
                }

                int remainTime = count;
                boolean isCompleteFlag = false;
                String notifyUrl = SdkConfigManager.getInstanse().getPayUrl() + mPayNotifyUrl;
                // Post-decrement runs the body exactly count times. For example, count 3 gives
                // three sends and stops at the first success.
                while (remainTime-- > 0) {
                    boolean success = doPayNotify(p, notifyUrl, r, payAction);
                    if (success) {
                        isCompleteFlag = true;
                        break;
                    }
                }

                if (!isCompleteFlag) {
                    // Only runs when every try returned false, that is, no final status was
                    // reached; the record file is kept for the dialog's retry.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismissPayTip();
                            showPayNotifyFailDialog(isRenew, payAction);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 检查余额
     *
     * @return params
     */
    protected Map<String, String> channelBalanceQuery() {
        return null;
    }

    /**
     * @return 充值是否已经推送到cp服务器
     */
    private boolean doPayNotify(String p, String notifyUrl, String r, Callable c) {
        // Returns false, meaning try again, for no response, a blank or "error" status, or
        // statuses 20015, 30001 and 70007. Every other status is final: it posts PAY_SUCCESS or
        // PAY_FAIL, sends "consume" to the callable, deletes the saved record and returns true.
        Map map = HttpUtils.httpPostJson(Map.class, notifyUrl, p);
        if (map == null) {
            return false;
        }

        String status = (String) map.get(BaseConstantUtil.STATUS);
        if (TextUtils.isEmpty(status) || "error".equals(status)) {
            return false;
        }

        Message msg = mHandler.obtainMessage();
        Bundle b = new Bundle();

        // 70018 is handled like success. The Bundle carries the cached order fields, though the
        // success branch of mHandler reads only productId and reportData from it.
        if ("success".equals(status) || BaseConstantUtil.STATUS_SUCCESS.equals(status) || "70018".equals(status)) {
            if (!TextUtils.isEmpty(r)) {
                b.putString("reportData", r);
            }
            b.putString("currency", mCurrency);
            b.putString("gameOrder", mGameOrder);
            b.putString("money", mAmount);
            b.putString("pritatixNo", mPritatixNo);
            b.putString("productId", mProductId);

            if ((PreCheck.isAnyBlank(mAmount) || PreCheck.isAnyBlank(mPritatixNo)) && "cave".equals(mGame)) {
                String orderCache = (String) SharedPreferencesUtil.get(mActivity, "orderCache", "");
                if (!PreCheck.isAnyBlank(orderCache)) {
                    String[] array = orderCache.split("&");
                    if (array.length > 1) {
                        b.putString("pritatixNo", array[0]);
                        b.putString("money", array[1]);
                    }
                }
            }

            msg.what = BaseConstantUtil.MSG_PAY_SUCCESS;
            msg.setData(b);

            if (c != null) {
                c.call("consume");
            }
        } else if ("20015".equals(status) || "30001".equals(status) || "70007".equals(status)) {
            return false;
        } else {
            msg.what = BaseConstantUtil.MSG_PAY_FAIL;
            String message = (String) map.get("message");
            // Without a message the data Bundle is left off, so the fail branch falls back to the
            // localized pay-failure text.
            if (message != null) {
                b.putString("resultMsg", message);
                b.putString("status", status);
                msg.setData(b);
            }
            ExceptionReportUtil.saveLog(String.format("%s %s_%s 充值推送失败：%s, %s, %s",
                    DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, status, message, p));
            if (c != null) {
                c.call("consume");
            }
        }


        mHandler.sendMessage(msg);
        FileUtil.deletePritatixFile(mOrderSaveFileName);
        return true;
    }

    /**
     * Retry resends the saved record with three more tries. Cancel calls onCancelPayNotify and
     * reports failure; for a renewal it also deletes the record and answers "consume", so
     * generateOrder does not start a new order. For a normal notify the record stays for a later
     * replay. The non-renewal text has no packaged-resource fallback.
     */
    public void showPayNotifyFailDialog(final boolean isRenew, final Callable payAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(ResUtil.getLocalString("lt_other_common_tips"));

        // 优先使用动态语言包
        String askTryMsg = ResUtil.getLocalString("lt_android_ask_pay_try_again_msg");
        if (isRenew) {
            askTryMsg = ResUtil.getLocalString("lt_android_ask_pay_try_again_msg2");
            if (PreCheck.isAnyBlank(askTryMsg)) {
                askTryMsg = ResUtil.getString(mActivity, ResId.string.lt_ask_pay_try_again_msg2);
            }
        }
        builder.setMessage(askTryMsg);
        builder.setCancelable(false);
        builder.setPositiveButton(ResUtil.getLocalString("lt_other_common_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                payNotify2Server(isRenew, null, null, 3, payAction);
            }
        });
        builder.setNegativeButton(ResUtil.getLocalString("lt_other_common_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelPayNotify();
                if (isRenew) {
                    FileUtil.deletePritatixFile(mOrderSaveFileName);
                    if (payAction != null) {
                        payAction.call("consume");
                    }
                }
                // A bare failure message, so the game gets the default failure text and isPaying
                // is cleared.
                mHandler.sendEmptyMessage(BaseConstantUtil.MSG_PAY_FAIL);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The pay-proxy property read in the constructor; null if the property is unset.
     */
    public String getPayProxy() {
        return mPayProxy;
    }

    public int getChannelType() {
        return mChannelType;
    }

}
