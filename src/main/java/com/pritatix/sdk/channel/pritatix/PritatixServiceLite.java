/*
 * Runs the lite account service: it starts logins, routes every login, logout, quit, notify and
 * action result that arrives on one shared Handler, and reports the outcome to the game. init
 * reads the game and channel properties, builds the login dialog and registers mHandler with
 * ChannelSdkBase, so it must run before any other call. setChannelMap must also run before logout
 * or any handler message that looks up a channel. A successful login passes through a chain of
 * steps: the optional Gzone age check, then privacy consent, then the birth-year dialog, then the
 * guest bind prompt, and then the callbacks and the welcome bar. Policy and birth-year reports
 * that fail are stored in SharedPreferences as JSON string lists, and they are sent again whenever
 * the chain reaches finalAfterLoginSuccess.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.IPritatixLite;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkFragmentActivity;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.channel.pritatix.view.ForgetPasswordFragment;
import com.pritatix.sdk.channel.pritatix.view.LoginDialogLite;
import com.pritatix.sdk.channel.pritatix.view.OverseaAccountDialogManager;
import com.pritatix.sdk.channel.pritatix.view.RegisterFragment;
import com.pritatix.sdk.channel.pritatix.view.SeaLoginPrivacyProtocolDialog;
import com.pritatix.sdk.channel.pritatix.view.UserBirthYearChooseDialog;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.BaseCommonLongPanelDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.AddBirthReportUtils;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.MapUtil;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PritatixServiceLite implements IPritatixLite {
    /**
     * Host activity stored by init. It is used for dialogs, toasts, SharedPreferences,
     * startActivityForResult and the finish() call when the policy is declined.
     */
    private Activity mActivity;
    /**
     * The game's own listener. Login, logout and quit results are sent to it, and each call site
     * checks it for null first.
     */
    private IPritaTixCallback mIPritaTixCallback;
    private LoginDialogLite mLoginDialog;
    /**
     * Secondary result sink. It receives the raw, unfiltered result strings for register, login
     * and logout, but not for quit or for login failures.
     */
    private CallBackService mCallBackService;
    /**
     * Scratch holder for the channel that is being logged out. It is set in remindSwitchAccount
     * and in the MSG_LOGIN_FAIL channel branch.
     */
    private ChannelSdkBase mChannelSdkBase;
    /**
     * mGame, mChannelNo and mMedia are copied onto outgoing UserBeans and result beans, so they
     * are empty until init has read them.
     */
    private String mGame;
    private String mGameName;
    private String mChannelNo;
    private String mMedia;
    /**
     * Set from msg.obj in the MSG_LOGIN_FAIL and MSG_ACTION branches. It keeps the channel name of
     * the most recent such message.
     */
    private String mChannelName;

    /**
     * Channel SDKs keyed by channel name. The keys are either the names sent as msg.obj or the
     * names produced by ChannelUtil.getChannelName(channelType).
     */
    private Map<String, ChannelSdkBase> mChannelMap;

    /**
     * Optional listener. It is called with 1 when a channel login goes ahead and with 2 after a
     * bind notify that succeeds.
     */
    private Callable<Integer> mConnectCallback;

    /**
     * mHandler is a field initializer, so it already exists when init runs. Passing it to the
     * dialog and to the static ChannelSdkBase setter makes both dialog and channel SDK results
     * arrive in handleMessage.
     */
    @Override
    public void init(Activity activity, IPritaTixCallback mCallBack, CallBackService mCallBackService) {
        this.mActivity = activity;
        this.mIPritaTixCallback = mCallBack;
        this.mCallBackService = mCallBackService;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        mLoginDialog = new LoginDialogLite(activity, mHandler);
        ChannelSdkBase.setPritatixHandler(mHandler);
    }

    @Override
    public void setChannelMap(Map<String, ChannelSdkBase> channelMap) {
        this.mChannelMap = channelMap;
    }

    @Override
    public void setConnectCallback(Callable<Integer> callback) {
        this.mConnectCallback = callback;
    }

    /**
     * Reads from the PritatixUserManagerLite singleton, so the answer does not depend on this
     * object's state.
     */
    @Override
    public UserBean getLoginUser() {
        return PritatixUserManagerLite.getInstance().getLoginUser();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * With an area value of "3", login first probes the network behind a cancellable progress
     * dialog. Any other area value goes straight to tologin.
     */
    @Override
    public void login() {
        if(PhoneUtil.mArea.equalsIgnoreCase("3")){//需要验证网络所在区域
            ProgressUtil.show(mActivity, ResUtil.getLocalString("lt_android_wait_verify_msg"), new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog){
                    // Cancelling only sets the area to "0". The pending GET callback still runs
                    // later, overwrites the area from its response and calls tologin.
                    PhoneUtil.mArea = "0";
                }
            });
            // The probe sends an async GET to a fixed external page. The response is only tested
            // for blankness and its content is not read.
            HttpUtils.asyncGet("https://zh.wikipedia.org", "", new Callable<String>() {
                @Override
                public void call(String msg) {
                    ProgressUtil.dismiss();
                    // A blank response gives area "0" and any non-blank body gives "1". For
                    // example, an empty string from a failed request ends with mArea "0" before
                    // tologin runs.
                    if(PreCheck.isAnyBlank(msg)){
                        PhoneUtil.mArea = "0";
                    }else{
                        PhoneUtil.mArea = "1";
                    }
                    tologin();
                }
            });
        }else{
            tologin();
        }
    }

    /**
     * A saved auto-login user comes first. Without one, the channel decides between third-party
     * login, guest fast login and the SDK login dialog.
     */
    private void tologin(){
        BaseUtil.logErrorMsg("matl", "===================area: "+PhoneUtil.mArea);
        UserBean mTempUserBean = PritatixUserManagerLite.getInstance().getAutoLoginUser(mActivity);
        if (mTempUserBean != null) {
            // A guest username is marked with isFast "1" before the session is restored. The user
            // is then stamped with this game and channel and logged in through doSdkLogin with
            // true.
            if(PritatixUserManagerLite.getInstance().isGuestUser(mTempUserBean.getUsername())){
                mTempUserBean.setIsFast("1");
            }
            mTempUserBean.setGame(mGame);
            mTempUserBean.setChannelNo(mChannelNo);
            PritatixSdkUserLite.doSdkLogin(mActivity, mTempUserBean, mHandler, true);
        } else {
            // For channels that BaseUtil.userGpLogin accepts, the "gplogin" plug config can switch
            // third-party login off. Only a "gp" value of exactly "2" does that, and it sends the
            // flow to fastLogin.
            if(BaseUtil.userGpLogin(mChannelNo)){
                boolean gplogin = true;
                // The config read sits in a try block, so a missing config, a blank value or a
                // non-String "gp" (ClassCastException) all leave gplogin true.
                try {
                    Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("gplogin");
                    if(plugConfig != null && plugConfig.size()>0){
                        String gp = (String)plugConfig.get("gp");
                        if(!PreCheck.isAnyBlank(gp)){
                            if("2".equals(gp)){
                                gplogin = false;
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(gplogin){
                    // The channel number "310012" uses the "Facebook" SDK instance and any other
                    // channel uses "Googleplay". Both get switchAccount(null).
                    if("310012".equals(mChannelNo)){
                        PritatixSDK.getInstance("Facebook").switchAccount(null);
                    }else{
                        PritatixSDK.getInstance("Googleplay").switchAccount(null);
                    }
                }else{
                    fastLogin();//快速自动登录一个游客
                }
            }else{
                pritatixLogin();//显示登录界面
            }
        }
    }

    /**
     * Reuses the stored guest or, if there is none, creates fresh registration info. It then
     * stamps game, channel and media and calls guestLogin with false. The "create" action passes
     * true to the same call.
     */
    @Override
    public void fastLogin() {
        UserBean mTempUserBean = PritatixUserManagerLite.getInstance().loadGuestUser(mActivity);//获取游客信息
        if (mTempUserBean == null) {//游客信息为空 生成下一个游客
            mTempUserBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
        }
        mTempUserBean.setGame(mGame);
        mTempUserBean.setChannelNo(mChannelNo);
        mTempUserBean.setMedia(mMedia);
        PritatixSdkUserLite.guestLogin(mActivity, mTempUserBean, mHandler, false);
    }

    /**
     * Shows the home page of the dialog built in init. Before init, mLoginDialog is null and
     * nothing happens.
     */
    @Override
    public void pritatixLogin() {

        if (mLoginDialog != null){
            mLoginDialog.showHomePage();
        }
    }

    @Override
    public boolean isUserLogin() {
        return PritatixUserManagerLite.getInstance().isUserLogin();
    }

    @Override
    public void logout() {
        // The Google Play session ends first, then the local user is cleared. The empty MSG_LOGOUT
        // then reports the logout with status "1" and the default memo.
        ChannelSdkBase googleChannel = mChannelMap.get("Googleplay");
        if (googleChannel != null) {
            googleChannel.doSdkLogout(null);
        }
        PritatixUserManagerLite.getInstance().userLogout(mActivity);
        mHandler.sendEmptyMessage(BaseConstantUtil.MSG_LOGOUT);

    }

    /**
     * The bind-status result comes back as a message on mHandler rather than as a return value.
     */
    @Override
    public void checkChannelBindStatus(UserBean userData) {
        PritatixSdkUserLite.checkChannelBindStatus(mActivity, userData, mHandler);

    }

    /**
     * Requires a logged-in user first, and then a channel that BaseUtil.userGpLogin accepts. Other
     * channels get a fixed English toast, and a logged-out user gets the localized no-login toast.
     */
    @Override
    public void accountCenter() {
        if (PritatixUserManagerLite.getInstance().isUserLogin()) {
            if(BaseUtil.userGpLogin(mChannelNo)){
                OverseaAccountDialogManager.getInstanse().showAccountCenterDialog(mActivity);
            }else{//渠道暂无账号中心
                Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "register" and "findPwd" map to fragment class names. Any other type leaves the tag empty,
     * but SdkFragmentActivity is still started with an empty fragmentName.
     */
    @Override
    public void openSdkActivity(String type) {
        String tag = "";
        if ("register".equals(type)) {
            tag = RegisterFragment.class.getName();
        } else if ("findPwd".equals(type)) {
            tag = ForgetPasswordFragment.class.getName();
        }
        Bundle bundle = new Bundle();
        bundle.putString("layout", "activity_fragment");
        bundle.putString("fragmentName", tag);
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkFragmentActivity.class);
        intent.putExtras(bundle);
        // Request code 1. The onActivityResult in this class acts only on
        // PERMISSION_GOTO_SETTING_LOGIN_CODE.
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * Builds the query from the order id and the stored game and channel. For example, orderId
     * "A1" gives {gameOrder:"A1", game:mGame, channelNo:mChannelNo}. The callback is handed on
     * unchanged.
     */
    @Override
    public void getPayOrderStatus(String orderId, Callable<String> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameOrder", orderId);
        params.put("game", mGame);
        params.put("channelNo", mChannelNo);
        PritatixSdkUserLite.getPayOrderStatus(params, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only PERMISSION_GOTO_SETTING_LOGIN_CODE restarts login. Every other result is ignored.
        if (requestCode == BaseConstantUtil.PERMISSION_GOTO_SETTING_LOGIN_CODE) {
            this.login();
        }
    }

    /**
     * Same gate as accountCenter: logged in, then a userGpLogin channel. The only difference is
     * that it opens the connect dialog in bind mode.
     */
    @Override
    public void showBindAccountPage() {
        if(PritatixUserManagerLite.getInstance().isUserLogin()){
            if(BaseUtil.userGpLogin(mChannelNo)){
                OverseaAccountDialogManager.getInstanse().showAccountConnectDialogForBind(mActivity);
            }else{//渠道暂无账号中心
                Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the bind page, the switch page does not check the channel, only that a user is logged
     * in.
     */
    @Override
    public void showSwitchAccountPage() {
        if(PritatixUserManagerLite.getInstance().isUserLogin()){
            OverseaAccountDialogManager.getInstanse().showAccountConnectDialogForChange(mActivity);
        } else {
            Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    //登录,注册成功后的处理
    private void doAfterLoginSuccess(Bundle data, boolean isregister) {
        // Central post-login chain for MSG_LOGIN_SUCCESS. It copies the channel profile, saves the
        // user and builds the result. It then runs, in order, the optional Gzone check, the
        // privacy consent, the birth-year dialog and the guest bind prompt, and only after all of
        // them delivers the login callbacks.
        final UserBean user = PritatixSdkUserLite.getLoginUserInfo(data);
        // The handler adds channelName only when msg.obj was set, that is, for logins that come
        // through a channel SDK. Logins from the dialog skip the profile copy below.
        String channelName = data.getString("channelName");

        if (!TextUtils.isEmpty(channelName)) {
            ChannelSdkBase channelSdk = mChannelMap.get(channelName);

            // Copies the nickname, channel type and third-party image URL from the channel's own
            // login user. A blank URL is stored as "" rather than null.
            if (channelSdk != null && channelSdk.getLoginUser() != null) {
                user.setNickName(channelSdk.getLoginUser().getNickName());
                user.setChannelType(channelSdk.getLoginUser().getChannelType());
                String url = channelSdk.getLoginUser().getThirdImageUrl();
                if(PreCheck.isAnyBlank(url)){
                    url = "";
                }
                user.setThirdImageUrl(url);

            }

        }

        // The channel is looked up again from the user's channel type, which the copy above may
        // have just changed. So the channel that gets onLoginSuccess is the one for that type, not
        // necessarily the one named by channelName.
        ChannelSdkBase userChannelSdk = mChannelMap.get(ChannelUtil.getChannelName(user.getChannelType()));
        if (userChannelSdk != null) {
            userChannelSdk.onLoginSuccess(data);
        }

        // The result for the game. statusCode is fixed at "0" for success, and status, bind, token
        // and timestamp are taken from the server user.
        final LoginBackBean loginBackBean = new LoginBackBean();
        loginBackBean.setUserId(user.getSid());
        loginBackBean.setChannelNo(mChannelNo);
        loginBackBean.setGame(mGame);
        loginBackBean.setUserName(user.getUsername());
        loginBackBean.setStatus(user.getStatus());
        loginBackBean.setMemo(ResUtil.getLocalString("lt_android_login_success_msg"));
        loginBackBean.setStatusCode("0");
        loginBackBean.setBind(user.getBind());
        loginBackBean.setToken(user.getToken());
        loginBackBean.setTimestamp(user.getTimestamp());
        loginBackBean.setThirdImageUrl(user.getThirdImageUrl());
        // No priority means a normal login, so isGuest is "0". Priority "0" marks the user as
        // fast/guest, and isGuest becomes "1" only when channelType is 0. A guest who moved to a
        // channel account gets "0". Any other priority value leaves isGuest unset.
        if(PreCheck.isAnyBlankOrNull(data.getString("priority"))){//普通登录
            loginBackBean.setIsGuest("0");
        }else{
            if("0".equals(data.getString("priority"))){//游客登录
                user.setIsFast("1");//是游客
                if(data.getInt("channelType")==0){
                    loginBackBean.setIsGuest("1");
                }else{
                    //游客切换到了联运或第三方的账号
                    loginBackBean.setIsGuest("0");
                }
            }
        }

        // The user is saved before any dialog is shown, so it is stored even if the later Gzone
        // check fails or the chain stops at a dialog.
        PritatixUserManagerLite.getInstance().saveNewUser(mActivity, user);

        // resultData is serialized now. The failure paths below change loginBackBean afterwards
        // and serialize it again themselves, so this string does not reflect those changes.
        final String resultData = loginBackBean.objToStr();
        ShushuLogHelper.getInstance().setUser(user);

        // The Gzone check runs only when both config flags are set. A sid whose policy agreement
        // is already reported skips it.
        if(SdkConfigManager.getInstanse().isYuenanGzone() && SdkConfigManager.getInstanse().isOpenYuenanCheck()){//越南GZone的注册校验
            boolean isReport = SdkConfigManager.getInstanse().isSeaPolicyAgreementReport(mActivity, user.getSid());
            if(isReport){//已经上报了
                dealPrivacyDialogShow(user, resultData, isregister, loginBackBean);
            }else{
                // When register data was collected earlier in this launch, it is read back from
                // preferences and verified directly. Otherwise a dialog loaded by reflection
                // collects it.
                if(SdkConfigManager.getInstanse().isThisTimeShowSeaYuenanRegister()){//直接进行验证
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "直接验证");
                    verifyGzoneAge((String)SharedPreferencesUtil.get(mActivity, "lt_sea_yuenan_tags_file", "lt_sea_yuenan_register_data", ""), user, resultData, isregister, loginBackBean, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean o) {
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "直接验证结果："+o);
                            // The launch flag is cleared before the result is handled. Later
                            // logins in the same launch therefore go through the dialog branch.
                            SdkConfigManager.getInstanse().setThisTimeShowSeaYuenanRegister(false);
                            if(o){
                                dealPrivacyDialogShow(user, resultData, isregister, loginBackBean);
                            }else{
                                String loginMsg = ResUtil.getLocalString("lt_android_login_fail_msg");
                                Toast.makeText(mActivity, loginMsg, Toast.LENGTH_SHORT).show();

                                // On failure only mIPritaTixCallback is told, with status "2".
                                // mCallBackService gets nothing and the chain stops before
                                // privacy, birth year and the welcome bar.
                                loginBackBean.setStatus("2");
                                loginBackBean.setMemo(loginMsg);

                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "验证不通过 登录失败："+loginBackBean.objToStr());
                                if (mIPritaTixCallback != null) {
                                    mIPritaTixCallback.loginCallBack(loginBackBean.objToStr());
                                }
                            }
                        }
                    });
                }else{
                    // A null dialog (the class could not be loaded) skips verification and
                    // continues straight to the privacy step.
                    BaseCommonLongPanelDialog gzoneRegisterDialog = getGzoneRegisterDialog();
                    if(gzoneRegisterDialog != null){
                        gzoneRegisterDialog.setLogoVisible(View.GONE);
                        gzoneRegisterDialog.setContentListener(new Callable<Object>() {
                            @Override
                            public void call(Object params) {
                                // The pop is posted through runOnUiThread while verification
                                // starts at once, so the request does not wait for the dialog to
                                // close.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogStack.getInstance().pop(mActivity);
                                    }
                                });
                                // The dialog's content value is passed on as a string of params.
                                // verifyGzoneAge parses it into a map and adds the user id.
                                verifyGzoneAge(params.toString(), user, resultData, isregister, loginBackBean, new Callable<Boolean>() {
                                    @Override
                                    public void call(Boolean o) {
                                        if(o){
                                            dealPrivacyDialogShow(user, resultData, isregister, loginBackBean);
                                        }else{
                                            String loginMsg = ResUtil.getLocalString("lt_android_login_fail_msg");
                                            Toast.makeText(mActivity, loginMsg, Toast.LENGTH_SHORT).show();

                                            loginBackBean.setStatus("2");
                                            loginBackBean.setMemo(loginMsg);

                                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "验证不通过 登录失败："+loginBackBean.objToStr());
                                            if (mIPritaTixCallback != null) {
                                                mIPritaTixCallback.loginCallBack(loginBackBean.objToStr());
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        // Pushing the dialog pauses the chain. It resumes only from the content
                        // listener set above.
                        DialogStack.getInstance().push(gzoneRegisterDialog, mActivity);
                    }else{
                        dealPrivacyDialogShow(user, resultData, isregister, loginBackBean);
                    }
                }
            }
        }else{
            dealPrivacyDialogShow(user, resultData, isregister, loginBackBean);
        }
    }

    /**
     * Privacy consent is tracked per sid. An unreported sid either reports at once, when the
     * policy was already shown in this launch, or must agree in a dialog. A reported sid goes
     * straight to the age step.
     */
    private void dealPrivacyDialogShow(UserBean user, String resultData, boolean isregister, LoginBackBean loginBackBean){
        boolean isReport = SdkConfigManager.getInstanse().isSeaPolicyAgreementReport(mActivity, user.getSid());
        if(!isReport){//没有上报，验证隐私协议
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"sid="+user.getSid()+"隐私协议同意未上报");
            // The launch flag is cleared right after reporting, so only the first unreported login
            // of a launch takes this shortcut.
            if (SdkConfigManager.getInstanse().isThisTimeShowSeaPolicy()) {//本次启动显示隐私弹窗
                BaseUtil.logDebugMsg(ConstantUtil.TAG,"进行首次弹窗同意的上报");
                // The report is asynchronous, and the chain continues without waiting for its
                // result.
                reportSeaPolicy(user.getSid());//上报
                SdkConfigManager.getInstanse().setThisTimeShowSeaPolicy(false);//置为false
                showAgeDialogAfterPrivacy(user, resultData, isregister, loginBackBean.getIsGuest());
            } else {
                SeaLoginPrivacyProtocolDialog privacyProtocolDialog = new SeaLoginPrivacyProtocolDialog(mActivity);
                privacyProtocolDialog.showNormal(user.getSid(), new Callable() {
                    @Override
                    public void call(Object o) {
                        reportSeaPolicy(user.getSid());//上报
                        DialogStack.getInstance().pop(mActivity);
                        showAgeDialogAfterPrivacy(user, resultData, isregister, loginBackBean.getIsGuest());
                    }
                });

                // Closing or backing out of the policy dialog counts as declining.
                // reportDisagreeSeaPolicy then finishes the activity and exits the process once
                // its report callback returns.
                privacyProtocolDialog.setListener(new CommonLongPanelDialog.Listener() {
                    @Override
                    public void onClose() {
                        reportDisagreeSeaPolicy(user.getSid(), mActivity, "不同意相关政策");
                    }

                    @Override
                    public void onBack() {
                        reportDisagreeSeaPolicy(user.getSid(), mActivity, "不同意相关政策");
                    }
                });
                DialogStack.getInstance().push(privacyProtocolDialog, mActivity);
            }
        }else{
            showAgeDialogAfterPrivacy(user, resultData, isregister, loginBackBean.getIsGuest());
        }
    }

    /**
     * 隐私协议之后弹出年龄选择弹窗
     */
    private void showAgeDialogAfterPrivacy(UserBean user, String resultData, boolean isregister, String isGuest){
        // The birth-year dialog appears only when no choose flag is stored for this sid and
        // isNeedOpenBirthYearView allows it. Otherwise the chain goes on to
        // finalAfterLoginSuccess.
        boolean isExist = isBirthYearChooseExist(mActivity, user.getSid());
        if(!isExist && isNeedOpenBirthYearView(user.getCmtBirth())){
            UserBirthYearChooseDialog userBirthYearChooseDialog = new UserBirthYearChooseDialog(mActivity, new Callable<Object>() {
                @Override
                public void call(Object o) {
                    // Only an Integer result is reported as a year. Any other value skips the
                    // report, but the chain still pops the dialog and continues.
                    if(o instanceof Integer){
                        int year = (Integer)o;
                        addBirthReport(year, user);
                    }
                    DialogStack.getInstance().pop(mActivity);
                    finalAfterLoginSuccess(user, resultData, isregister, isGuest);
                }
            });

            // Close and back continue the login without reporting a year, so the choice is
            // optional.
            userBirthYearChooseDialog.setListener(new CommonLongPanelDialog.Listener() {
                @Override
                public void onClose() {
                    finalAfterLoginSuccess(user, resultData, isregister, isGuest);
                }

                @Override
                public void onBack() {
                    finalAfterLoginSuccess(user, resultData, isregister, isGuest);
                }
            });

            DialogStack.getInstance().push(userBirthYearChooseDialog, mActivity);

            // The flag is written as soon as the dialog is shown, not when it is answered. A
            // closed dialog is therefore not offered again for this sid on this device.
            SharedPreferencesUtil.put(mActivity, "oversea_birth_year_choose_file", user.getSid(), true);
        }else{
            finalAfterLoginSuccess(user, resultData, isregister, isGuest);
        }
    }

    /**
     * Starts the retries of stored failed reports (agree, withdraw, birth year) without waiting
     * for them. A guest then gets the bind prompt, and everyone else finishes directly. isGuest
     * must be non-null here.
     */
    private void finalAfterLoginSuccess(final UserBean user, final String resultData, final boolean isregister, String isGuest){
        reportFailSeaPolicy("agree");//上报失败的同意政策 验证了才补充上报
        reportFailSeaPolicy("withdraw");//上报失败的取消授权并退出 验证了才补充上报
        addBirthFailDataReport();

        // The guest prompt uses the same "gplogin" rule as tologin: a "gp" of "2" skips the
        // prompt, and any other value, a missing config or an exception shows it.
        if(isGuest.equals("1")){
            boolean isGp = true;
            try {
                Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("gplogin");
                if(plugConfig != null && plugConfig.size()>0){
                    String gp = (String)plugConfig.get("gp");
                    if(!PreCheck.isAnyBlank(gp)){
                        if("2".equals(gp)){
                            isGp = false;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(isGp){
                // Each button and the close/back listeners lead to finishLoginSuccess, so the
                // login callbacks are sent whatever the guest chooses.
                OverseaShowTipDialogManager.getInstanse().showGuestGotoBind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                    @Override
                    public boolean left() {
                        finishLoginSuccess(user, resultData, isregister, isGuest);
                        return false;
                    }

                    @Override
                    public boolean right() {
                        DialogStack.getInstance().pop(mActivity);
                        if(PritatixUserManagerLite.getInstance().isUserLogin()){
                            // The bind dialog opens only for the two literal channel numbers here,
                            // not through BaseUtil.userGpLogin as in showBindAccountPage.
                            if("310001".equals(mChannelNo) || "310006".equals(mChannelNo)){
                                OverseaAccountDialogManager.getInstanse().showAccountConnectDialogForBind(mActivity);
                            }else{//渠道暂无账号中心
                                Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
                        }
                        finishLoginSuccess(user, resultData, isregister, isGuest);
                        return true;
                    }
                }, new CommonLongPanelDialog.Listener() {
                    @Override
                    public void onClose() {
                        finishLoginSuccess(user, resultData, isregister, isGuest);
                    }

                    @Override
                    public void onBack() {
                        finishLoginSuccess(user, resultData, isregister, isGuest);
                    }
                });
            }else{
                finishLoginSuccess(user, resultData, isregister, isGuest);
            }
        }else{
            finishLoginSuccess(user, resultData, isregister, isGuest);
        }
    }

    /**
     * Sends the results and then shows the welcome bar. The whole body is in one try, so an
     * exception from a callback stops the welcome bar but not the caller.
     */
    private void finishLoginSuccess(UserBean user, String resultData, boolean isregister, String isGuest){
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
            if (mCallBackService != null) {
                // For a registration, mCallBackService gets registerCallBack before loginCallBack,
                // and both receive the unfiltered resultData. The game callback instead receives
                // the string after CommonFilter.
                if (isregister) {
                    mCallBackService.registerCallBack(resultData, mIPritaTixCallback);
                }
                mCallBackService.loginCallBack(resultData, mIPritaTixCallback);
            }
            if (mIPritaTixCallback != null) {
                mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(resultData));
            }

            int mThemeResourceId = ResUtil.getResId(mActivity, "style", "PritatixCustomDialog");
            String name = user.getNickName();
            // The name falls back in order: nickname, then the localized guest label when both
            // isFast and isGuest are "1", then the username. For example, a guest whose isGuest is
            // "0" after a channel switch is greeted by username.
            if(TextUtils.isEmpty(name)){
                if("1".equals(user.getIsFast()) && "1".equals(isGuest)){
                    name = ResUtil.getLocalString("lt_login_common_account_center_guest");
                }else{
                    name = user.getUsername();
                }
            }
            new WelcomeBar(mActivity, mThemeResourceId).show(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks whether to switch to the account that just logged in while another user is active. The
     * left button accepts and the right button keeps the current user.
     */
    private void remindSwitchAccount(final String channelName, final Bundle data, final boolean isRegister) {
        OverseaShowTipDialogManager.getInstanse().showSwitchRemind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean left() {
                // The connect callback fires only for channel logins. The dialog-login path passes
                // a null channelName, so there it stays silent.
                if (mConnectCallback != null && !TextUtils.isEmpty(channelName)) {
                    mConnectCallback.call(1);
                }

                // The dialog stack is cleared before the new login completes, so no earlier dialog
                // stays above the login chain's dialogs.
                DialogStack.getInstance().clear();
                doAfterLoginSuccess(data, isRegister);
                return true;
            }

            @Override
            public boolean right() {
                // Declining only logs the channel SDK out. The pending login is dropped and the
                // current user stays logged in.
                if (!TextUtils.isEmpty(channelName)) {
                    mChannelSdkBase = mChannelMap.get(channelName);
                    if (mChannelSdkBase != null) {
                        mChannelSdkBase.doSdkLogout(null);

                    }
                }
                return false;
            }
        });
    }

    /**
     * Dispatches on the bundle's "action" string. Each branch either starts a follow-up request
     * with mHandler, whose result comes back as a new message, or only shows a notice. Unknown
     * actions do nothing.
     */
    private void proccessAction(final String channelName, final Bundle data) {
        String action = data.getString("action");
        // "create" registers a new guest tied to the channel's cid and channelType, and calls
        // guestLogin with true.
        if ("create".equals(action)) {
            final UserBean lastLoginUserBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
            if (lastLoginUserBean != null) {
                lastLoginUserBean.setCid(data.getString("cid"));
                lastLoginUserBean.setChannelType(data.getInt("channelType"));
                lastLoginUserBean.setGame(mGame);
                lastLoginUserBean.setChannelNo(mChannelNo);
                lastLoginUserBean.setMedia(mMedia);
                PritatixSdkUserLite.guestLogin(mActivity, lastLoginUserBean, mHandler, true);
            }
        } else if ("switch".equals(action)) {
            OverseaShowTipDialogManager.getInstanse().showAccountBinded(mActivity, null);
        } else if ("bind".equals(action)) {
            // "bind" asks for confirmation first. The left button quietly does nothing when the
            // channel is not in mChannelMap or nobody is logged in.
            OverseaShowTipDialogManager.getInstanse().showBindRemind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    ChannelSdkBase chanel = mChannelMap.get(channelName);
                    if (chanel == null) {
                        return false;
                    }
                    UserBean userBean = PritatixUserManagerLite.getInstance().getLoginUser();
                    if (userBean == null) {
                        return false;
                    }
                    UserBean lastLoginUserBean = new UserBean();
                    // The bind request carries the game from SdkConfigManager, the current
                    // username and the channel's cid and type.
                    lastLoginUserBean.setGame(SdkConfigManager.getInstanse().getGame());
                    lastLoginUserBean.setUsername(userBean.getUsername());
                    lastLoginUserBean.setCid(data.getString("cid"));
                    lastLoginUserBean.setChannelType(data.getInt("channelType"));

                    PritatixSdkUserLite.doSdkBindAccount(mActivity, lastLoginUserBean, mHandler);
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });

        } else if ("checkBind".equals(action)) {
            // "checkBind" sends only the game, cid and channelType. The result of that check comes
            // back through mHandler.
            UserBean lastLoginUserBean = new UserBean();
            lastLoginUserBean.setGame(mGame);
            lastLoginUserBean.setCid(data.getString("cid"));
            lastLoginUserBean.setChannelType(data.getInt("channelType"));
            checkChannelBindStatus(lastLoginUserBean);
        } else if ("upgradeAccount".equals(action)) {
            // "upgradeAccount" and "activateGame" close the login dialog before showing their
            // confirm dialog.
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
            OverseaShowTipDialogManager.getInstanse().showGuestUpgrade(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    // The upgrade request takes username, userpwd and sid from the action bundle,
                    // not from the stored login user.
                    UserBean lastLoginUserBean = new UserBean();
                    lastLoginUserBean.setGame(mGame);

                    lastLoginUserBean.setUsername(data.getString("username"));
                    lastLoginUserBean.setUserpwd(data.getString("userpwd"));
                    lastLoginUserBean.setSid(data.getString("sid"));
                    lastLoginUserBean.setChannelNo(mChannelNo);

                    PritatixSdkUserLite.upgradeAccount(mActivity, lastLoginUserBean, mHandler);
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });

        } else if ("activateGame".equals(action)) {
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }

            OverseaShowTipDialogManager.getInstanse().showActivateGame(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    // The account to activate starts as fresh registration info, and its username
                    // and password are then overwritten from the bundle.
                    UserBean lastLoginUserBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
                    lastLoginUserBean.setGame(mGame);
                    lastLoginUserBean.setUsername(data.getString("username"));
                    lastLoginUserBean.setUserpwd(data.getString("userpwd"));
                    lastLoginUserBean.setChannelNo(mChannelNo);
                    lastLoginUserBean.setMedia(mMedia);
                    PritatixSdkUserLite.activateGame(mActivity, lastLoginUserBean, mHandler);
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });

        } else if ("guestLogin".equals(action)) {
            // "guestLogin" offers a retry after a failed auto login. It logs the current user out
            // and starts fastLogin with a stored or new guest.
            OverseaShowTipDialogManager.getInstanse().showAutoLoginFail(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    PritatixUserManagerLite.getInstance().userLogout(mActivity);
                    fastLogin();
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }

            });
        }
    }

    /**
     * A Handler made with the no-arg constructor uses the looper of the thread that builds this
     * service. Messages from the dialog, the request helpers and the channel SDKs are all handled
     * on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // A non-null msg.obj is the name of the channel SDK that logged in. A null obj
                // means the login came from the SDK's own flow.
                case BaseConstantUtil.MSG_LOGIN_SUCCESS:
                    ProgressUtil.dismiss();
                    Bundle loginData = msg.getData();
                    boolean isregister = loginData.getBoolean("isRegister", false);

                    if (msg.obj != null) {
                        loginData.putString("channelName", msg.obj.toString());
                        if (mConnectCallback != null) {
                            UserBean currentLoginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                            // The switch prompt is used only when there is a connect callback,
                            // another user is logged in, this is not a registration, and that
                            // user's bind string contains the new channelType as text. For
                            // example, bind "2,5" with channelType 5 triggers it. The bundle must
                            // contain "username".
                            if (currentLoginUser != null
                                    && !loginData.get("username").equals(currentLoginUser.getUsername())
                                    && !isregister) {
                                //当前账号已绑定该渠道时提示切换账号
                                 if(!TextUtils.isEmpty(currentLoginUser.getBind()) && currentLoginUser.getBind().contains(String.valueOf(loginData.getInt("channelType")))){
                                     final String channelName = String.valueOf(msg.obj);
                                     remindSwitchAccount(channelName, loginData, isregister);
                                     return;
                                 }
                            }
                            // Every other channel login reports 1 to the connect callback and goes
                            // on to the login chain.
                            mConnectCallback.call(1);
                        }
                        doAfterLoginSuccess(loginData, isregister);
                    } else {
                        // When the visible login dialog produced a different user than the one
                        // logged in, the switch prompt is shown with a null channel. Otherwise the
                        // login completes directly.
                        if (mLoginDialog != null && mLoginDialog.isVisible()) {
                            mLoginDialog.dismiss();
                            UserBean currentLoginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                            if (currentLoginUser != null && !loginData.get("username").equals(currentLoginUser.getUsername())) {
                                remindSwitchAccount(null, loginData, isregister);
                            } else {
                                doAfterLoginSuccess(loginData, isregister);
                            }

                        } else {
                            doAfterLoginSuccess(loginData, isregister);
                        }
                    }
                    break;
                case BaseConstantUtil.MSG_LOGIN_FAIL:
                    ProgressUtil.dismiss();
                    Bundle failData = msg.getData();

                    // The status defaults to "2" when the failure bundle has none, and the memo
                    // and code may be null.
                    String status = failData.getString("status", "2");
                    String memo =   failData.getString("memo");
                    String code = failData.getString("code");

                    // Analytics forget the user on every login failure, before either branch runs.
                    ShushuLogHelper.getInstance().cleanUser();
                    // On a channel failure the channel SDK is logged out. If nobody is logged in,
                    // the memo is replaced and a guest login starts. No game callback is sent on
                    // this path, because the guest login reports later through MSG_LOGIN_SUCCESS or
                    // MSG_LOGIN_FAIL.
                    if (msg.obj != null) {
                        mChannelName = String.valueOf(msg.obj);
                        mChannelSdkBase = mChannelMap.get(mChannelName);
                        if (mChannelSdkBase != null) {
                            mChannelSdkBase.doSdkLogout(null);
                        }
                        if(!PritatixUserManagerLite.getInstance().isUserLogin()){
                            memo = ResUtil.getLocalString("lt_android_first_login_fail_msg");
                            fastLogin();//自动游客登录
                        }

                        if (!PreCheck.isAnyBlankOrNull(memo)) {
                            // A code of "70024" replaces the toast text with the string under
                            // lt_login_common_intercept_mainland_tips. A blank memo shows no toast
                            // at all.
                            if("70024".equals(code)){
                                String toastMsg = ResUtil.getLocalString("lt_login_common_intercept_mainland_tips");
                                Toast.makeText(mActivity, toastMsg, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mActivity, memo, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (!PreCheck.isAnyBlankOrNull(memo)) {
                            if("70024".equals(code)){
                                String toastMsg = ResUtil.getLocalString("lt_login_common_intercept_mainland_tips");
                                Toast.makeText(mActivity, toastMsg, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mActivity, memo, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // A non-channel failure reports only status and memo, and only to the game
                        // callback. mCallBackService is not told.
                        LoginBackBean loginBackBean = new LoginBackBean();
                        loginBackBean.setStatus(status);
                        loginBackBean.setMemo(memo);
                        String resultData = loginBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.loginCallBack(resultData);
                        }
                    }

                    break;
                case BaseConstantUtil.MSG_LOGOUT:
                    Bundle logoutData = msg.getData();

                    LoginBackBean loginBackBean = new LoginBackBean();
                    // An empty bundle, such as from sendEmptyMessage(MSG_LOGOUT), gives status "1"
                    // and the default logout memo.
                    if (logoutData == null || TextUtils.isEmpty(logoutData.getString("status"))) {
                        loginBackBean.setStatus("1");
                    } else {
                        loginBackBean.setStatus(logoutData.getString("status"));
                    }

                    if (logoutData == null || TextUtils.isEmpty(logoutData.getString("memo"))) {
                        loginBackBean.setMemo(ResUtil.getLocalString("lt_android_logout_success_msg"));
                    } else {
                        loginBackBean.setMemo(logoutData.getString("memo"));
                    }

                    // The same logout string goes to mCallBackService and then to the game
                    // callback, after analytics have forgotten the user.
                    String resultData = loginBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);

                    ShushuLogHelper.getInstance().cleanUser();

                    if (mCallBackService != null) {
                        mCallBackService.logoutCallBack(resultData, mIPritaTixCallback);
                    }
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginOutCallBack(resultData);
                    }

                    break;
                // Quit mirrors logout with a default status of "3" and the quit memo. Only the
                // game callback receives it.
                case BaseConstantUtil.MSG_QUIT:
                    Bundle quitData = msg.getData();

                    LoginBackBean quitBackBean = new LoginBackBean();
                    if (quitData == null || TextUtils.isEmpty(quitData.getString("status"))) {
                        quitBackBean.setStatus("3");
                    } else {
                        quitBackBean.setStatus(quitData.getString("status"));
                    }

                    if (quitData == null || TextUtils.isEmpty(quitData.getString("memo"))) {
                        quitBackBean.setMemo(ResUtil.getLocalString("lt_android_quit_success_msg"));
                    } else {
                        quitBackBean.setMemo(quitData.getString("memo"));
                    }

                    String quitResultData = quitBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, quitResultData);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.quitCallBack(quitResultData);
                    }

                    break;
                // Every notify shows its message as a long toast. Only status "1" with type "bind"
                // goes further. Any exception in this branch is caught and printed.
                case BaseConstantUtil.MSG_NOTIFY:
                    ProgressUtil.dismiss();
                    try {
                        final Bundle notifyData = msg.getData();
                        Toast.makeText(mActivity, notifyData.getString("message"), Toast.LENGTH_LONG).show();
                        if ("1".equals(notifyData.getString("status"))) {
                            if ("bind".equals(notifyData.getString("type"))) {
                                if (mConnectCallback != null) {
                                    mConnectCallback.call(2);
                                }
                                final UserBean userData = PritatixUserManagerLite.getInstance().getLoginUser();
                                // The profile is refreshed only when the bind string has no comma,
                                // that is, a single bound channel. For example, "3" updates the
                                // nickname and avatar, while "3,5" skips it.
                                if(!userData.getBind().contains(",")){//仅绑定单个渠道时根据绑定渠道修改头像
                                    ChannelSdkBase chanel = mChannelMap.get(ChannelUtil.getChannelName(userData.getChannelType()));
                                    if (chanel != null) {
                                        // The stored auto-login user receives the channel's
                                        // nickname, image URL, bind and type, and is saved again.
                                        // Then the channel's global callback is told with cType
                                        // "OverseasUserBindCallback" and the filtered user info.
                                        UserBean toRegistUser = PritatixUserManagerLite.getInstance().getAutoLoginUser(mActivity);
                                        UserBean loginUserBean = chanel.getLoginUser();
                                        String url = "";
                                        if(loginUserBean != null){
                                            toRegistUser.setNickName(chanel.getLoginUser().getNickName());
                                            if(!PreCheck.isAnyBlank(chanel.getLoginUser().getThirdImageUrl())){
                                                url = chanel.getLoginUser().getThirdImageUrl();
                                            }
                                            toRegistUser.setThirdImageUrl(url);
                                            userData.setThirdImageUrl(url);
                                        }
                                        toRegistUser.setBind(userData.getBind());
                                        toRegistUser.setChannelType(userData.getChannelType());

                                        PritatixUserManagerLite.getInstance().saveNewUser(mActivity, toRegistUser);
                                        if (chanel.mGlobalCallback != null) {
                                            LoginBackBean backBean = new LoginBackBean();
                                            backBean.setUserId(userData.getSid());
                                            backBean.setChannelNo(mChannelNo);
                                            backBean.setGame(mGame);
                                            backBean.setUserName(userData.getUsername());
                                            backBean.setStatus(userData.getStatus());
                                            backBean.setMemo(ResUtil.getLocalString("lt_android_bind_success_msg"));
                                            backBean.setStatusCode("0");
                                            backBean.setBind(userData.getBind());
                                            backBean.setToken(userData.getToken());
                                            backBean.setTimestamp(userData.getTimestamp());
                                            backBean.setThirdImageUrl(url);
                                            Map<String, Object> returnData = new HashMap<String, Object>();
                                            returnData.put("cType", "OverseasUserBindCallback");
                                            returnData.put("userInfo", CommonFilter.getInstanse().loginCallBackFilter(backBean.objToStr()));
                                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "=====通知游戏,开始发放首次绑定奖励======");
                                            chanel.mGlobalCallback.call(new Gson().toJson(returnData));
                                        }else{
                                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "======游戏没有设置全局通知监听！！！通知游戏,开始发放首次绑定奖励=====");
                                        }

                                        int mThemeResourceId = ResUtil.getResId(mActivity, "style", "PritatixCustomDialog");
                                        new WelcomeBar(mActivity, mThemeResourceId).show(toRegistUser.getNickName());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BaseConstantUtil.MSG_ACTION:
                    // String.valueOf turns a null obj into the text "null", so proccessAction
                    // receives that text as its channel name.
                    mChannelName = String.valueOf(msg.obj);
                    Bundle dataAction = msg.getData();

                    ProgressUtil.dismiss();
                    proccessAction(mChannelName, dataAction);

                    break;

                case BaseConstantUtil.MSG_ACCOUNT_STOP_USE://封禁
                    // The ban dialog's left button calls the SDK helper with fixed arguments, and
                    // the right button only closes it.
                    OverseaShowTipDialogManager.getInstanse().showBanLoginForViolationRecharge(mActivity, new OverseaShowTipDialogManager.DClickListener() {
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
                    break;
                case BaseConstantUtil.MSG_AREA_STINT://非海外用户提示
                    Bundle mb = msg.getData();
                    // A message without a bundle is dropped. Otherwise userId and isGuest go to
                    // PlugManager.login before the dialog is shown.
                    if(mb == null){
                        return;
                    }
                    LoginBackBean loginBack = new LoginBackBean();
                    String userid = mb.getString("userId");
                    loginBack.setUserId(userid);
                    loginBack.setIsGuest(mb.getString("isGuest"));
                    PlugManager.getInstance().login(loginBack.objToStr());//登录数据接口
                    OverseaShowTipDialogManager.getInstanse().showNonOverseasUsersDialog(mActivity, new OverseaShowTipDialogManager.DClickListener() {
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
                    break;
                default:
                    break;
            }

        }
    };

    //上报的tag文件
    private static final String SEA_POLICY_REPORT_TAGS = "oversea_first_policy_tags_file";

    /**
     * Reads "policy_exist_type_" + type through the two-argument preference form, with no file
     * name, unlike the tag-file calls below. For example, type "a" reads "policy_exist_type_a"
     * with a default of false.
     */
    public boolean isPrivacyPolicyExist(String type, Activity activity){
        return (boolean)SharedPreferencesUtil.get(activity, "policy_exist_type_" + type, false);
    }

    public static void addAgreePrivacyPolicy(String type, Activity activity){
        SharedPreferencesUtil.put(activity, "policy_exist_type_" + type, true);
    }

    /**
     * Clears the existence flag and also resets "policyReport_" + type in the
     * oversea_first_policy_tags_file preferences. reportSeaPolicy sets that same key form for each
     * sid.
     */
    public static void dissAgreePrivacyPolicy(String type, Activity activity){
        SharedPreferencesUtil.put(activity, "policy_exist_type_" + type, false);
        SharedPreferencesUtil.put(activity, SEA_POLICY_REPORT_TAGS, "policyReport_" + type, false);
    }

    /**
     * The payload is {"params":{updateTime,version,account}}, with the time formatted as
     * yyyy-MM-dd HH:mm:ss. Each completed report callback, and the catch block, finishes the
     * activity and calls System.exit(0), so a caller must treat this as ending the app.
     */
    public static void reportDisagreeSeaPolicy(final String account, final Activity activity, String action){
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("updateTime", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
            data.put("version", PropertiesUtil.getPropertiesValue("sdkVersionName"));
            data.put("account", account);
            Map<String, Object> params = new HashMap<>();
            params.put("params", data);
            final String reportData = ObjectUtil.toJson(params);
            // Only the withdraw action label saves a failed report for later retry under
            // "withdraw". The decline from dealPrivacyDialogShow uses a different label, so its
            // failures are not saved.
            if("取消授权并退出".equals(action)){
                ShushuLogHelper.getInstance().clickReport(activity, action, reportData, new Callable<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if(success){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG,"上报Withdraw成功");
                        }else{
                            BaseUtil.logDebugMsg(ConstantUtil.TAG,"上报Withdraw失败");
                            PritatixServiceLite.saveFailReportPolicyData(activity, "withdraw", reportData);
                        }
                        activity.finish();
                        System.exit(0);
                    }
                });
            }else{
                ShushuLogHelper.getInstance().clickReport(activity, action, reportData, new Callable<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        activity.finish();
                        System.exit(0);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * Posts to loginUrl plus PritatixSdkUserLite.PRITATIX_ADD_BIRTH. A response counts as success
     * only when it contains "success". Otherwise the JSON params are stored for a later retry.
     */
    private void addBirthReport(final int year, final UserBean user){
        // The JSON is built before the request, so the same content can be stored for a retry.
        // Params that come back null are only logged, and nothing is stored.
        try {
            String loginUrl = SdkConfigManager.getInstanse().getLoginUrl();
            String url = loginUrl + PritatixSdkUserLite.PRITATIX_ADD_BIRTH;
            Map<String, Object> params = AddBirthReportUtils.getAddBirthReportParams(mActivity, year+"" ,user);
            if(params != null){
                String json = new Gson().toJson(params);
                AddBirthReportUtils.getInstance().report(url, params, new Callable<String>() {
                    @Override
                    public void call(String o) {
                        // A response counts as success only when it is non-blank and contains
                        // "success" as a substring.
                        if(PreCheck.isAnyBlank(o) || !o.contains("success")){
                            AddBirthReportUtils.getInstance().saveFailData(mActivity, json);
                        }else{
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "年龄上报推送成功");
                        }
                    }
                });
            }else{
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "上报addBirth失败，params=null");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends every stored birth-year payload again, one request per entry. An entry that succeeds
     * is removed from the in-memory list.
     */
    private void addBirthFailDataReport(){
        try {
            final List<String> datas = AddBirthReportUtils.getInstance().getFailData(mActivity);
            if(datas != null && datas.size()>0){
                String loginUrl = SdkConfigManager.getInstanse().getLoginUrl();
                final String url = loginUrl + PritatixSdkUserLite.PRITATIX_ADD_BIRTH;
                for(int i=0;i<datas.size();i++){
                    final String param = datas.get(i);
                    Map<String, Object> tempParams = MapUtil.getInstance().getMapParams(param);
                    // Entries that parse to a null or empty map are skipped but stay in storage.
                    if(tempParams != null && !tempParams.isEmpty()){
                        AddBirthReportUtils.getInstance().report(url, MapUtil.getInstance().getMapParams(param), new Callable<String>() {
                            @Override
                            public void call(String o) {
                                if(PreCheck.isAnyBlank(o) || !o.contains("success")){
                                    return;
                                }
                                datas.remove(param);
                                // Storage is cleared only when this pass empties the whole list.
                                // After partial success the stored list is unchanged and is sent
                                // in full again next time.
                                if(datas.size() <1){
                                    AddBirthReportUtils.getInstance().cleanFailData(mActivity);
                                }
                            }
                        });
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The flag lives in oversea_birth_year_choose_file under the sid. A missing key or a read
     * error counts as false.
     */
    private boolean isBirthYearChooseExist(Activity activity, String sid){
        try {
            return (boolean)SharedPreferencesUtil.get(activity, "oversea_birth_year_choose_file", sid, false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A cmtBirth of "1" means the year is already known. Otherwise the "birthyear" plug config's
     * comma-separated "language" list decides. An empty config, a blank value or a blank current
     * language give false.
     */
    private boolean isNeedOpenBirthYearView(String cmtBirth){
        if(!PreCheck.isAnyBlank(cmtBirth) && "1".equals(cmtBirth)){//已经填写过
            return false;
        }
        try {
            Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("birthyear");
            if(plugConfig == null || plugConfig.isEmpty()){
                BaseUtil.logDebugMsg(ConstantUtil.TAG,"birthyear 配置为空，暂不开启");
                return false;//没有配置
            }

            String language = String.valueOf(plugConfig.get("language"));
            if(PreCheck.isAnyBlank(language)){
                return false;//没有配置
            }

            String[] languages = language.split(",");
            String currentLanguage = LocalLanguageUtil.getInstance().getCurrentLanguage();

            if(languages != null && languages.length>0 && !PreCheck.isAnyBlank(currentLanguage)){
                // "all" or an exact match ends the search. For example, "en,vi" with current "vi"
                // returns true, and "all" matches any non-blank current language.
                for (String s:languages){
                    if("all".equals(s)){
                        return true;
                    }
                    if(currentLanguage.equals(s)){
                        return true;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports consent with the sid as the account. A failed report is added to the "agree" retry
     * list.
     */
    private void reportSeaPolicy(String sid){
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("updateTime", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
            data.put("version", PropertiesUtil.getPropertiesValue("sdkVersionName"));
            data.put("account", sid);
            Map<String, Object> params = new HashMap<>();
            params.put("params", data);
            final String reportData = ObjectUtil.toJson(params);
            ShushuLogHelper.getInstance().clickReport(mActivity, "同意相关政策", reportData, new Callable<Boolean>() {
                @Override
                public void call(Boolean success) {
                    if (success) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "report success:"+sid);
                    } else {
                        PritatixServiceLite.saveFailReportPolicyData(mActivity, "agree", reportData);
                    }
                    // The reported flag for this sid is set after either outcome. A failed report
                    // is therefore retried only from the stored list, not by showing the policy
                    // again.
                    SharedPreferencesUtil.put(mActivity, SEA_POLICY_REPORT_TAGS, "policyReport_" + sid, true);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each stored non-empty payload is sent again with the label for its type. Successes are
     * removed from the list, and storage is emptied when none remain. Any type other than "agree"
     * or "withdraw" sends nothing.
     */
    private void reportFailSeaPolicy(final String type){
        try {
            final List<String> datas = getFailReportPolicyData(type);
            if(datas == null || datas.isEmpty()){
                return;
            }
            for(int i=0;i<datas.size();i++){
                final String data = datas.get(i);
                if(data == null || data.isEmpty()){
                    continue;
                }
                if("agree".equals(type)){
                    ShushuLogHelper.getInstance().clickReport(mActivity, "同意相关政策", data, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            if(success){
                                datas.remove(data);
                                if(datas.size() <1){
                                    PritatixServiceLite.this.cleanFailReportData(type);
                                }
                            }
                        }
                    });
                }else if("withdraw".equals(type)){
                    ShushuLogHelper.getInstance().clickReport(mActivity, "取消授权并退出", data, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            if(success){
                                datas.remove(data);
                                if(datas.size() <1){
                                    PritatixServiceLite.this.cleanFailReportData(type);
                                }
                            }
                        }
                    });
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static so that reportDisagreeSeaPolicy can use it before exiting. The method reads the list
     * for the type, appends data and writes it back. For example, a stored ["a"] plus "b" becomes
     * ["a","b"].
     */
    public static void saveFailReportPolicyData(Activity activity, String type, String data){
        // Blank data or a null activity stores nothing. An unknown type reads no list and writes
        // nothing.
        if(PreCheck.isAnyBlank(data) || activity == null){
            return;
        }
        try {
            List<String> datas = null;
            String json = "";
            if("agree".equals(type)){
                json = (String)SharedPreferencesUtil.get(activity, SEA_POLICY_REPORT_TAGS, "fail_report_data", "");
            }else if("withdraw".equals(type)){
                json = (String)SharedPreferencesUtil.get(activity, SEA_POLICY_REPORT_TAGS, "fail_report_withdraw_data", "");
            }
            if(!PreCheck.isAnyBlank(data) && !PreCheck.isAnyBlank(json)){
                datas = JsonUtil.getInstance().fromJson(json, new TypeToken<List<String>>() {}.getType());
            }
            if(datas == null){
                datas = new ArrayList();
            }
            datas.add(data);
            String dataJson = new Gson().toJson(datas);
            if("agree".equals(type)){
                SharedPreferencesUtil.put(activity, SEA_POLICY_REPORT_TAGS, "fail_report_data", dataJson);
            }else if("withdraw".equals(type)){
                SharedPreferencesUtil.put(activity, SEA_POLICY_REPORT_TAGS, "fail_report_withdraw_data", dataJson);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored, the value is blank or parsing fails. Callers treat null
     * as an empty list.
     */
    private List<String> getFailReportPolicyData(String type){
        List<String> datas = null;
        try {
            String json = "";
            if("agree".equals(type)){
                json = (String)SharedPreferencesUtil.get(mActivity, SEA_POLICY_REPORT_TAGS, "fail_report_data", "");
            }else if("withdraw".equals(type)){
                json = (String)SharedPreferencesUtil.get(mActivity, SEA_POLICY_REPORT_TAGS, "fail_report_withdraw_data", "");
            }
            if(!PreCheck.isAnyBlank(json)){
                datas = JsonUtil.getInstance().fromJson(json, new TypeToken<List<String>>() {}.getType());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return datas;
    }

    /**
     * Writing "" empties the list, because getFailReportPolicyData treats a blank value as nothing
     * stored.
     */
    private void cleanFailReportData(String type){
        if("agree".equals(type)){
            SharedPreferencesUtil.put(mActivity, SEA_POLICY_REPORT_TAGS, "fail_report_data", "");
        }else if("withdraw".equals(type)){
            SharedPreferencesUtil.put(mActivity, SEA_POLICY_REPORT_TAGS, "fail_report_withdraw_data", "");
        }
    }

    /**
     * Adds the sid as "user_id" to the parsed params and POSTs them as JSON with an app-key
     * header. The callable gets true only when "error_code" is the string "0".
     */
    private void verifyGzoneAge(String params, final UserBean user, final String resultData, final boolean isregister, final LoginBackBean loginBackBean, final Callable<Boolean> callable){
        try {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "params="+params);
            Map<String, Object> map = MapUtil.getInstance().getMapParams(params);
            if(map != null){
                map.put("user_id", user.getSid());
            }
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-Type", "application/json");
            headerMap.put("User-Agent", "Mozilla");
            headerMap.put("app", SdkConfigManager.getInstanse().getYuenanGzoneAppKey());
            HttpUtils.asyncPost(SdkConfigManager.getInstanse().getYuenanGzoneReportUrl(), JsonUtil.getInstance().toJson(map), headerMap, new Callable<String>() {
                @Override
                public void call(String o) {
                    try {
                        Map<String, Object> mapGzoneResult = MapUtil.getInstance().getMapParams(o);
                        // A non-String error_code throws ClassCastException, and the catch below
                        // turns that into false.
                        String errorCode = (String)mapGzoneResult.get("error_code");
                        if("0".equals(errorCode)){
                            if(callable != null){
                                callable.call(true);
                            }
                        }else{
                            // On rejection within the launch that collected the data, the stored
                            // register data and the first-page flag are reset, so the form is
                            // shown again next time.
                            if(SdkConfigManager.getInstanse().isThisTimeShowSeaYuenanRegister()){//清空数据 便于下次重新注册
                                SharedPreferencesUtil.put(mActivity, "lt_sea_yuenan_tags_file", "lt_sea_yuenan_is_first_page_show", false);
                                SharedPreferencesUtil.put(mActivity, "lt_sea_yuenan_tags_file", "lt_sea_yuenan_register_data", "");
                            }
                            Toast.makeText(mActivity, "验证不通过", Toast.LENGTH_SHORT).show();
                            if(callable != null){
                                callable.call(false);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if(callable != null){
                            callable.call(false);
                        }
                    }
                }
            });
        }catch (Exception e){
           e.printStackTrace();
           if(callable != null){
               callable.call(false);
           }
        }
    }

    /**
     * The dialog class is loaded by the name in ResId.clazz.gzone_register_dialog and built with
     * the Activity constructor. Any failure returns null, and doAfterLoginSuccess then skips the
     * check.
     */
    private BaseCommonLongPanelDialog getGzoneRegisterDialog(){
        try {
            Constructor c = Class.forName(ResId.clazz.gzone_register_dialog).getConstructor(Activity.class);
            return (BaseCommonLongPanelDialog) c.newInstance(mActivity);
        }catch (Exception e){
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "getGzoneRegisterDialog", e);
        }
        return null;
    }
}
