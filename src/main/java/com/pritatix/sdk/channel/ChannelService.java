/*
 * Routes game-facing SDK calls to channel SDK adapters that are built by reflection from a
 * configured list of channel names. The constructor registers with an Observable. When it
 * notifies, update() builds and initialises each adapter and fills the name-keyed map. If an
 * adapter uses fast login, update() also creates one lite service that later account calls share.
 * Most calls forward to mChannelSdkBase, the current adapter, which update() leaves as the last
 * adapter built and which setChannel, pay, connect and disconnect can replace. A login that
 * arrives before update() completes is remembered and replayed at its end.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.IPritatixLite;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ActivateDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * mActivity, mCallback, mGlobalCallback, mIPritaTixCallback and isServiceInit are used but not
 * declared here, so they come from BaseService.
 */
public class ChannelService extends BaseService implements Observer {
    private ActivateDialog activateDialog;
    private IPritatixLite mPritatixServiceLite;
    private Map<String, ChannelSdkBase> mChannelMap;
    /**
     * The adapter most calls forward to; it stays null until update() builds one, and while it is
     * null most account and lifecycle calls do nothing.
     */
    private ChannelSdkBase mChannelSdkBase = null;
    /**
     * True only after onResume() ran while an adapter existed; update() uses false to resume each
     * new adapter itself, because the host's resume may have happened before any adapter existed.
     */
    private boolean isOnResume = false;
    /**
     * Set by login() when it arrives before initialisation, so update() can replay it.
     */
    private boolean isStartLogin = false;
    private CallBackService mCallBackService;
    /**
     * Time in ms of the last accepted login(); starting at 0 lets the first call pass the check.
     */
    private long lastLoginClickTime = 0;
    private static final int FAST_CLICK_DELAY_TIME = 1000; // 快速点击间隔
    /**
     * Trimmed, non-empty channel names in configuration order; that order decides which adapter
     * update() leaves current.
     */
    private List<String> mChannels = new ArrayList<>();

    public ChannelService(String[] channels, Observable observable, CallBackService callBackService) {
        // A null array leaves the list empty, and blank entries are skipped, so {" qq ", " "}
        // yields just "qq".
        if (channels != null) {
            for (String channel : channels) {
                if (!TextUtils.isEmpty(channel.trim())) {
                    mChannels.add(channel.trim());
                }
            }
        }
        // The observable must not be null; from here on its notifications run update().
        observable.addObserver(this);
        mCallBackService = callBackService;
        mChannelMap = new HashMap<>();
    }

