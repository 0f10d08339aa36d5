/*
 * Checks how PlugManager loads the plug-ins named in the plugs property and routes calls to them,
 * using two recording plug-ins that append to one shared list. Each test starts from a cleared
 * singleton and list. The property names a monitor, a plug-in this build cannot load, and a tool.
 * Monitors are created when the activity starts the manager, while a tool is created and started
 * on first request. The tool gets login and activity results only because it registers itself as a
 * listener in init.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.PropertiesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlugManagerTest {

    /**
     * Both plug-ins write to this list so the order of calls across them can be asserted. It is
     * static, so setUp must clear it.
     */
    static final List<String> EVENTS = new ArrayList<>();

    /** Loaded by the name "PlugManagerTest$RecMonitor" from the plugs property. */
    public static class RecMonitor extends MonitorPlug {
        @Override
        public void init(Context context) {
            EVENTS.add("M init");
        }

        @Override
        public void login(String data) {
            EVENTS.add("M login " + data);
        }

        @Override
        public void pay(String data) {
            EVENTS.add("M pay " + data);
        }
    }

    /**
     * Registering in init is what puts this tool on the login and activity-result paths; without
     * it, onLogin and onActivityResult are never reached.
     */
    public static class RecTool extends ToolPlug implements IOnLoginListener, PlugManager.IActivityActionListener {
        @Override
        public void init(Context context) {
            EVENTS.add("T init");
            PlugManager.getInstance().registerLoginListener(this);
            PlugManager.getInstance().registerActivityActionListener(this);
        }

        @Override
        public void setGlobalNotificationListener(Callable<Object> callback) {
            EVENTS.add("T listener");
        }

        @Override
        public void onLogin(String data) {
            EVENTS.add("T onLogin " + data);
        }

        @Override
        public void onLogout(String data) {}

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            EVENTS.add("T result " + requestCode);
        }

        @Override
        public void onStart() {}

        @Override
        public void onStop() {}

        @Override
        public void onPause() {}

        @Override
        public void onResume() {}

        @Override
        public boolean onNewIntent(Intent intent) {
            return false;
        }

        @Override
        public void onDestroy() {}
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh singleton, whatever an earlier test in this sandbox loaded.
        Field instance = PlugManager.class.getDeclaredField("_instance");
        // The field is private, so it is opened before being set to null; the next getInstance
        // then builds a new manager.
        instance.setAccessible(true);
        instance.set(null, null);
        EVENTS.clear();
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
        // The spaces after the commas and the unloadable ScreenShot are both part of the case
        // being tested.
        PropertiesUtil.setPropertiesValue("plugs", "PlugManagerTest$RecMonitor, ScreenShot, PlugManagerTest$RecTool");
        PlugManager.getInstance().initOnApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void routesLoginPayAndActivityResult() {
        PlugManager manager = PlugManager.getInstance();
        manager.setGlobalNotificationListener(new Callable<Object>() {
            @Override
            public void call(Object o) {}
        });
        // Setting the listener before any plug-in has started records nothing; the tool receives
        // it right after its own init.
        assertTrue(EVENTS.isEmpty());

        manager.initOnActivity(activity);
        // The second call must not start the plug-ins again, since the expected list has each init
        // only once.
        manager.initOnActivity(activity);
        manager.login("L");
        manager.pay("P");
        manager.onActivityResult(7, Activity.RESULT_OK, null);

        // Monitors come first, in list order. Login reaches the monitor and then the registered
        // login listeners, while pay goes to the monitor only.
        assertEquals(Arrays.asList("M init", "T init", "T listener", "M login L", "T onLogin L", "M pay P", "T result 7"), EVENTS);
    }

    @Test
    public void unknownOrMissingPlugIsNull() {
        PlugManager manager = PlugManager.getInstance();
        // Without initOnActivity no monitor exists yet. getToolPlug, by contrast, builds and
        // starts the tool on demand, which is why its init is the only entry in the list.
        assertNull(manager.getMonitorPlug("PlugManagerTest$RecMonitor"));
        assertSame(RecTool.class, manager.getToolPlug("PlugManagerTest$RecTool", activity).getClass());
        assertEquals(Arrays.asList("T init"), EVENTS);

        // A plug-in that is listed but cannot load counts as unsupported and gives null, as do
        // names that were never listed.
        assertFalse(manager.isPlugSupport("ScreenShot"));
        assertNull(manager.getToolPlug("ScreenShot", activity));
        assertNull(manager.getToolPlug("Sobot", activity));
        assertNull(manager.getSocialPlug("Facebook", activity));
        assertNull(manager.getMonitorPlug("TouTiao"));
    }
}
