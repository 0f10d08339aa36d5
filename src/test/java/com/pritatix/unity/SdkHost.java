/*
 * Gives the tests one shared StubServer and the steps that a Unity host and a player would take. A
 * test calls serverUrl or start first. serverUrl points the SDK's config at the server and grants
 * network permissions; start also launches AppActivity and waits for InitCallBack. Later helpers
 * act on the top shown window and then call settle, because the SDK's answers arrive through the
 * main looper. await takes messages from UnityPlayer.MESSAGES one at a time, so any message a test
 * does not await stays queued for later awaits.
 */
package com.pritatix.unity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.stubserver.StubServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Unity host's part for the tests and the host example: the stand-in server, AppActivity
 * launched as Unity launches it, taps and typing on the top window, activity results, and the
 * messages Unity receives.
 */
public final class SdkHost {

    /**
     * Null until serverUrl first runs and again after stopServer, so a later serverUrl starts a
     * new server.
     */
    private static StubServer server;

    private SdkHost() {
    }

    /** The stand-in server on a free port, with sdkConfigUrl pointing at it. */
    public static String serverUrl() throws IOException {
        if (server == null) {
            // Port 0 asks for any free port, which is then read back through getPort.
            server = StubServer.start(0, "src/main/assets");
        }
        String base = "http://127.0.0.1:" + server.getPort();
        // Runs on every call, even when the server is already up, so each start sees sdkConfigUrl
        // pointing at the current server.
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
        PropertiesUtil.setPropertiesValue("sdkConfigUrl", base + "/config");
        grantInstallPermissions();
        return base;
    }

    /** A device grants the manifest's install-time permissions; Robolectric does not by itself. */
    public static void grantInstallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
    }

    /** Stops the stand-in server, as when the SDK's servers cannot be reached. */
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The running stand-in server, for a test to read or set its state. */
    public static StubServer server() {
        return server;
    }

    /** Launches AppActivity, agrees the first-run privacy dialog if it shows, and waits for init. */
    public static AppActivity start() throws Exception {
        serverUrl();
        // setup() runs create, start, postCreate and resume and makes the window visible;
        // settle(1500) then gives init time to show the privacy dialog.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle(1500);
        int agree = id("iv_agreement_btn");
        // The dialog shows only at a first start. Agreeing is a tick on iv_agreement_btn and then
        // btn_right; StartupTest shows that btn_right alone sends nothing.
        if (topWindow().findViewById(agree) != null) {
            tap("iv_agreement_btn");
            tap("btn_right");
        }
        await("InitCallBack");
        return activity;
    }

    /** Runs the main looper while the SDK's background calls come back. */
    public static void settle(long millis) throws InterruptedException {
        // Always runs the looper at least once, even for 0 ms, and once more after the deadline so
        // tasks posted during the last sleep also run. Example: settle(500) is about 25 rounds of
        // idling plus a 20 ms sleep.
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** The text of the next message Unity gets for method (waiting up to 10 s), or null. */
    public static String await(String method) throws InterruptedException {
        // 500 rounds of settle(20) make the roughly 10 s limit. message[1] is the method name and
        // message[2] its text. Only the first match is removed, and the loop returns at once after
        // the removal. The lock is held only while scanning, not during settle.
        for (int i = 0; i < 500; i++) {
            synchronized (UnityPlayer.MESSAGES) {
                for (String[] message : UnityPlayer.MESSAGES) {
                    if (method.equals(message[1])) {
                        UnityPlayer.MESSAGES.remove(message);
                        return message[2];
                    }
                }
            }
            settle(20);
        }
        return null;
    }

    /**
     * Walks the view roots from the last registered backward, so a dialog above the activity wins.
     * Throws when no root is shown.
     */
    public static View topWindow() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = global.getRootView(names[i]);
            if (root != null && root.isShown()) {
                return root;
            }
        }
        throw new IllegalStateException("no window shows");
    }

    /**
     * Resource id of an id name in the app's package; Resources.getIdentifier gives 0 when the
     * name is unknown.
     */
    public static int id(String idName) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * The first shown view with that id name in the top window (each page of the SDK's fragments
     * inflates the whole layout, so hidden views may carry the same id).
     */
    public static View view(String idName) {
        int id = id(idName);
        View view = shown(topWindow(), v -> v.getId() == id);
        if (view == null) {
            throw new IllegalArgumentException("no shown view " + idName + " in the top window");
        }
        return view;
    }

    /** The first shown view in the tree that matches. */
    private static View shown(View view, Predicate<View> wanted) {
        // Searches depth first in child order. isShown also needs every ancestor to be visible, so
        // a match inside a hidden page is skipped.
        if (wanted.test(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(String idName) throws InterruptedException {
        view(idName).performClick();
        settle(500);
    }

    /**
     * Taps the clickable view (a button, a row, a list item) showing text, and lets the row's click
     * animation run to its end.
     */
    public static void tapText(String text) throws InterruptedException {
        View view = shown(topWindow(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        if (view == null) {
            throw new IllegalArgumentException("no text " + text + " in the top window");
        }
        // Climbs from the text to the first clickable ancestor, or to an item whose parent is an
        // AdapterView. Such an item is clicked through performItemClick with its position and id.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Moves the looper clock on by one second so the click animation ends before settle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle(500);
    }

    /**
     * Sets the text directly, with no key events.
     */
    public static void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    /** Delivers an activity result, as the sign-in and share screens return one. */
    public static void result(Activity activity, int requestCode, int resultCode, Intent data)
            throws InterruptedException {
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
        settle(500);
    }

    /** A guest login from the SDK's dialog: guest, the birth year, bind later; the LoginCallBack text. */
    public static String guestLogin(AppActivity activity) throws InterruptedException {
        activity.PritatixLogin();
        settle(500);
        tap("guest_login");
        tap("btn_confirm"); // birth year
        tap("btn_left"); // bind later
        return await("LoginCallBack");
    }

    /** Answers the Google sign-in screen the SDK started with the account id (its ID token names it too). */
    public static Intent googleSignIn(AppActivity activity, String accountId) throws InterruptedException {
        // Needs a pending start-for-result, so the SDK must have opened the sign-in screen first.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent account = new Intent();
        account.putExtra("id", accountId);
        account.putExtra("idToken", accountId);
        account.putExtra("displayName", "Player " + accountId);
        // The account id goes back as both id and idToken, with RESULT_OK.
        result(activity, 2, Activity.RESULT_OK, account); // RC_SIGN_IN of GoogleplaySdkUser
        return screen;
    }

    /** A first login with a new Google account: Login, sign-in, the birth year; the LoginCallBack text. */
    public static String googleLogin(AppActivity activity, String accountId) throws InterruptedException {
        activity.Login();
        settle(500);
        googleSignIn(activity, accountId);
        tap("btn_confirm");
        return await("LoginCallBack");
    }
}
