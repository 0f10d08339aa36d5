/*
 * Adapts the SDK's channel base class to Google sign-in and Google Play billing. Sign-in starts in
 * doSdkLogin and comes back through onActivityResult to handleSignInResult, which either runs
 * server login verification or posts a binding check. A purchase runs through doSdkPay, the base
 * class's generateOrder, doChannelPay and the billing manager, and ends in onPurchasesUpdated,
 * which sends a signed notice to the server and consumes the purchase. The loading spinner, the
 * two countdown timers and the no-response dialog share the isNoRes and mIsShowedLoading flags.
 * init must run before login, and the billing manager exists only after initSuccessCallback or
 * changeContext.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.overseaui.view.OverseaCommonDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChargeLogReportUtils;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleplaySdkUser extends ChannelSdkBase {
    /**
     * Holds the same Activity passed to the constructor; it serves as the Context for the
     * SharedPreferences records of out-of-app purchases.
     */
    private Context mCtx;
    /**
     * 登录校验接口的配置名
     */
    private static final String LOGIN_VERIFY_API = "googleplayLoginVerify";

    /**
     * Request code given to startActivityForResult in doSdkLogin; onActivityResult handles only
     * results that carry this code.
     */
    private static int RC_SIGN_IN = 2;
    /**
     * Static, so setLoginType changes the value that isFastLogin returns for every instance.
     */
    private static boolean isFast = true;
    private GoogleApiClient mGoogleApiClient;
    private BillingManager billingManager;
    private Callable<Boolean> mInitCallback;
    /**
     * Set true only when a countdown timer expires with no billing callback, and reset to false in
     * onPurchasesUpdated; it decides whether closeLoading shows or hides the no-response dialog.
     */
    private volatile boolean isNoRes = false;//默认交易有响应
    private OverseaCommonDialog mPayNoResponseTipDialog;

    /**
     * Tag for showLoading that starts the 90-second wait timer, used when a purchase flow begins.
     */
    private final String mTagWait = "1";

    /**
     * Tag for showLoading that starts the 15-second retry timer, used from the no-response
     * dialog's retry button.
     */
    private final String mTagRetry = "2";
    private CountDownTimer mWaitCountDownTimer;//同步数据倒计时计时器
    private CountDownTimer mRetryCountDownTimer;//同步数据倒计时计时器
    /**
     * True between showLoading and the next closeLoading, so closeLoading cancels the timers only
     * when one of them may be running.
     */
    private volatile boolean mIsShowedLoading = false;

    public GoogleplaySdkUser(Activity ctx, String channelName) {
        super(ctx, channelName);
        mCtx = ctx;
    }

    @Override
    public void init(Callable<Boolean> callback) {
        // Kept so initSuccessCallback can report the result back to the caller of init.
        mInitCallback = callback;
        //处理响应类型，不同的渠道，自行处理
        mResponseType = 1;
        //处理支付异步通知形式，不同的渠道，自行处理
        mPayNotifyType = 1;
        mChannelType = 1;//1.google登录

        //处理登录校验接口配置问题
        if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null) {
            mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
        }
        if (TextUtils.isEmpty(mLoginVerifyUrl)) {
            mLoginVerifyUrl = "/login/phoneLoginVerify/googleplayVerifySession.do";
        }
        if (TextUtils.isEmpty(mPayNotifyUrl)) {
            mPayNotifyUrl = "/pay/googleplayNotifyBack.do";
        }

        // The client id comes from the string resource "google_sign_client_id" and is requested as
        // the ID-token audience, so the token sent to loginVerify can be checked against it.
        String allClientId = ResUtil.getString(mActivity, "google_sign_client_id");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(allClientId).requestEmail().build();
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Each timer is built only when its field is null, so a repeated init keeps the existing
        // timers, and an init after onDestroy has nulled them builds new ones.
        if (mWaitCountDownTimer == null) {
            // Runs 90 seconds with one-second ticks. Each tick checks whether the activity is gone
            // and, if so, cancels and drops the timer so onFinish never fires.
            mWaitCountDownTimer = new CountDownTimer(90 * 1000, 1000) {
                @Override
                public void onTick(long current) {
                    if (mActivity == null && mWaitCountDownTimer != null) {
                        mWaitCountDownTimer.cancel();
                        mWaitCountDownTimer = null;
                    }
                }

                @Override
                public void onFinish() {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "WaitCountDownTimer onFinish ");
                    isNoRes = true;
                    closeLoading(isNoRes);
                }
            };
        }
        if (mRetryCountDownTimer == null) {
            // Same pattern as the wait timer but only 15 seconds long; it is started from the
            // dialog's retry button, and its expiry shows the dialog again.
            mRetryCountDownTimer = new CountDownTimer(15 * 1000, 1000) {
                @Override
                public void onTick(long current) {
                    if (mActivity == null && mRetryCountDownTimer != null) {
                        mRetryCountDownTimer.cancel();
                        mRetryCountDownTimer = null;
                    }
                }

                @Override
                public void onFinish() {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "RetryCountDownTimer onFinish");
                    isNoRes = true;
                    closeLoading(isNoRes);
                }
            };
        }

    }

    @Override
    public void initSuccessCallback() {
        // The game's init callback fires before the billing manager is built, so billing calls
        // made straight from that callback find billingManager still null.
        super.initSuccessCallback();
        if (mInitCallback != null) {
            mInitCallback.call(true);
        }
        initBillingService();
    }

    @Override
    public void changeContext(Activity activity) {
        super.changeContext(activity);
        // Rebuilds the billing manager bound to the new Activity, because the manager is created
        // from mActivity.
        initBillingService();
    }

    /**
     * Creates the billing manager with a listener that holds all of this class's purchase
     * handling. Later billing calls in this class go through the billingManager field set here.
     */
    private void initBillingService() {
        billingManager = new BillingManager(
                mActivity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
            }

            @Override
            public boolean onPurchasesOutApp(Purchase purchase) {
                //googlePlay 是否有积分商品，有的话是返回true
                if (purchase != null) {
                    try {
                        String jsonStr = purchase.getOriginalJson();
                        Map<String, String> map = new Gson().fromJson(jsonStr, Map.class);
                        if (map != null && map.size() > 0) {
                            String pid = map.get("productId");
                            if (pid.contains(".")) {
                                String suffix = pid.substring(pid.lastIndexOf("."));
                                if (suffix != null && suffix.length() > 1 && suffix.equals(".rew")) {
                                    BaseUtil.logErrorMsg(ConstantUtil.TAG,
                                            "=========================>>>检测到有积分商品： " + purchase.getOriginalJson());
                                    SharedPreferencesUtil.put(mCtx, "google_outapp_order_" + pid, new Gson().toJson(purchase));
                                    outAppPayNotifyGame(pid, purchase.getOrderId());
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public void onConsumeFinished(String purchaseToken, int responseCode) {
                chargeReport("ConsumeFinished", "resultCode:" + responseCode, null);
            }

            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases, String pritatixNo) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, " result = " + result.getResponseCode()
                        + ":" + result.getDebugMessage()
                );
                chargeReport("PurchasesUpdated", "responseCode:" + result.getResponseCode(), result);
                isNoRes = false;
                closeLoading(isNoRes);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    try {
                        // An OK result with no purchase list falls back to checking for purchases
                        // made outside the app.
                        if (purchases == null) {
                            billingManager.checkOutAppPurchase();
                        } else {
                            for (Purchase purchase : purchases) {
                                // The return leaves the whole callback, so purchases after a
                                // reward product in the same list are skipped, and that reward
                                // purchase is not consumed here; outAppPayNotify2Server consumes
                                // it later.
                                if (onPurchasesOutApp(purchase)) {
                                    // 积分商品交由游戏处理
                                    return;
                                }
                                String signature = purchase.getSignature();
                                String data = purchase.getOriginalJson();
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    //已购买-待核验

                                    String gameToken = MD5Util.getMD5(pritatixNo + signature + BaseConstantUtil.G_1).toLowerCase();
                                    String sign = URLEncoder.encode(signature, "UTF-8");

                                    // data is Google's purchase JSON and is inserted without
                                    // quotes as a nested object, while the URL-encoded signature
                                    // is inserted as a quoted string.
                                    String purchaseData = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}",
                                            data,
                                            sign);

                                    // A form-style string carrying the raw purchase JSON, encoded
                                    // signature, this SDK's order number as developerPayload, and
                                    // the MD5 token.
                                    String jsonParam = "data=" + data
                                            + "&sign=" + sign
                                            + "&developerPayload=" + pritatixNo
                                            + "&token=" + gameToken;
                                    payNotify2Server(jsonParam, purchaseData, 5, null);
                                } else {
                                    payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg")
                                            + ":" + purchase.getPurchaseState());
                                }
                                // Runs for every purchase in the list whatever its state, so both
                                // verified and non-purchased items are consumed after the notice
                                // or the failure report.
                                billingManager.consumeAsync(purchase.getPurchaseToken());
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while building or sending the notice ends as a payment
                        // failure and a charge report that holds the response code.
                        e.printStackTrace();
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, result.getResponseCode() + "exception happened :" + e.getMessage());
                        chargeReport("PurchasesUpdatedException",
                                result.getResponseCode() + "," + e.getMessage(),
                                null);
                        payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg") + ":" + e.getMessage());
                    }
                } else {
                    try {
                        String errMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + ":" + result.getResponseCode() + ":" + result.getDebugMessage();
                        // ITEM_ALREADY_OWNED means the item is still owned from an earlier
                        // unconsumed purchase. Consuming every "inapp" purchase frees it for the
                        // next attempt.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {//漏单：item 已拥有
                            //补单时消耗掉有消耗性的产品
                            billingManager.consumeAllPurchases(BillingClient.SkuType.INAPP);
                        }
                        // The user sees the same text that payFailNotify receives, including
                        // Google's response code and debug message.
                        Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
                        payFailNotify(errMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, result.getResponseCode() + " exception happened :" + e.getMessage());
                        chargeReport("PurchasesUpdatedException",
                                result.getResponseCode() + ":" + e.getMessage(),
                                null);
                        payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg") + ":" + e.getMessage());
                    }
                }
            }
        }
        );
    }

    @Override
    public void outAppPayNotify2Server(String productId, String pritatixNo) {
        try {
            Purchase purchase = new Gson().fromJson((String) SharedPreferencesUtil.get(mCtx, "google_outapp_order_" + productId, ""), Purchase.class);
            if (purchase == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "purchase == null-0330");
                payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg") + ":" + "purchase data null");
                return;
            }
            String signature = purchase.getSignature();
            String data = purchase.getOriginalJson();
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                //已购买-待核验

                String gameToken = MD5Util.getMD5(pritatixNo + signature + BaseConstantUtil.G_1).toLowerCase();
                // Signing and the notice format are the same as in onPurchasesUpdated, so the
                // server sees one format for both paths.
                String sign = URLEncoder.encode(signature, "UTF-8");

                String purchaseData = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}",
                        data,
                        sign);

                String jsonParam = "data=" + data
                        + "&sign=" + sign
                        + "&developerPayload=" + pritatixNo
                        + "&token=" + gameToken;
                payNotify2Server(jsonParam, purchaseData, 5, null);
            } else {
                payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg") + ":" + purchase.getPurchaseState());
            }
            // Consuming and then blanking the stored record make the same purchase unavailable for
            // a second replay; both steps are skipped if an exception is thrown earlier.
            billingManager.consumeAsync(purchase.getPurchaseToken());
            SharedPreferencesUtil.put(mCtx, "google_outapp_order_" + productId, "");
        } catch (Exception e) {
            e.printStackTrace();
            payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg") + ":" + e.getMessage());
        }
    }

    @Override
    public void doSdkLogin(IPritaTixCallback callback) {
        // A null callback keeps the one already stored, so a later sign-in result still reaches
        // the earlier caller.
        if (callback != null) {
            //保证在没有获取用户的信息之前把回调暂时保存
            mIPritaTixCallback = callback;
        }
        // Opens Google's sign-in screen. The result arrives in onActivityResult under RC_SIGN_IN,
        // which dismisses the tip shown here.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        ProgressUtil.showTip(mActivity, ResUtil.getLocalString("lt_android_wait_login_msg"));
    }

    @Override
    public void onLoginSuccess(Bundle bundle) {
        // Needs billingManager, so it depends on initSuccessCallback or changeContext having run
        // before login succeeds.
        billingManager.checkOutAppPurchase();//登录后检查未处理的订单
    }

    @Override
    public void doSdkPay(final String params, IPritaTixCallback callback) {
        // Stored before parsing so that payFailNotify in the parse-failure branch has a callback
        // to report to.
        mIPritaTixCallback = callback;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用sdk的pay接口");
        final Map<String, Object> paramsMap = getPayForeignParams(params);
        if (paramsMap == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "充值失败，参数错误解析失败");
            payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg"));
            return;
        }

        // String.valueOf turns a missing key into the text "null" rather than failing here.
        final String productId = String.valueOf(paramsMap.get("productId"));// 充值产品id
        final String userId = String.valueOf(paramsMap.get("sid"));// sdk内用户id


        generateOrder(payFormat(paramsMap), new IChannelPayData() {
            @Override
            public Bundle onGenerateOrder(Map<String, String> orderInfo) {
                String code = orderInfo.get("status");
                // For order status "10003" a ban dialog is shown whose left button opens the
                // helper, and null is returned instead of an order bundle.
                if (!PreCheck.isAnyBlank(code) && code.equals("10003")) {
                    OverseaShowTipDialogManager.getInstanse()
                            .showBanRecharge(mActivity, new OverseaShowTipDialogManager.DClickListener() {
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
                    return null;
                }

                // doChannelPay reads the productId and userId keys from this bundle, and the base
                // class adds pritatixNo to it.
                Bundle ordersBundle = new Bundle();
                ordersBundle.putString("productId", productId);
                ordersBundle.putString("userId", userId);
                ordersBundle.putString("isOutAppPay", (String) paramsMap.get("isOutAppPay"));
                return ordersBundle;
            }
        });
    }

    @Override
    public void doSdkPay(Map params) {
        final String productId = String.valueOf(params.get("productId"));// 充值产品id
        final String userId = String.valueOf(params.get("sid"));// sdk内用户id

        generateOrder(payFormat(params), new IChannelPayData() {
            @Override
            public Bundle onGenerateOrder(Map<String, String> orderInfo) {
                Bundle ordersBundle = new Bundle();
                ordersBundle.putString("productId", productId);
                ordersBundle.putString("userId", userId);
                return ordersBundle;
            }
        });
    }

    @Override
    public void doSdkLogout(IPritaTixCallback callback) {
        if (callback != null) {
            //保证在没有获取用户的信息之前把回调暂时保存
            mIPritaTixCallback = callback;
        }
        // Sign-out needs a connected client, so a one-shot listener is registered before
        // connect(). Each callback unregisters itself so it never fires on a later connection.
        mGoogleApiClient.registerConnectionCallbacks(
                new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        mGoogleApiClient.unregisterConnectionCallbacks(this);
                        if (mGoogleApiClient.isConnected()) {
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                                    new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(Status status) {
                                            // mLoginUser is cleared only once Google confirms the
                                            // sign-out, not at the time the method returns.
                                            mLoginUser = null;
                                        }
                                    }
                            );
                            // Disconnecting right after the sign-out request is sent; the result
                            // callback above is still delivered through setResultCallback.
                            mGoogleApiClient.disconnect();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        mGoogleApiClient.unregisterConnectionCallbacks(this);
                    }
                }
        );
        mGoogleApiClient.connect();

    }

    @Override
    public void doSdkQuit(IPritaTixCallback callback) {
        mIPritaTixCallback = callback;
        Message msg = obtainMessage();
        // MSG_QUIT hands the quit handling to the base class handler.
        msg.what = BaseConstantUtil.MSG_QUIT;
        msg.sendToTarget();
    }

    @Override
    public void doSdkSwitchAccount(IPritaTixCallback callback) {
        // Logout only starts an asynchronous connect, so the new sign-in screen opens without
        // waiting for the sign-out to finish.
        doSdkLogout(callback);
        // Setting mAction before doSdkLogin makes handleSignInResult take the verification branch
        // rather than the binding branch.
        mAction = LOGIN_ACTION;
        doSdkLogin(callback);
    }

    @Override
    public void doSdkBindAccount(IPritaTixCallback callback) {
        doSdkLogout(callback);
        // BIND_ACTION makes the next sign-in check binding instead of verifying the login.
        mAction = BIND_ACTION;
        doSdkLogin(callback);
    }

    @Override
    public boolean isFastLogin() {
        return isFast;
    }

    /**
     * sdk自己内部调用的充值接口
     */
    @Override
    public void doChannelPay(Bundle chargeBundle) {
        chargeReport("doChannelPay", "googlePlay", null);
        try {
            // These three keys come from the bundle built in doSdkPay's order callback, with
            // pritatixNo added by the base class.
            String orderTrade = chargeBundle.getString("pritatixNo");
            String productId = chargeBundle.getString("productId");// 充值产品id
            String userId = chargeBundle.getString("userId");// sdk内用户id
            billingManager.initiatePurchaseFlow(productId, BillingClient.SkuType.INAPP, userId, orderTrade);
            // The loading spinner and the 90-second wait timer start only after the purchase flow
            // was requested without an exception.
            showLoading(mTagWait);
        } catch (Exception e) {
            chargeReport("doChannelPayException", e.getMessage(), null);
            Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_pay_error_msg") + "-" + e.getMessage(), Toast.LENGTH_SHORT).show();
            payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg"));
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request code is handled here; other results go to the base class alone.
        if (requestCode == RC_SIGN_IN) {
            ProgressUtil.dismiss();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // The success branch needs both a successful result and a non-null account; with a null
        // account nothing is reported to the callback.
        if (result != null && result.isSuccess()) {
            // 登录成功
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                String cid = acct.getId();
                String token = acct.getIdToken();

                // mLoginUser is filled before the bind-or-verify split, so both paths see the
                // Google id, ID token, channel type and display name.
                mLoginUser = new UserBean();
                mLoginUser.setCid(cid);
                mLoginUser.setToken(token);
                mLoginUser.setChannelType(mChannelType);
                mLoginUser.setNickName(acct.getDisplayName());
                // In bind mode, MSG_ACTION carries the cid and channel type for the binding check.
                // No login verification happens.
                if (mAction == BIND_ACTION) {
                    Message msg = obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("action", "checkBind");
                    data.putString("cid", cid);
                    data.putInt("channelType", mChannelType);
                    msg.what = BaseConstantUtil.MSG_ACTION;
                    msg.setData(data);
                    msg.sendToTarget();
                } else {
                    // Starts from the base class's verification parameters and adds the Google ID
                    // token and the phone area before formatting.
                    Map<String, Object> objectMap = getVerifyParams();
                    objectMap.put("token", token);
                    objectMap.put("area", PhoneUtil.mArea);
                    loginVerify(loginFormat(objectMap), new IChannelLoginData() {
                        @Override
                        public Bundle onLoginVerify(Map<String, String> verifyInfo) {
                            Bundle data = new Bundle();
                            data.putString("username", verifyInfo.get("username"));
                            // A non-empty cookie overwrites the token entry in verifyInfo itself;
                            // the returned bundle takes only username, sid, bind and channelType.
                            if (!TextUtils.isEmpty(verifyInfo.get("cookie"))) {
                                verifyInfo.put("token", verifyInfo.get("cookie"));
                            }
                            data.putString("sid", verifyInfo.get("sid"));
                            data.putString("bind", verifyInfo.get("bind"));

                            data.putInt("channelType", mChannelType);
                            return data;
                        }
                    });
                }
            }
        } else {
            // A null result, a failed sign-in or a cancelled sign-in all end here with
            // STATUS_LOGIN_AUTH_FAIL.
            loginFailNotify(BaseConstantUtil.STATUS_LOGIN_AUTH_FAIL, ResUtil.getLocalString("lt_android_login_auth_fail_msg"));
        }
    }

    /**
     * Static setter, so the choice applies to every instance and holds until it is set again.
     */
    public static void setLoginType(boolean fast) {
        isFast = fast;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects with the activity's start and disconnects with its stop, so the client is
        // connected only while the activity is visible.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers are cancelled and nulled here, and the null checks in showLoading and
        // closeLoading make later calls skip them.
        if (billingManager != null) {
            billingManager.onDestroy();
        }
        if (mWaitCountDownTimer != null) {
            mWaitCountDownTimer.cancel();
            mWaitCountDownTimer = null;
        }
        if (mRetryCountDownTimer != null) {
            mRetryCountDownTimer.cancel();
            mRetryCountDownTimer = null;
        }
    }

    /**
     * 获取google商品扩展信息
     *
     * @param paramsStr 参数字符串，{"productInfo":[商品id, 商品id, ...]}
     * @param callback  回调字符串格式：
     *                  {"code": "0", "msg": "success", "productInfo": [商品详情json, ...]}
     *                  code为0表示请求商品成功，其他的code表示无法获取商品的原因
     */
    @Override
    public void getChannelExtInfo(String paramsStr, final Callable<String> callback) {
        // Parses the product id array, asks the billing manager for details, and always answers
        // through the callback, when it is non-null, with code, msg and productInfo keys. Codes:
        // Google's response code when not OK, "-98" for an OK but empty list, "-99" for an
        // exception while parsing or querying, and "0" for success.
        try {
            JSONObject obj = new JSONObject(paramsStr);
            JSONArray infoArray = obj.getJSONArray("productInfo");
            List<String> skuList = new ArrayList<>();
            for (int i = 0; i < infoArray.length(); i++) {
                // optString stores each array entry in string form, so non-string ids are sent as
                // their text.
                skuList.add(infoArray.optString(i));
            }
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        if (callback != null) {
                            Map<String, Object> backMap = new HashMap<>();
                            backMap.put("code", billingResult.getResponseCode() + "");
                            backMap.put("msg", billingResult.getDebugMessage() + ". " + getGoogleErrMsg(billingResult.getResponseCode()));
                            backMap.put("productInfo", new ArrayList<>());
                            callback.call(JsonUtil.getInstance().toJson(backMap));
                        }

                    } else {
                        if (list == null || list.isEmpty()) {
                            if (callback != null) {
                                Map<String, Object> backMap = new HashMap<>();
                                backMap.put("code", "-98");
                                backMap.put("msg", "skuDetailsList is null or empty:" + list);
                                backMap.put("productInfo", new ArrayList<>());
                                callback.call(JsonUtil.getInstance().toJson(backMap));
                            }

                        } else {
                            // The array is built by joining each product's original JSON, since
                            // that text is already JSON. Example: two products A and B give
                            // "[A,B,", and the check below trims the last comma to make "[A,B]".
                            StringBuilder back = new StringBuilder("[");
                            for (SkuDetails skuDetails : list) {
                                back.append(skuDetails.getOriginalJson()).append(",");
                            }
                            //去除多余的","
                            if (back.charAt(back.length() - 1) == ',') {
                                back.deleteCharAt(back.length() - 1);
                            }
                            back.append("]");

                            if (callback != null) {
                                // Built as a string rather than through JsonUtil so the product
                                // JSON is embedded as objects and not escaped as strings.
                                String callbackStr = String.format("{\"%s\":%s,\"%s\":%s,\"%s\":%s}",
                                        "code", "\"0\"",
                                        "msg", "\"success\"",
                                        "productInfo", back.toString());
                                callback.call(callbackStr);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                Map<String, Object> backMap = new HashMap<>();
                backMap.put("code", "-99");
                backMap.put("msg", "exception happened " + e.getMessage());
                backMap.put("productInfo", new ArrayList<>());
                callback.call(JsonUtil.getInstance().toJson(backMap));
            }
        }

    }

    /**
     * Sends a payment log entry for the current order; every failure, including a blank or
     * malformed order number, ends in a log line and no report.
     */
    private void chargeReport(final String action, final String msg, final BillingResult result) {
        try {
            if (PreCheck.isAnyBlank(mPritatixNo)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "pritatixNo为空 ！");
                return;
            }
            // The decrypted order number must contain "%", and only the text before the first "%"
            // is sent. Example: "AB12%xyz" is sent as "AB12".
            String newPritatixNo = DesUtil.decrypt(mPritatixNo);
            if (PreCheck.isAnyBlank(newPritatixNo) || !newPritatixNo.contains("%")) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "pritatixNo格式不正确 ！");
                return;
            }
            String url = SdkConfigManager.getInstanse().getPayUrl() + ChargeLogReportUtils.CHARGE_REPORT_URL;

            String pritatixNoSign = newPritatixNo.substring(0, newPritatixNo.indexOf("%"));

            // The request signature is the lower-case MD5 of that order prefix followed by the
            // constant G_1.
            String tokenStr = pritatixNoSign + BaseConstantUtil.G_1;
            String sign = MD5Util.getMD5(tokenStr).toLowerCase();
            Map<String, String> params = new HashMap<>();
            params.put("action", action);
            params.put("msg", msg);
            params.put("productId", mProductId);
            params.put("game", mGame);
            // Google error text is added only for codes other than OK.
            if (result != null && !PreCheck.isAnyBlank("" + result.getResponseCode())
                    && result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                //google 错误码提示
                params.put("googleErrorMsg", result.getResponseCode() + ":" + result.getDebugMessage()
                );
                params.put("errorMsg", getGoogleErrMsg(result.getResponseCode()));

            }

            Map<String, Object> request = new HashMap<>();
            request.put("pritatixNo", pritatixNoSign);
            request.put("params", JsonUtil.getInstance().toJson(params));
            request.put("sign", sign);
            // The params map is sent as one JSON string under "params", next to the order prefix
            // and its signature.
            ChargeLogReportUtils.getInstance().report(mActivity, url, request, mGame);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any tag other than mTagWait starts the retry timer, so only the two tags defined here should
     * be passed.
     */
    private void showLoading(final String tag) {

        mIsShowedLoading = true;
        ProgressUtil.showTip(mActivity, null);

        if (tag.equals(mTagWait)) {
            if (mWaitCountDownTimer != null) {
                mWaitCountDownTimer.start();
            }
        } else {
            if (mRetryCountDownTimer != null) {
                mRetryCountDownTimer.start();
            }

        }
    }

    /**
     * The isNoRes parameter shadows the field of the same name; every caller passes the field's
     * value. The spinner is always dismissed, and the timers are cancelled only if showLoading set
     * mIsShowedLoading.
     */
    private void closeLoading(final boolean isNoRes) {

        ProgressUtil.dismiss();
        if (mIsShowedLoading) {
            if (mWaitCountDownTimer != null) {
                mWaitCountDownTimer.cancel();
            }
            if (mRetryCountDownTimer != null) {
                mRetryCountDownTimer.cancel();
            }
            mIsShowedLoading = false;
        }
        //支付无响应提示
        if (isNoRes) {
            showTipsDialog();
        } else {
            closeTipsDialog();
        }

    }

    /**
     * Three actions, each recorded through chargeReport: the content link opens the helper, the
     * left button reports the payment as finished through payFailNotify, and the right button
     * restarts loading with the 15-second retry timer.
     */
    private void showTipsDialog() {
        mPayNoResponseTipDialog = OverseaShowTipDialogManager.getInstanse()
                .showGpPayNoResponseTipDialog(mActivity,
                        new OverseaShowTipDialogManager.DAddTextClickListener() {
                            @Override
                            public boolean onClickContent() {
                                chargeReport("noResponse", "helper", null);
                                PritatixSDK.getInstance().helper(null, null, null, null);
                                return false;
                            }

                            @Override
                            public boolean left() {
                                chargeReport("noResponse", "finish", null);
                                payFailNotify(ResUtil.getLocalString("lt_pay_common_finished"));
                                return false;
                            }

                            @Override
                            public boolean right() {
                                chargeReport("noResponse", "retry", null);
                                // Retry only waits again for onPurchasesUpdated; no new purchase
                                // flow is started, and if the timer expires the dialog is shown
                                // again.
                                showLoading(mTagRetry);
                                return false;
                            }
                        });

    }


    /**
     * Only the latest dialog reference is kept, so back() is called on the one shown last.
     */
    private void closeTipsDialog() {
        if (mPayNoResponseTipDialog != null) {
            mPayNoResponseTipDialog.back();
        }
    }

    /**
     * Turns a billing response code into English text for reports and callbacks; OK and any code
     * not listed give "unknown error".
     */
    private String getGoogleErrMsg(int code) {
        String msg;
        switch (code) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE://3
                msg = "Billing API version is not supported for the type requested.";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR://5
                msg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest.";
                break;
            case BillingClient.BillingResponseCode.ERROR://6
                msg = "Fatal error during the API action.";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED://-2
                msg = "Requested feature is not supported by Play Store on the current device.";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED://7
                msg = "Failure to purchase since item is already owned.";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED://8
                msg = "Failure to consume since item is not owned.";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE://4
                msg = "Requested product is not available for purchase.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED://-1
                msg = "Play Store service is not connected now - potentially transient state.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT://-3
                msg = "The request has reached the maximum timeout before Google Play responds.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE://2
                msg = "Network connection is down.";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED://1
                msg = "User pressed back or canceled a dialog.";
                break;
            default:
                msg = "unknown error";
                break;
        }
        return msg;
    }
}
