/*
 * A singleton that owns every plug-in in two phases. initOnApplication reads the plugs property
 * once and creates each named class through its no-arg constructor; initOnActivity, or a later
 * getToolPlug or getSocialPlug, then runs init with an Activity and moves the plug-in into the
 * ready map. Game events (login, logout, pay, register) go to ready MonitorPlugs and to login
 * listeners, and Activity lifecycle callbacks go to listeners the plug-ins register. The instance
 * lock guards the shared maps, but plug-in code is called outside that lock, so the lock is never
 * held while plug-in code runs.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the plug-ins named in the "plugs" property (class simple names in this package, comma
 * separated), initialises each once with the Activity and routes game events and Activity
 * callbacks to them.
 */
public class PlugManager {

    /**
     * Prefix for the simple names in the property; for example, FacebookSocial loads
     * com.pritatix.sdk.plug.FacebookSocial.
     */
    private static final String PLUG_PACKAGE = "com.pritatix.sdk.plug.";
    /**
     * Created lazily in the synchronized getInstance.
     */
    private static PlugManager _instance;

    /**
     * Created plug-ins by simple name; mReadyPlugs holds those whose init has run.
     */
    private final Map<String, PlugBase> mPlugs = new LinkedHashMap<>();
    private final Map<String, PlugBase> mReadyPlugs = new LinkedHashMap<>();
    /**
     * Set before the property is read, so even an empty or unreadable configuration is never read
     * a second time.
     */
    private boolean isLoaded = false;
    /**
     * The last listener given to setGlobalNotificationListener; null until that is called.
     */
    private Callable<Object> mGlobalListener;

    /**
     * Copy-on-write lists let the dispatch loops run while listeners register from other threads;
     * a listener added during a dispatch is not called in that dispatch.
     */
    private final List<IActivityActionListener> mActivityActionListeners = new CopyOnWriteArrayList<>();
    private final List<IOnLoginListener> mLoginListeners = new CopyOnWriteArrayList<>();

    public static synchronized PlugManager getInstance() {
        if (_instance == null) {
            _instance = new PlugManager();
        }
        return _instance;
    }

