/*
 * Runs the startup sequence that follows SDK initialization, and relays account and payment
 * results to PlugManager. initSDk must come first: it stores the Activity that every later step
 * uses, then asks SdkConfigManager to load the config. The config result comes back to
 * onConfigSDK, which on success fetches advertising IDs, starts analytics and plugins, then
 * switches language. From there mShowHandler either opens a one-time register dialog or goes
 * straight to the overseas privacy dialog. Each branch of that dialog flow, failures included,
 * ends in notifyObserversForChange, which notifies this Observable's observers.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.BaseCommonLongPanelDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.AdvertisingIdUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.SeaPolicyProtocolsDialog;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Observable;

public class PritatixCommon extends Observable implements CallBackService {

    /**
     * Set by initSDk and null until then; every dialog, preference and thread step below reads it.
     */
    private Activity mActivity;

    /**
     * Receives false only when the config is invalid; nothing in this class reports true. May be
     * null.
     */
    private Callable<Boolean> mCallback;

    private String mChannelNo;
    private String mGame;
    /**
     * Passed to LocalLanguageUtil.switchLanguage; PritatixSDK passes an empty string when the
     * caller gives no code.
     */
    private String mLangCode;

    public PritatixCommon(Callable<Boolean> callback) {

        this.mCallback = callback;
    }



    /**
     * The Activity must be stored before loadConfig, because the config callback and every dialog
     * step use mActivity.
     */
    public void initSDk(Activity activity,String langCode) {
        this.mActivity = activity;
        mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
        mGame = SdkConfigManager.getInstanse().getGame();
        mLangCode = langCode;

        PhoneUtil.getNotchInfo(mActivity);
        //加载本地配置信息
        loadConfig();
    }

    private void loadConfig() {
        // The result may be delivered from another thread, which is why onConfigSDK moves its work
        // to the UI thread.
        SdkConfigManager.getInstanse().initConfig(mActivity, new Callable<Integer>() {
            @Override
            public void call(Integer result) {

                onConfigSDK(result);
            }
        });

        // Runs as soon as initConfig returns, without waiting for its callback, and records the
        // device language under preConfig/language.
        savePreConfig();
    }

    /**
     * Only STATUS_SUCCESS and STATUS_INVALID are handled. STATUS_SUCCESS continues startup.
     * STATUS_INVALID reports false to the init callback and blocks with a dialog that ends the
     * process. Any other value does nothing, so observers are never notified. The work is posted
     * to the UI thread because it builds dialogs.
     */
    public void onConfigSDK(final int result) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == SdkConfigManager.STATUS_SUCCESS) {
                    // Both ID lookups are asynchronous and are not awaited, so the language switch
                    // below can start before either ID is stored.
                    PritatixCommon.setGaid(mActivity);
                    PritatixCommon.setOaid(mActivity);
                    PhoneUtil.getArea();
                    ShushuLogHelper.getInstance().initShushu(mActivity);
                    PlugManager.getInstance().initOnActivity(mActivity);
                    checkLanguageAndSwitch();
                } else if (result == SdkConfigManager.STATUS_INVALID) {
                    if (mCallback != null){
                        mCallback.call(false);
                    }
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 结束");
                    // The dialog cannot be cancelled, so the only way out is its button, which
                    // kills the current process.
                    new AlertDialog.Builder(mActivity).setTitle(ResUtil.getString(mActivity, "lt_package_abnormal_text"))
                            .setMessage(ResUtil.getString(mActivity, "lt_package_abnormal_msg"))
                            .setCancelable(false)
                            .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // 退出进程
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }

                            }).show();
                }
            }
        });
    }

    /**
     * Overwrites the stored value on each call, so the preference holds the language seen at the
     * latest start.
     */
    public void savePreConfig() {
        String language = PhoneUtil.getLanguage(mActivity);
        PreferencesUtil.savePreferences(mActivity, "preConfig", "language", language);
    }

    /**
     * Each of these four callbacks forwards only the result string to PlugManager; the listener
     * argument is not used.
     */
    @Override
    public void registerCallBack(String result, IPritaTixCallback resultListener) {
        PlugManager.getInstance().register(result);
    }

    @Override
    public void loginCallBack(String result, IPritaTixCallback resultListener) {
        PlugManager.getInstance().login(result);
    }

    @Override
    public void payCallBack(String result, IPritaTixCallback resultListener) {
        PlugManager.getInstance().pay(result);
    }

    @Override
    public void logoutCallBack(String result, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().logout(result);
    }

    /**
     * Quit and cancel results are accepted and dropped.
     */
    @Override
    public void quitCallBack(String result, IPritaTixCallback resultListener) {

    }

    @Override
    public void cancelCallBack(String result, IPritaTixCallback resultListener) {

    }

    /**
     * 官方与特殊渠道的oaid
     * @param context
     */
    private static void setOaid(Context context){
        // Only the official channel and the two listed channel IDs ask for an OAID; every other
        // channel skips the lookup.
        String cpsChannelId=PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        if(BaseUtil.isOfficial(cpsChannelId)||"130061".equals(cpsChannelId)||"130065".equals(cpsChannelId)){
            PhoneUtil.getOAID(context, new Callable<Object>() {
                @Override
                public void call(Object result) {
                    // The result must be a Map holding an oaid value and an Integer oaidCode;
                    // String.valueOf turns a missing oaid into the text null.
                    if(result!=null&&result instanceof Map){
                        Map resultMap=(Map)result;
                        String oaid=String.valueOf(resultMap.get("oaid"));
                        int oaidCode=(Integer)resultMap.get("oaidCode");
                        SdkConfigManager.getInstanse().setOaid(oaid);
                        SdkConfigManager.getInstanse().setOaidCode(oaidCode);
                        BaseUtil.logDebugMsg(ConstantUtil.TAG,"设置oaid为："+oaid);

                    }
                }
            });
        }

    }

    /**
     * Uses the application context; the returned GAID is stored in the config manager and also
     * handed to the analytics helper.
     */
    private static void setGaid(Context context) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "get gaid");
        AdvertisingIdUtil.getInstance().getGaid(context.getApplicationContext(), new Callable<String>() {
            @Override
            public void call(String result) {
                SdkConfigManager.getInstanse().setGaid(result);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "----gaid = " + result);
                ShushuLogHelper.getInstance().setGaid(result);
            }
        });
    }

    /**
     * Routes the next startup step through a message, so the dialogs are built on the looper this
     * Handler is bound to, which is the thread that constructs this object and must have a Looper.
     * A what of 2 opens the register step; any other value, such as 0, opens the privacy dialog.
     */
    private Handler mShowHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            //显示注册 or 显示政策
            if (msg.what == 2){
                showRegisterView();
            }else{
                showSeaPrivacyDialog();
            }
            return false;
        }
    });
    
    /**
     * 验证国内外发行地区跳转方法
     */
    private void checkLanguageAndSwitch() {
        String sdkTag  = PropertiesUtil.getPropertiesValue(PropertiesUtil.SEA_CHANNEL_TAG);
        BaseUtil.logErrorMsg("devlog","===============sdkTag=============："+sdkTag);
        // This class only ever sets the Vietnam flag to true, and the flag decides which message
        // the language callback sends.
        if (BaseConstantUtil.LT_SEA_CHANNEL_YUENAN_TAG.equals(sdkTag)){
            SdkConfigManager.getInstanse().setYuenanGzone(true);
        }
        LocalLanguageUtil.getInstance().switchLanguage(mActivity,mLangCode,new Callable<String>() {
            @Override
            public void call(String result) {
                // A blank result is not logged, but either way the flow goes on to the next step.
                if (!PreCheck.isAnyBlankOrNull(result)){
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "===CheckLanguageAndSwitch===result:" + result);
                }
                // Both steps go through mShowHandler, since the callback may run off the UI thread.
                if (SdkConfigManager.getInstanse().isYuenanGzone()){
                    mShowHandler.sendEmptyMessage(2);
                }else{
                    mShowHandler.sendEmptyMessage(0);
                }

            }
        });
    }

    /**
     * 显示注册
     */
    private void showRegisterView(){
        try{
            // Every failure here, including a null dialog or an exception, falls back to the
            // privacy dialog, so observers are still notified.
            BaseCommonLongPanelDialog dialog = getGzoneRegisterDialog();
            if (dialog != null && SdkConfigManager.getInstanse().isOpenYuenanCheck()){
                // The flag defaults to false, so the register page keeps showing on each start
                // until its content listener stores true.
                boolean isFirstPageShow = (Boolean) SharedPreferencesUtil.get(mActivity,"lt_sea_yuenan_tags_file"
                        ,"lt_sea_yuenan_is_first_page_show",false);
                if (!isFirstPageShow){
                    try{
                        // 只隐藏LOGO
                        dialog.setLogoVisible(View.GONE);
                        // When the page reports its data, the data and the shown flag are saved,
                        // the page is popped on the UI thread and message 0 moves on to the
                        // privacy dialog.
                        dialog.setContentListener(new Callable<Object>() {
                            @Override
                            public void call(Object result) {
                                //保存数据
                                SharedPreferencesUtil.put(mActivity,"lt_sea_yuenan_tags_file"
                                        ,"lt_sea_yuenan_register_data",result);
                                //标志位已显示
                                SharedPreferencesUtil.put(mActivity,"lt_sea_yuenan_tags_file"
                                        ,"lt_sea_yuenan_is_first_page_show",true);
                                SdkConfigManager.getInstanse().setThisTimeShowSeaYuenanRegister(true);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogStack.getInstance().pop(mActivity);
                                    }
                                });
                                mShowHandler.sendEmptyMessage(0);
                            }
                        });
                        DialogStack.getInstance().push(dialog, mActivity);
                    }catch (Exception e){
                        e.printStackTrace();
                        showSeaPrivacyDialog();
                    }
                }else{
                    showSeaPrivacyDialog();
                }

            }else{
                showSeaPrivacyDialog();
            }
        }catch (Exception e){
            e.printStackTrace();
            showSeaPrivacyDialog();
        }
    }


    /**
     * 显示海外的隐私协议框
     */
    private void showSeaPrivacyDialog(){
        try{
            // Once the policy has been accepted, the dialog is skipped and observers are notified
            // straight away.
            boolean isHaveShow = SdkConfigManager.getInstanse().isSeaFirstPolicyExist(mActivity);
            if (!isHaveShow){
                SeaPolicyProtocolsDialog dialog = new SeaPolicyProtocolsDialog(mActivity);
                // On acceptance, the stored flag makes later starts skip this dialog, the dialog
                // is popped and observers are notified.
                dialog.showNormal(new Callable<Object>() {
                    @Override
                    public void call(Object result) {
                        SdkConfigManager.getInstanse().setThisTimeShowSeaPolicy(true);
                        SharedPreferencesUtil.put(mActivity,"oversea_first_policy_tags_file"
                                ,"oversea_first_policy_is_dialog_exist",true);
                        DialogStack.getInstance().pop(mActivity);
                        notifyObserversForChange();
                    }
                });
                DialogStack.getInstance().push(dialog, mActivity);
            }else{
                notifyObserversForChange();
            }
        }catch (Exception e){
            e.printStackTrace();
            notifyObserversForChange();
        }
    }
    
    /**
     * setChanged must come before notifyObservers, or java.util.Observable sends nothing; both run
     * on the UI thread.
     */
    private void notifyObserversForChange(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers();
            }
        });
    }

    /**
     * Loads the register dialog class named in ResId by reflection and builds it with the
     * Activity; any failure is logged and returns null, which showRegisterView treats as no
     * dialog.
     */
    private BaseCommonLongPanelDialog getGzoneRegisterDialog(){
        try{
            Class dialogClz = Class.forName(ResId.clazz.gzone_register_dialog);
            Constructor con = dialogClz.getConstructor(Activity.class);
            return (BaseCommonLongPanelDialog)con.newInstance(mActivity);
        }catch (Exception e){
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"getGzoneRegisterDialog异常",e);
        }
        return null;
    }


}
