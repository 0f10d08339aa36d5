/*
 * Static facade that starts the SDK and hands out the current channel service. Every initSDK
 * overload ends in the four-argument one, which runs the application-level setup if it has not run
 * yet, rebuilds the environment map and calls initService. initService builds a PritatixCommon and
 * loads the pritatix and channel services by reflection, giving each that object as its Observable
 * and CallBackService. It then starts the common startup flow and both services, and picks the
 * service getInstance returns.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Static entry point. _instance is the service getInstance() returns; the pritatix service wins
 * over the channel service when both exist.
 */
public class PritatixSDK {
    private static IChannelService _instance;
    private static BaseService mPritatixService;
    private static BaseService mChannelService;
    private static boolean initFlag;
    /**
     * True once initPlugAndConfigOnApplication has run, so initSDK skips that setup when the host
     * has already done it.
     */
    private static boolean initFromApplication;
    /**
     * Null until the first initSDK; rebuilt on each call.
     */
    private static Map<String, String> mSdkEnv;

    @Deprecated
    public static synchronized void initSDK(Activity activity) {
        initSDK(activity, null);
    }

    /**
     * Loads properties and the local config and starts plugins with any Context; running it again
     * repeats all three steps.
     */
    public static synchronized void initPlugAndConfigOnApplication(Context context){
        PropertiesUtil.defaultProperties(context);
        SdkConfigManager.getInstanse().loadLocalSdkConfig(context);
        PlugManager.getInstance().initOnApplication(context);
        initFromApplication = true;
    }

    public static synchronized void initSDK(Activity activity, IPritaTixCallback listener) {
        // The init result is discarded.
        initSDK(activity, listener, new Callable<Boolean>() {

            @Override
            public void call(Boolean result) {

            }
        });
    }

    /**
     * initCallback must not be null, because the result is passed to it without a check.
     */
    public static synchronized void initSDK(Activity activity, IPritaTixCallback listener, final IPritaTixInitCallback initCallback) {
        initSDK(activity, listener, new Callable<Boolean>() {
            @Override
            public void call(Boolean result) {
                initCallback.initCommplete(result);
            }
        });
    }


    /**
     * 默认为活动初始化的方式，如需更改参考@link PritatixSDK#initSDK(Activity, String, IPritaTixCallback, Callable)
     *
     * @param activity
     * @param listener
     * @param initCallback
     */
    public static synchronized void initSDK(Activity activity, IPritaTixCallback listener, Callable<Boolean> initCallback) {
        // The empty langCode is passed on to the language switch in PritatixCommon.
        initSDK(activity, "", listener, initCallback);
    }

    public static synchronized void initSDK(Activity activity, String langCode, IPritaTixCallback listener, Callable<Boolean> initCallback) {
        if (!initFromApplication){
            initPlugAndConfigOnApplication(activity);
        }
        initEnv(activity);
        initService(activity, langCode, listener, initCallback);

    }


    /**
     * 设置SDK globalNotification监听，默认初始化之后调用
     *
     * @param callable
     */
    public static void setGlobalNotificationListener(Callable< Object> callable) {
        // A null listener is ignored; each service that failed to load is skipped, and PlugManager
        // receives every non-null listener.
        if (null != callable) {
            if (null != mPritatixService) {
                mPritatixService.setGlobalNotificationListener(callable);
            }

            if (null != mChannelService) {
                mChannelService.setGlobalNotificationListener(callable);
            }

            PlugManager.getInstance().setGlobalNotificationListener(callable);
        }
    }

    private static void initService(Activity activity, String langCode, IPritaTixCallback listener, Callable<Boolean> initCallback) {
        PritatixCommon pritatixCommon = new PritatixCommon(initCallback);
        // The channels property must be present, because trim is called on it without a null
        // check.
        String channels = PropertiesUtil.getPropertiesValue("channels");
        channels = channels.trim();
        // Created once per process and reused by later initSDK calls, which keep the first
        // PritatixCommon as Observable and CallBackService. A failed load is ignored and retried on
        // the next call.
        if (mPritatixService == null) {
            try {
                Class cls = Class.forName(ResId.clazz.pritatix_service);
                // The service class must offer a public constructor taking Observable and
                // CallBackService; the same PritatixCommon fills both.
                Constructor con = cls.getConstructor(Observable.class, CallBackService.class);
                mPritatixService = (BaseService)con.newInstance(pritatixCommon,pritatixCommon);
            } catch (Exception e) {
            }
        }
        // Every "pritatix" is removed and the rest is split on commas. For example, "pritatix,abc"
        // becomes ",abc", then ["", "abc"]. "pritatix" alone becomes "", and instances stays null.
        channels = channels.replace("pritatix", "");
        String[] instances = null;
        if (!TextUtils.isEmpty(channels)) {
            instances = channels.split(",");
        }

        // Built once, like the pritatix service; its instances array is fixed by the channels
        // value at the first successful load.
        if (mChannelService == null){
            try {
                Class cls = Class.forName(ResId.clazz.channel_service);
                Constructor con = cls.getConstructor(String[].class, Observable.class, CallBackService.class);
                mChannelService = (BaseService)con.newInstance(instances,pritatixCommon,pritatixCommon);
            } catch (Exception e) {
            }
        }
        // Starts the config load only after both services have been constructed with this
        // PritatixCommon.
        pritatixCommon.initSDk(activity, langCode);

        if (null != mPritatixService){
            mPritatixService.initSDK(activity, listener, initCallback);
        }

        if (null != mChannelService){
            mChannelService.initSDK(activity, listener, initCallback);
        }

        // Either service may be null; if both are, getInstance returns null and logs an error.
        _instance = (null != mPritatixService) ? mPritatixService : mChannelService;

        // Set even when no service loaded; getInitFlag also checks _instance and its isInit.
        initFlag = true;
    }

    private static void initEnv(Context context) {
        mSdkEnv = new HashMap<>();
        mSdkEnv.put("FilesDir", context.getFilesDir().getAbsolutePath());
        mSdkEnv.put("HotfixVersion", PropertiesUtil.getPropertiesValue("hotfixVersion"));
    }

    /**
     * Returns null before the first initSDK, or for any key other than FilesDir and HotfixVersion.
     */
    public static String getEnv(String key) {
        if (null != mSdkEnv) {
            return mSdkEnv.get(key);
        }
        return null;
    }

    public static Boolean getInitFlag() {
        if (initFlag && null != _instance && _instance.isInit()) {
            return true;
        }

        return false;
    }

    public static IChannelService getInstance() {
        if (_instance == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请检查当前页面是否有调用初始化方法");
        }
        return _instance;
    }

    /**
     * "pritatix" makes the pritatix service current. "channel" returns the channel service without
     * changing _instance. Any other value is set as the channel and makes the channel service
     * current, which needs mChannelService to exist.
     */
    public static IChannelService getInstance(String classType) {

        // A null classType reaches setChannel, because neither string comparison matches null.
        if ("pritatix".equals(classType)) {
            _instance = mPritatixService;
            return _instance;
        } else if ("channel".equals(classType)) {
            return mChannelService;
        }
        mChannelService.setChannel(classType);
        _instance = mChannelService;
        return _instance;

    }

    /**
     * Only the current service is destroyed and cleared; mPritatixService and mChannelService stay
     * set, so a later initSDK reuses them instead of loading them again.
     */
    public synchronized static void destroy() {
        if (_instance != null) {
            _instance.destroy();
            _instance = null;
        }
    }
}
