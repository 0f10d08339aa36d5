/*
 * Drives the SDK's AppActivity from a text script under Robolectric, keeping its own stack of
 * activity controllers so the SDK's activities open, stop, resume and return results in the
 * platform's order. main makes sure something listens on PORT, then runs play as a JUnit test.
 * play builds the root page and runs each script line as one step followed by a settle and a
 * report. report is the one place where recorded starts become opened pages and finished pages get
 * closed, so page changes show up only after a step.
 */
package com.pritatix.example;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pritatix.stubserver.StubServer;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Unity host's part: launches AppActivity under Robolectric and runs a script, one step a
 * line (see example/startup.script). After each step it prints what Android shows (toasts, the
 * activities the SDK starts, permission requests) and the top window's views; the Unity stand-in
 * prints every UnitySendMessage as it is sent. The SDK's own activities open as Android opens them,
 * and a finished one's result goes back to the activity that started it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    /**
     * Local port probed in main; when no connection can be made, StubServer is started on this
     * same port.
     */
    private static final int PORT = 18080;

    /** An activity this host opened, with the start that asked for it (null for AppActivity). */
    private record Page(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult start) {
    }

    /**
     * Pages from bottom to top; index 0 is the AppActivity page built in play, and it is never
     * removed because close runs only while more than one page is left.
     */
    private final List<Page> stack = new ArrayList<>();
    /**
     * Count of shown toasts already printed; the application's toast list only grows, so report
     * prints from this index and moves it forward.
     */
    private int toastsShown;
    /**
     * Latest permission request that report saw, and the page on top when it was seen; permissions
     * answers it there. Neither is cleared after an answer, so a second permissions step answers
     * the same request again, while a newer request replaces both.
     */
    private ShadowActivity.IntentForResult asked;
    private Activity askedBy;

    public static void main(String[] args) throws Exception {
        // The script path reaches play through a system property because JUnit creates the test
        // instance itself; with no argument this line throws before anything runs.
        System.setProperty("host.script", args[0]);
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            System.out.println("using the stand-in server already on port " + PORT);
        } catch (Exception e) {
            // Any failure to connect, including a refused connection, calls StubServer.main with
            // the port.
            StubServer.main(new String[]{String.valueOf(PORT)});
        }
        Result result = JUnitCore.runClasses(HostExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("host.script")));
        SdkHost.grantInstallPermissions();
        // A device has free storage (the guest account is saved there); Robolectric reports none until told.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible; the root page has no start record, and close never reads one for it.
        stack.add(new Page(Robolectric.buildActivity(AppActivity.class).setup(), null));
        AppActivity activity = (AppActivity) stack.get(0).controller().get();
        SdkHost.settle(3000);
        report(activity);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits at the first space only: "type email a b" gives verb "type" and rest "email a
            // b".
            String[] step = line.split(" ", 2);
            String rest = step.length > 1 ? step[1] : "";
            switch (step[0]) {
                case "call":
                    call(activity, rest);
                    break;
                case "tap":
                    SdkHost.tap(rest);
                    break;
                case "press":
                    SdkHost.tapText(rest);
                    break;
                case "back":
                    back();
                    break;
                case "type":
                    String[] typed = rest.split(" ", 2);
                    // The first word of rest is the first argument and the remainder, spaces kept,
                    // is the second; with no remainder an empty string is passed.
                    SdkHost.type(typed[0], typed.length > 1 ? typed[1] : "");
                    break;
                case "result":
                    // result, permissions and install split on every space, so none of their
                    // values can contain one.
                    result(activity, rest.split(" "));
                    break;
                case "picture":
                    picture(rest);
                    break;
                case "permissions":
                    permissions(rest.split(" "));
                    break;
                case "install":
                    install(rest.split(" "));
                    break;
                case "push":
                    // At most one split on " | ", so a body may itself contain " | "; with no
                    // separator the whole rest is the title.
                    push(rest.split(" \\| ", 2));
                    break;
                case "background":
                    top().controller().pause().stop();
                    break;
                case "foreground":
                    top().controller().restart().resume();
                    break;
                case "wait":
                    SdkHost.settle(Long.parseLong(rest));
                    // wait skips the settle and report that every other step gets.
                    continue;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
            SdkHost.settle(1500);
            report(activity);
        }
    }

    private Page top() {
        return stack.get(stack.size() - 1);
    }

    /** Prints the new toasts, starts and permission requests; opens or closes the SDK's own activities. */
    private void report(AppActivity activity) throws Exception {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
        }
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        // Drains every start recorded since the last report, so none is handled twice.
        for (ShadowActivity.IntentForResult start; (start = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivityForResult()) != null; ) {
            starts.add(start);
        }
        // The drain hands back the most recent start first; reversing handles them in the order
        // they were made.
        Collections.reverse(starts);
        for (ShadowActivity.IntentForResult start : starts) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(start.intent.getAction())) {
                // A permission request is recorded, not opened as a page; its answer comes later
                // from a permissions step.
                asked = start;
                askedBy = top().controller().get();
                System.out.println("permissions asked: " + String.join(" ", permissionsAsked()));
                continue;
            }
            // A requestCode of 0 or more marks a start for result; plain starts carry a negative
            // code and print without it.
            System.out.println("started: " + describe(start.intent)
                    + (start.requestCode >= 0 ? " (for result " + start.requestCode + ")" : ""));
            // Only starts aimed at a component in the app's own package open as pages; all others
            // are printed and dropped.
            if (start.intent.getComponent() != null
                    && start.intent.getComponent().getPackageName().equals(activity.getPackageName())) {
                open(start);
            }
        }
        // Finished pages leave from the top, repeating while the new top is finishing too; the
        // root page is never closed here.
        while (stack.size() > 1 && top().controller().get().isFinishing()) {
            close();
        }
        printTopWindow();
    }

    /** The SDK's own activity becomes the top one; the one below pauses and stops. */
    private void open(ShadowActivity.IntentForResult start) throws Exception {
        // Follows the platform's order: the page below pauses, the new page is built and resumed,
        // and only then is the page below stopped.
        ActivityController<? extends Activity> below = top().controller();
        below.pause();
        Class<? extends Activity> page = Class.forName(start.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity is built with the start's intent, so its getIntent() carries the extras the
        // SDK sent.
        stack.add(new Page(Robolectric.buildActivity(page, start.intent).setup(), start));
        below.stop();
        SdkHost.settle(500);
    }

    /** The finished top activity leaves; the one below comes back and gets its result. */
    private void close() {
        // The removed page is never the root, so its start record is never null.
        Page page = stack.remove(stack.size() - 1);
        Activity finished = page.controller().get();
        page.controller().pause();
        // The page below restarts before the result arrives and resumes after it, as on a device,
        // where onActivityResult comes before onResume.
        top().controller().restart();
        int code = shadowOf(finished).getResultCode();
        System.out.println("finished: " + finished.getClass().getName() + " (result " + code + ")");
        // Only a start made for result, with a code of 0 or more, gets one back.
        if (page.start().requestCode >= 0) {
            shadowOf(top().controller().get()).receiveResult(page.start().intent, code, shadowOf(finished).getResultIntent());
        }
        top().controller().resume();
        page.controller().stop().destroy();
    }

    /** Android's Back key, delivered to the top window. */
    private static void back() {
        View window = SdkHost.topWindow();
        // Both halves are sent because the platform treats Back as pressed on the key up that
        // follows a down.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private String[] permissionsAsked() {
        // Names from the last recorded request; throws NullPointerException if no request has been
        // seen yet.
        return asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /**
     * "permissions granted denied ...": the answer to the last request, one word a permission. As on a
     * device, it is the result of the request that the asking activity started, which ends the request.
     */
    private void permissions(String[] answers) {
        // One answer word per asked permission, in order; fewer words than permissions throws
        // ArrayIndexOutOfBoundsException and extra words are ignored.
        String[] permissions = permissionsAsked();
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Only the exact word "granted" grants; any other word denies. The shadow's permission
            // state changes too, so later permission checks agree with the answer.
            if ("granted".equals(answers[i])) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions[i]);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions[i]);
                // Untouched slots stay 0, which is PERMISSION_GRANTED; for asked [CAMERA,
                // RECORD_AUDIO] and "granted denied" the results are [0, -1].
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The answer goes to the recorded requester as the result of the request intent itself,
        // with RESULT_OK.
        shadowOf(askedBy).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    /** "install package [versionCode]": an app in the host's package manager. */
    private static void install(String[] packageAndVersion) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageAndVersion[0];
        // Version code defaults to 1; a non-numeric second word throws NumberFormatException.
        app.setLongVersionCode(packageAndVersion.length > 1 ? Long.parseLong(packageAndVersion[1]) : 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** "push title | body": the message goes to the app's messaging service, as Firebase hands it on. */
    private static void push(String[] titleAndBody) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The service is found by resolving the messaging event action inside the app's package;
        // with no match resolveService returns null and this line throws.
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create().get();
        Bundle message = new Bundle();
        message.putString("from", "host");
        // RemoteMessage reads the notification title and body from these keys.
        message.putString("gcm.notification.title", titleAndBody[0]);
        message.putString("gcm.notification.body", titleAndBody.length > 1 ? titleAndBody[1] : "");
        ((FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every active notification is printed, including ones posted by earlier push steps, with
        // the intent its content PendingIntent holds.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getString(Notification.EXTRA_TEXT) + ", opens "
                    + describe(shadowOf(notification.contentIntent).getSavedIntent()));
        }
    }

    /** The intent's component or action, its data and its extras (an intent among them described too). */
    private static String describe(Intent intent) {
        // Component class name when set, else the action; a null action prints as "null".
        StringBuilder text = new StringBuilder(intent.getComponent() != null
                ? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Keys are sorted so output doesn't depend on Bundle order: extras {b=2, a=1} print as
            // " a=1 b=2".
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=')
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }

    /** "call Method arg1 | arg2 ...": an AppActivity method by name with that many arguments ("" is an empty one). */
    private static void call(Activity activity, String rest) throws Exception {
        String[] nameAndArgs = rest.split(" ", 2);
        // With limit -1 empty pieces are kept, so every " | " adds one argument; "call f a | b"
        // passes two.
        String[] args = nameAndArgs.length > 1 ? nameAndArgs[1].split(" \\| ", -1) : new String[0];
        // The first public method, inherited ones included, with this name and argument count is
        // invoked; among same-named overloads of equal arity the pick follows getMethods order,
        // which is unspecified.
        for (Method m : AppActivity.class.getMethods()) {
            if (m.getName().equals(nameAndArgs[0]) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    // long and int parameters are parsed from the text; every other parameter gets
                    // the text itself, with the two-character word "" standing for an empty
                    // string, so a parameter that can't take a String makes invoke throw.
                    values[i] = type == long.class ? Long.parseLong(args[i])
                            : type == int.class ? Integer.parseInt(args[i]) : "\"\"".equals(args[i]) ? "" : args[i];
                }
                Object answer = m.invoke(activity, values);
                if (answer != null) {
                    System.out.println("returned: " + answer);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no AppActivity method " + rest);
    }

    /** "result requestCode OK|CANCELED [key=value ...]": delivers an activity result. */
    private static void result(Activity activity, String[] parts) throws InterruptedException {
        Intent data = new Intent();
        // Words from the third on are extras, each split at its first "="; a word without one
        // gives an empty value. "result 7 OK token=a=b" passes code 7, RESULT_OK and extra token
        // "a=b".
        for (int i = 2; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int code = "OK".equals(parts[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        SdkHost.result(activity, Integer.parseInt(parts[0]), code, data);
    }

    private static void picture(String file) throws Exception {
        View top = SdkHost.topWindow();
        // At least 1×1, since createBitmap throws on a zero size, as for a window not yet laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()),
                Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality 100 is ignored; a relative path is resolved against the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static void printTopWindow() {
        System.out.println("top window:");
        print(SdkHost.topWindow(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // Views without an id (NO_ID is -1) are not looked up; an id with no resource entry throws
        // and leaves the id empty.
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = "";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
        // Only views with an id or text print, but an unprinted group's children are still
        // visited, one indent deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