    /**
     * Only creates the plug-ins: the context may be the Application, and their init needs an
     * Activity.
     */
    public synchronized void initOnApplication(Context context) {
        if (isLoaded) {
            return;
        }
        isLoaded = true;
        String[] names = PropertiesUtil.getPropertiesValues("plugs", ",");
        if (names == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "plugs 未配置");
            return;
        }
        for (String name : names) {
            // An empty entry or a name already created is skipped, so a repeated name in the
            // property makes one instance only.
            if (name.isEmpty() || mPlugs.containsKey(name)) {
                continue;
            }
            try {
                // Catching Throwable also covers a failing static initialiser,
                // NoClassDefFoundError, and a ClassCastException when the class is not a PlugBase;
                // that plug-in is then left out.
                Class<?> clazz = Class.forName(PLUG_PACKAGE + name);
                mPlugs.put(name, (PlugBase) clazz.getDeclaredConstructor().newInstance());
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "插件加载成功: " + name);
            } catch (Throwable e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "插件加载失败: " + name);
            }
        }
    }

    /**
     * Initialises every created plug-in that has not been initialised yet, so a repeated call does
     * nothing twice.
     */
    public void initOnActivity(Activity activity) {
        List<String> names;
        // The names are copied under the lock and initialised outside it, so plug-in init never
        // runs while the lock is held.
        synchronized (this) {
            names = new ArrayList<>(mPlugs.keySet());
        }
        for (String name : names) {
            initPlug(name, activity);
        }
    }

    /**
     * @return the plug-in once its init has run, or null when it is not listed, not created or its
     * init failed
     */
    private PlugBase initPlug(String name, Activity activity) {
        PlugBase plug;
        Callable<Object> listener;
        synchronized (this) {
            // A ready plug-in is returned at once, even when the activity is null.
            if (mReadyPlugs.containsKey(name)) {
                return mReadyPlugs.get(name);
            }
            plug = mPlugs.get(name);
            // A null activity cannot run init, so nothing is marked ready and a later call with an
            // Activity can still start it.
            if (plug == null || activity == null) {
                return null;
            }
            // Marked ready before init, so a call back into PlugManager from init cannot start it
            // a second time.
            mReadyPlugs.put(name, plug);
        }
        try {
            plug.init(activity);
        } catch (Throwable e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "插件初始化失败: " + name, e);
            synchronized (this) {
                mReadyPlugs.remove(name);
                mPlugs.remove(name);
            }
            return null;
        }
        // Read only after init succeeds, so the plug-in gets whichever listener is current at that
        // moment.
        synchronized (this) {
            listener = mGlobalListener;
        }
        if (listener != null) {
            plug.setGlobalNotificationListener(listener);
        }
        return plug;
    }

    /**
     * Kept for plug-ins initialised later and handed to every plug-in already initialised.
     */
    public void setGlobalNotificationListener(Callable<Object> listener) {
        List<PlugBase> plugs;
        synchronized (this) {
            mGlobalListener = listener;
            // The snapshot is taken under the same lock as the assignment, so a plug-in made ready
            // afterwards reads the new listener in initPlug instead.
            plugs = new ArrayList<>(mReadyPlugs.values());
        }
        for (PlugBase plug : plugs) {
            plug.setGlobalNotificationListener(listener);
        }
    }

    public void registerActivityActionListener(IActivityActionListener listener) {
        // Null and duplicates are ignored, so registering twice still gives one call per event.
        if (listener != null && !mActivityActionListeners.contains(listener)) {
            mActivityActionListeners.add(listener);
        }
    }

    public void registerLoginListener(IOnLoginListener listener) {
        if (listener != null && !mLoginListeners.contains(listener)) {
            mLoginListeners.add(listener);
        }
    }

    /**
     * @return true when the plug-in is listed and its class was created
     */
    public synchronized boolean isPlugSupport(String name) {
        // Also true for a created plug-in whose init has not run yet; a failed init removes it.
        return name != null && mPlugs.containsKey(name);
    }

    /**
     * @return the initialised monitor plug-ins by name, never null
     */
    public synchronized Map<String, MonitorPlug> getMonitorPlugs() {
        // A fresh map is built on each call, so callers can iterate it while the ready set
        // changes.
        Map<String, MonitorPlug> monitorPlugs = new LinkedHashMap<>();
        for (Map.Entry<String, PlugBase> entry : mReadyPlugs.entrySet()) {
            if (entry.getValue() instanceof MonitorPlug) {
                monitorPlugs.put(entry.getKey(), (MonitorPlug) entry.getValue());
            }
        }
        return monitorPlugs;
    }

    public synchronized MonitorPlug getMonitorPlug(String name) {
        PlugBase plug = mReadyPlugs.get(name);
        // Null both for an unknown name and for a ready plug-in of another kind.
        return plug instanceof MonitorPlug ? (MonitorPlug) plug : null;
    }

    /**
     * A listed plug-in not initialised yet is initialised with the given activity.
     */
    public ToolPlug getToolPlug(String name, Activity activity) {
        PlugBase plug = initPlug(name, activity);
        // Null when the plug-in is not a ToolPlug, though initPlug has already initialised it in
        // that case.
        return plug instanceof ToolPlug ? (ToolPlug) plug : null;
    }

    /**
     * The name is the class name, or the channel name without the "Social" suffix ("Facebook").
     */
    public SocialPlug getSocialPlug(String name, Activity activity) {
        // Example: for Facebook, the class Facebook is tried first; if it is not a SocialPlug,
        // FacebookSocial is tried. A Facebook class that exists but is not a SocialPlug is still
        // initialised by the first call.
        PlugBase plug = initPlug(name, activity);
        if (!(plug instanceof SocialPlug)) {
            plug = initPlug(name + "Social", activity);
        }
        return plug instanceof SocialPlug ? (SocialPlug) plug : null;
    }

    public void login(String data) {
        // Monitor plug-ins get the event before login listeners; the ready set is read at call
        // time, so plug-ins not yet initialised miss the event.
        for (MonitorPlug plug : getMonitorPlugs().values()) {
            plug.login(data);
        }
        for (IOnLoginListener listener : mLoginListeners) {
            listener.onLogin(data);
        }
    }

    public void logout(String data) {
        for (MonitorPlug plug : getMonitorPlugs().values()) {
            plug.logout(data);
        }
        for (IOnLoginListener listener : mLoginListeners) {
            listener.onLogout(data);
        }
    }

    /**
     * pay and register reach only monitor plug-ins, not login listeners.
     */
    public void pay(String data) {
        for (MonitorPlug plug : getMonitorPlugs().values()) {
            plug.pay(data);
        }
    }

    public void register(String data) {
        for (MonitorPlug plug : getMonitorPlugs().values()) {
            plug.register(data);
        }
    }

    public void onStart() {
        // Listeners are called in registration order; an exception from one stops the rest in this
        // and each forwarding method below.
        for (IActivityActionListener listener : mActivityActionListeners) {
            listener.onStart();
        }
    }

    public void onStop() {
        for (IActivityActionListener listener : mActivityActionListeners) {
            listener.onStop();
        }
    }

    public void onPause() {
        for (IActivityActionListener listener : mActivityActionListeners) {
            listener.onPause();
        }
    }

    public void onResume() {
        for (IActivityActionListener listener : mActivityActionListeners) {
            listener.onResume();
        }
    }

    public void onDestroy() {
        for (IActivityActionListener listener : mActivityActionListeners) {
            listener.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityActionListener listener : mActivityActionListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @return true when any listener handled the intent
     */
    public boolean onNewIntent(Intent intent) {
        boolean handled = false;
        for (IActivityActionListener listener : mActivityActionListeners) {
            // The non-short-circuit |= lets every listener see the intent, even after one has
            // handled it.
            handled |= listener.onNewIntent(intent);
        }
        return handled;
    }

    /**
     * No plug-in takes permission results: the listener interface has no such method.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "PlugManager onRequestPermissionsResult: " + requestCode);
    }

    /**
     * Activity callbacks for a plug-in; it registers itself in its init.
     */
    public interface IActivityActionListener {
        void onStart();

        void onStop();

        void onPause();

        void onResume();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Return true when the intent was consumed; PlugManager ORs the results of all listeners.
         */
        boolean onNewIntent(Intent intent);

        void onDestroy();
    }
}
