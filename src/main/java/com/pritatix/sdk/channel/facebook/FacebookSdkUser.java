/*
 * Logs users in through the Facebook SDK and passes the result to the base class's login
 * verification or bind check. init registers one callback with LoginManager through a
 * CallbackManager. doSdkLogin starts the login, and onActivityResult hands the activity result to
 * that CallbackManager; only then does the registered callback run. mAction, set by switch or
 * bind, picks the branch: a bind posts a checkBind message, and anything else sends the token to
 * loginVerify. mLoginUser is built on success, refreshed from the Facebook profile by getLoginUser
 * and cleared on logout.
 */
package com.pritatix.sdk.channel.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * Facebook的登录流程
 * FacebookSDK 登录后：
 * if 绑定操作，先检查绑定
 * else
 * 直接走登录校验流程
 *
 * 切换帐号、绑定帐号时先Facebook注销，再重新登录
 */

public class FacebookSdkUser extends ChannelSdkBase {

    // facebook登陆回调管理器
    private CallbackManager mCallbackManager;

    /**
     * Static, so the value set by setLoginType is shared by every instance and read by
     * isFastLogin; it starts true.
     */
    private static boolean isFast = true;

    /**
     * Key looked up in SdkConfigManager's API map to find the login verify URL.
     */
    private static final String LOGIN_VERIFY_API = "facebookLoginVerify";


    public FacebookSdkUser(Activity activity, String channelName) {
        super(activity, channelName);

    }

    @Override
    public void init(Callable<Boolean> callable) {

        // Base-class fields set before any login starts; mChannelType is copied into the UserBean
        // and into both bundles built on success.
        this.mResponseType = 1;
        this.mChannelType = 2;
        mCallbackManager = CallbackManager.Factory.create();

        // A configured value replaces the URL only when it is non-null; an empty configured string
        // still falls through to the fixed path below.
        if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null) {
            mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
        }

        if (TextUtils.isEmpty(mLoginVerifyUrl)) {
            mLoginVerifyUrl = "/login/phoneLoginVerify/facebookVerifySession.do";
        }

        // The callbacks registered here fire only after onActivityResult passes the login result
        // to mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                AccessToken accessToken = loginResult.getAccessToken();

                String token = accessToken.getToken();
                String cid = accessToken.getUserId();

                // The photo is requested at 200 by 200 pixels; with no current profile it is an
                // empty string.
                String userPhoto = Profile.getCurrentProfile() != null ?
                        Profile.getCurrentProfile().getProfilePictureUri(200, 200).toString() : "";

                // A new UserBean replaces any previous one before either branch, so the bind check
                // and the verify step both see this login's cid and token.
                mLoginUser = new UserBean();
                mLoginUser.setCid(cid);
                mLoginUser.setToken(token);
                mLoginUser.setChannelType(mChannelType);
                mLoginUser.setThirdImageUrl(userPhoto);

                // 绑定操作：先检查绑定
                if (mAction == BIND_ACTION) {

                    // The message comes from this object's own obtainMessage and carries cid and
                    // channelType, so the MSG_ACTION handler can run the bind check instead of
                    // login verification.
                    Message msg = FacebookSdkUser.this.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("action", "checkBind");
                    data.putString("cid", cid);
                    data.putInt("channelType", mChannelType);
                    msg.what = BaseConstantUtil.MSG_ACTION;
                    msg.setData(data);
                    msg.sendToTarget();

                    return;
                }

                // Token and area are added to the base verify parameters, then loginFormat turns
                // the map into the request passed to loginVerify.
                Map<String, Object> params = getVerifyParams();
                params.put("token", token);
                params.put("area", PhoneUtil.mArea);