    @Override
    public void setGlobalNotificationListener(Callable<Object> listener) {
        // Before update() has filled the map the listener is dropped, not stored for later, so
        // this must be called again after initialisation.
        if (mChannelMap == null || mChannelMap.size() < 1) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "=============setGlobalNotificationListener 调用时机过早，请在初始化完成后再调用该方法=============");
            return;
        }
        // The adapters below receive mGlobalCallback, read after the super call, rather than the
        // listener argument itself.
        super.setGlobalNotificationListener(listener);

        try{
            for(Map.Entry<String, ChannelSdkBase> entry : mChannelMap.entrySet()){
                ChannelSdkBase value = entry.getValue();
                if (value != null) {
                    value.setGlobalNotificationListener(mGlobalCallback);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallback) {
        super.initSDK(activity, callback, initCallback);
    }

    @Override
    public void setChannel(String channel) {
        // The name must be non-empty; "weCHAT" becomes "Wechat", the form update() uses as a key,
        // and a name with no adapter makes the current adapter null.
        channel = channel.substring(0, 1).toUpperCase() + channel.substring(1).toLowerCase();
        mChannelSdkBase = mChannelMap.get(channel);
    }

    public void resetChannelContext(ChannelSdkBase channel) {
        // Rebinds the given adapter to whatever activity this service currently holds.
        channel.changeContext(mActivity);
    }

    public ChannelSdkBase getChannel(String channelName) {
        // Unlike setChannel, no case normalising is done, so the key must already be in the stored
        // form, such as "Qq".
        return mChannelMap.get(channelName);
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            for (String channelClass : mChannels) {
                // The same capitalisation as setChannel, so the map key and the class name built
                // from it share one form.
                channelClass = channelClass.substring(0, 1).toUpperCase() + channelClass.substring(1).toLowerCase();
                ChannelSdkBase channelSdkBase = createChannelInstance(channelClass);
                if (channelSdkBase != null) {
                    // Callbacks are attached before init(mCallback) is called on the adapter.
                    channelSdkBase.setCallBackService(mCallBackService);
                    channelSdkBase.setPritaTixCallback(mIPritaTixCallback);
                    mChannelMap.put(channelClass, channelSdkBase);

                    // Each adapter that loads becomes current in turn; for ["qq", "wechat"] with
                    // both loading, "Wechat" is current after the loop.
                    mChannelSdkBase = channelSdkBase;
                    channelSdkBase.init(mCallback);
                    // If the host's onResume() already passed with no adapter present, this
                    // adapter would otherwise never see a resume.
                    if(!isOnResume){
                        mChannelSdkBase.onResume();
                    }

                    // The null check means at most one lite service is created, for the first
                    // fast-login adapter; its class is named by ResId.clazz and needs a public
                    // no-argument constructor.
                    if (mChannelSdkBase.isFastLogin() && mPritatixServiceLite == null) {
                        Class<?> pritatixServiceClass = Class.forName(ResId.clazz.pritatix_service_lite);
                        mPritatixServiceLite = (IPritatixLite) pritatixServiceClass.newInstance();
                        mPritatixServiceLite.init(mActivity, mIPritaTixCallback, mCallBackService);
                    }
                }
            }

            //初始化回调
            if(mChannelMap!= null && mChannelMap.size() > 0)
            {
                // Success callbacks run only after every listed adapter has been built and
                // initialised, and each entry in the map gets one.
                for (Map.Entry<String, ChannelSdkBase> entry : mChannelMap.entrySet()) {
                    ChannelSdkBase value = entry.getValue();
                    if (value != null) {
                        value.initSuccessCallback();
                    }
                }
            }

        } catch (Exception e) {
            // An exception ends the loop, so later channels are not built, yet the steps below
            // still run and mark the service initialised.
            e.printStackTrace();
        }

        // The lite service receives the whole map once, after all adapters are in it.
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.setChannelMap(mChannelMap);
        }
        // Set even when no adapter loaded; from then on login() no longer queues.
        isServiceInit = true;
        // A login() that arrived before initialisation is replayed here. The click check starts
        // over, so the replay is not taken for a second click.
        if (isStartLogin) {
            lastLoginClickTime = 0;
            login(mIPritaTixCallback);
        }
    }

    private ChannelSdkBase createChannelInstance(String channelName) {
        // For example "Qq" becomes "com.pritatix.sdk.channel.qq.QqSdkUser". The class needs a
        // public (Activity, String) constructor. Any failure returns null, and update() skips that
        // channel.
        String channelSdkClass = "com.pritatix.sdk.channel" + "." + channelName.toLowerCase() + "." + channelName + "SdkUser";
        Constructor<?> constructor;
        ChannelSdkBase channelSdkBase = null;
        try {
            Class<?> channelSdkClazz = Class.forName(channelSdkClass);
            constructor = channelSdkClazz.getConstructor(
                    Activity.class, String.class);
            channelSdkBase = (ChannelSdkBase) constructor.newInstance(
                    mActivity, channelName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channelSdkBase;
    }

    @Override
    public void login(IPritaTixCallback callback) {
        long now = System.currentTimeMillis();

        // With calls at 0 ms and 600 ms, the second is dropped (600 < 1000); a call at 1000 ms
        // passes.
        if(now - lastLoginClickTime < FAST_CLICK_DELAY_TIME) {
            return;
        }
        lastLoginClickTime = System.currentTimeMillis();

        // A null callback keeps the one saved earlier; a new one replaces it for all later
        // notifications.
        if (callback != null) {
            if (mIPritaTixCallback != callback) {
                Log.d(ConstantUtil.TAG, "login callback 与 init中传入的不是同一个");
            }
            mIPritaTixCallback = callback;
        }

        if (mChannelSdkBase != null) {
            // Fast-login adapters log in through the lite service; other adapters get the raw
            // callback argument, which may be null.
            if (mChannelSdkBase.isFastLogin()) {
                mPritatixServiceLite.login();
            }else {
                mChannelSdkBase.doSdkLogin(callback);
            }
        } else {
            // Only a login before initialisation is queued; after initialisation with no adapter
            // the call does nothing.
            if(!isServiceInit){
                isStartLogin = true;
            }
        }
    }

    @Override
    public void pritatixLogin(IPritaTixCallback callback) {
        if (callback != null) {
            mIPritaTixCallback = callback;
        }
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.pritatixLogin();
        }
    }

    @Override
    public void fastRegister(IPritaTixCallback callback) {
        if (callback != null) {
            mIPritaTixCallback = callback;
        }
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.fastLogin();
        }
    }

    @Override
    public void register(IPritaTixCallback callback) {
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.openSdkActivity("register");
        }
    }

    @Override
    public void findPwd(IPritaTixCallback callback) {
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.openSdkActivity("findPwd");
        }
    }

    @Override
    public void qqLogin(IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            // The wait dialog is shown before handing off to the adapter, and cancelling it does
            // nothing here.
            ProgressUtil.show(mActivity, ResUtil.getString(mActivity, ResId.string.lt_hint_text), ResUtil.getString(
                    mActivity, ResId.string.lt_wait_login_msg), new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {}
            });
            mChannelSdkBase.doSdkQqLogin(callback);
        }
    }

    @Override
    public void wxLogin(IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            // Same wait dialog as qqLogin, followed by the adapter's WeChat login.
            ProgressUtil.show(mActivity, ResUtil.getString(mActivity, ResId.string.lt_hint_text), ResUtil.getString(
                    mActivity, ResId.string.lt_wait_login_msg), new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {}
            });
            mChannelSdkBase.doSdkWxLogin(callback);
        }
    }

    @Override
    public void pay(String pinfo, IPritaTixCallback callback) {
        if (callback != null) {
            mIPritaTixCallback = callback;
        }
        if (this.mChannelSdkBase != null) {
            // A non-empty proxy name switches payment to that adapter, and it stays current
            // afterwards; the name must be a key in mChannelMap, such as "Wechat".
            String proxys = mChannelSdkBase.getPayProxy();
            if (!TextUtils.isEmpty(proxys)) {
                mChannelSdkBase = mChannelMap.get(proxys);
            }
            this.mChannelSdkBase.doSdkPay(pinfo, callback);
        }
    }

    @Override
    public boolean logout(IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            // Logout follows the same split as login: fast-login adapters through the lite
            // service, others through the adapter.
            if (mChannelSdkBase.isFastLogin()) {
                if (mPritatixServiceLite != null) {
                    mPritatixServiceLite.logout();
                }
            } else {
                mChannelSdkBase.doSdkLogout(callback);
            }
        }
        // Returns true whether or not an adapter handled the logout.
        return true;
    }

    @Override
    public boolean quit(IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            mChannelSdkBase.doSdkQuit(callback);
        }
        return true;
    }

    @Override
    public void switchAccount(IPritaTixCallback callback) {
        if (mChannelSdkBase == null) {
            return;
        }
        if (callback != null) {
            mIPritaTixCallback = callback;
        }
        mChannelSdkBase.doSdkSwitchAccount(callback);
    }

    @Override
    public void switchAccount(String channel, IPritaTixCallback callback) {
        // The channel argument is not used; the current adapter performs the switch.
        switchAccount(callback);
    }

    @Override
    public void bindAccount(IPritaTixCallback callback) {
        if (callback != null) {
            mIPritaTixCallback = callback;
        }
        // Binding needs both the current adapter and the lite service; with either missing nothing
        // happens.
        if (mChannelSdkBase != null && mPritatixServiceLite != null) {
            mChannelSdkBase.doSdkBindAccount(callback);
        }
    }

    @Override
    public void accountCenter(IPritaTixCallback callback) {
        // The lite account centre opens even when there is no adapter; with an adapter present,
        // its own centre is opened as well.
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.accountCenter();
        }
        if (mChannelSdkBase == null) {
            return;
        }
        if (callback != null) {
            mIPritaTixCallback = callback;
        }
        mChannelSdkBase.doSdkAccountCenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onResume();
            // Recording success here stops update() from resuming adapters a second time.
            isOnResume = true;
        }else{
            isOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onPause();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onRestart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onActivityResult(requestCode, resultCode, data);
        }
        // Activity results go to both the adapter and the lite service, as either may have started
        // the activity.
        if(mPritatixServiceLite != null){
            mPritatixServiceLite.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        if(mChannelSdkBase != null) {
            mChannelSdkBase.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void activate(IPritaTixCallback callback) {
        if (null == mChannelSdkBase) {
            return;
        }
        UserBean userBean = mChannelSdkBase.getLoginUser();
        // The dialog is made once, with the first callback; later calls reuse it and only refresh
        // the user shown.
        if (activateDialog == null) {
            activateDialog = new ActivateDialog(mActivity, callback);
        }
        activateDialog.setUserBean(userBean);
        activateDialog.showActivatePage();
    }

    @Override
    public void loginReport(String params, IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            mChannelSdkBase.loginReport(params);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "loginReport params=" + params);
        }
    }

    @Override
    public void createRoleReport(String params, IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            mChannelSdkBase.createRoleReport(params);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "createRoleReport params=" + params);
        }
    }

    @Override
    public void levelUpReport(String params, IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            mChannelSdkBase.levelUpReport(params);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "levelUpReport params=" + params);
        }
    }

    @Override
    public void loginNotify(String loginData) {
        if(null == mChannelSdkBase){
            return;
        }
        
        // Unparseable JSON and empty input both leave userBean null, and end up as failure code
        // STATUS_LOGIN_DATA_PARSE_EXCEPTION.
        UserBean userBean = null;
        try{
            // Gson maps the JSON fields onto UserBean; a parse error is caught and leaves userBean
            // null.
            userBean = new Gson().fromJson(loginData, UserBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(null == userBean){
            mChannelSdkBase.loginFailNotify(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION,ResUtil.getString(mActivity,ResId.string.lt_data_format_msg));
            return;
        }

        // Only a status equal to STATUS_SUCCESS counts as success; the adapter then gets a Bundle
        // holding token, status and userId.
        if(BaseConstantUtil.STATUS_SUCCESS.equals(userBean.getStatus()))
        {
            Bundle bundle = new Bundle();
            bundle.putString("token", userBean.getToken());
            bundle.putString("status", userBean.getStatus());
            bundle.putString("userId", userBean.getUserId());

            mChannelSdkBase.loginSuccessNotify(bundle);
        }
        else{
            // On failure the status string from the data is passed on as the failure code.
            mChannelSdkBase.loginFailNotify(userBean.getStatus(),"登录失败");
        }
    }

    @Override
    public void helper(String gameUid, String gameNickname, String gameServer, IPritaTixCallback callback) {
        // Aihelp is preferred when both plug-ins are supported; Sobot is used only when Aihelp is
        // not.
        if (PlugManager.getInstance().isPlugSupport("Aihelp")) {
            PlugManager.getInstance().getToolPlug("Aihelp", mActivity).start(mActivity, null, null);
        } else if (PlugManager.getInstance().isPlugSupport("Sobot")) {
            PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, null);
        } else {
            //没有发现玩家客服接入
            String msg = ResUtil.getLocalString("lt_android_no_helper_util_tips");
            // A blank localised string falls back to fixed English text, so the toast is never
            // empty.
            if(PreCheck.isAnyBlank(msg)) {
                msg = "Customer service tool not integrated";
            }
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void connect(String channel, Callable<Integer> connectCallback) {
        // Without the lite service connect returns at once and the callback is never stored or
        // called.
        if(null == mPritatixServiceLite){
            return;
        }

        channel = channel.substring(0, 1).toUpperCase() + channel.substring(1).toLowerCase();
        // The looked-up adapter stays current afterwards; an unknown name leaves it null and shows
        // the failure toast.
        mChannelSdkBase = mChannelMap.get(channel);

        if(null == mChannelSdkBase){
            Toast.makeText(mActivity, ResUtil.getString(mActivity, ResId.string.lt_login_fail_msg), Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback is stored in the lite service and is not called here.
        mPritatixServiceLite.setConnectCallback(connectCallback);
        UserBean loginUser = mPritatixServiceLite.getLoginUser();
        if(null != loginUser){
            // The bind string is searched for the channel type as text; with type 3 and bind "1,3"
            // this switches account, otherwise it binds, and with no logged-in user it switches.
            if(!TextUtils.isEmpty(loginUser.getBind()) && loginUser.getBind().contains(String.valueOf(mChannelSdkBase.getChannelType()))){
                switchAccount(mIPritaTixCallback);
            }else{
                bindAccount(mIPritaTixCallback);
            }
        }else{
            switchAccount(mIPritaTixCallback);
        }
    }

    @Override
    public void disconnect(String channel, Callable<Integer> disconnectCallback) {
        channel  = channel.substring(0, 1).toUpperCase() + channel.substring(1).toLowerCase();
        // Disconnect also replaces the current adapter; for an unknown channel it becomes null and
        // the callback is not called.
        mChannelSdkBase = mChannelMap.get(channel);
        if(null != mChannelSdkBase){
            mChannelSdkBase.doSdkLogout(null);
            // Code 0 is reported right after the adapter's logout is started.
            disconnectCallback.call(0);
        }
    }

    @Override
    public void getChannelExtInfo(String channel, String params, Callable<String> getChannelExtInfoCallback) {
        channel  = channel.substring(0, 1).toUpperCase() + channel.substring(1).toLowerCase();
        // Unlike connect, this looks up the adapter without making it current.
        if(mChannelMap.get(channel) != null){
            mChannelMap.get(channel).getChannelExtInfo(params, getChannelExtInfoCallback);
        }
    }

    @Override
    public void getPayOrderStatus(String orderId, Callable<String> getPayOrderStatusCallback) {
        // The lite service answers the order query when present; otherwise the base implementation
        // does.
        if(mPritatixServiceLite != null){
            mPritatixServiceLite.getPayOrderStatus(orderId,getPayOrderStatusCallback);
        }else{
            super.getPayOrderStatus(orderId,getPayOrderStatusCallback);
        }
    }

    @Override
    public void showBindAccountPage() {
        super.showBindAccountPage();
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.showBindAccountPage();
        }
    }

    @Override
    public void showSwitchAccountPage() {
        super.showSwitchAccountPage();
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.showSwitchAccountPage();
        }
    }

    @Override
    public void unbindAccount(IPritaTixCallback callback) {

    }

    @Override
    public void switchLanguage(String language, Callable<String> callback) {
        // Each language call first sets the global listener, so the utility uses the latest
        // mGlobalCallback.
        LocalLanguageUtil.getInstance().setGlobalListener(mGlobalCallback);
        LocalLanguageUtil.getInstance().switchLanguage(mActivity, language,callback);
    }

    @Override
    public void getLanguageTypes(Callable<String> callable) {
        LocalLanguageUtil.getInstance().setGlobalListener(mGlobalCallback);
        LocalLanguageUtil.getInstance().getLanguageCodeList(callable);
    }

    @Override
    public String getCurrentLanguage() {
        LocalLanguageUtil.getInstance().setGlobalListener(mGlobalCallback);
        return LocalLanguageUtil.getInstance().getCurrentLanguage();
    }

    @Override
    public String getSystemLanguage() {
        LocalLanguageUtil.getInstance().setGlobalListener(mGlobalCallback);
        return LocalLanguageUtil.getInstance().getSystemLanguage();
    }
}