                loginVerify(loginFormat(params), new IChannelLoginData() {

                    @Override
                    public Bundle onLoginVerify(Map<String, String> retMap) {
                        Bundle bundle = new Bundle();

                        // The bundle carries username, sid, bind and channelType; a non-empty
                        // cookie is written into retMap's token entry, not into the bundle.
                        bundle.putString("username", retMap.get("username"));
                        if(!TextUtils.isEmpty(retMap.get("cookie"))) {
                            retMap.put("token", retMap.get("cookie"));
                        }
                        bundle.putString("sid", retMap.get("sid"));
                        bundle.putString("bind", retMap.get("bind"));
                        bundle.putInt("channelType", mChannelType);
                        return bundle;
                    }
                });
            }

            @Override
            public void onCancel() {
                String message = ResUtil.getLocalString("lt_login_common_user_login_cancel");
                // Cancel reports STATUS_LOGIN_AUTH_CANCLE and a Facebook error reports
                // STATUS_LOGIN_AUTH_FAIL, so callers can tell them apart.
                loginFailNotify(BaseConstantUtil.STATUS_LOGIN_AUTH_CANCLE, message);

            }

            @Override
            public void onError(FacebookException e) {

                String message = ResUtil.getLocalString("lt_android_login_auth_fail_msg");
                loginFailNotify(BaseConstantUtil.STATUS_LOGIN_AUTH_FAIL, message);

            }
        });
        // 清除已有的Facebook登录状态
        if (Profile.getCurrentProfile() != null)
            LoginManager.getInstance().logOut();

    }

    @Override
    public void doChannelPay(Bundle data) {


    }

    @Override
    public void doSdkLogin(IPritaTixCallback _iLTCallback) {

        // A null callback keeps the one stored earlier, so switch and bind can pass through
        // whatever callback they received.
        if (_iLTCallback != null)
            mIPritaTixCallback = _iLTCallback;


        // Only public_profile is requested; the outcome arrives later through onActivityResult,
        // not from this call.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));

    }

    @Override
    public void doSdkPay(String orderjson, IPritaTixCallback _iLTCallback) {

        mIPritaTixCallback = _iLTCallback;

        String params = payFormat(getPayParams(orderjson));

        // The order callback adds nothing of its own and returns an empty bundle.
        generateOrder(params, new IChannelPayData() {

            @Override
            public Bundle onGenerateOrder(Map<String, String> retMap) {

                return new Bundle();
            }
        });

    }

    @Override
    public void doSdkLogout(IPritaTixCallback callable) {

        if (callable != null)
            mIPritaTixCallback = callable;

        LoginManager.getInstance().logOut();
        // After this, getLoginUser returns null until the next successful login.
        mLoginUser = null;

    }

    @Override
    public void doSdkQuit(IPritaTixCallback _iLTCallback) {

        mIPritaTixCallback = _iLTCallback;

        // Quitting does not involve Facebook; it is handled by MSG_QUIT on mHandler.
        mHandler.sendEmptyMessage(BaseConstantUtil.MSG_QUIT);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Must be called from the host activity's result, otherwise none of the callbacks
        // registered in init ever fire.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStop() {

    }

    public void finish() {
    }

    @Override
    public void onPause() {

    }

    public void onResume(IPritaTixCallback callback) {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void doSdkSwitchAccount(IPritaTixCallback callback) {

        // An existing Facebook session is ended first, so the login below starts from a logged-out
        // state.
        if (Profile.getCurrentProfile() != null) {
            doSdkLogout(callback);
        }

        // Resetting mAction to LOGIN_ACTION makes the next successful login take the verify path
        // instead of the bind check.
        mAction = LOGIN_ACTION;
        doSdkLogin(callback);
    }

    @Override
    public void doSdkBindAccount(IPritaTixCallback callback) {

        if (Profile.getCurrentProfile() != null) {
            doSdkLogout(callback);
        }

        // BIND_ACTION makes the next successful login post the checkBind message instead of
        // verifying.
        mAction = BIND_ACTION;
        doSdkLogin(callback);

    }

    @Override
    public UserBean getLoginUser() {

        // Name and photo are refreshed from the current profile on each call; with no profile, the
        // fields set at login are returned unchanged.
        Profile profile = Profile.getCurrentProfile();

        if (profile != null) {

            mLoginUser.setNickName(profile.getName());
            mLoginUser.setThirdImageUrl(profile.getProfilePictureUri(200, 200).toString());
        }

        return mLoginUser;
    }

    @Override
    public boolean isFastLogin() {
        return isFast;
    }

    /**
     * 设置登录方式
     * @param flag TRUE 快速登录  FALSE SDK登陆
     */
    public static void setLoginType(boolean flag)
    {
        // Changes the login type for all instances at once, because isFast is static.
        isFast = flag;
    }
}
