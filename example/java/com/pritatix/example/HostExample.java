package com.pritatix.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatix.stubserver.StubServer;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Plays the Unity host's part: launches AppActivity under Robolectric and runs a script, one step a
 * line (see example/startup.script). After each step it prints the top window's views; the Unity
 * stand-in prints every UnitySendMessage as it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    private static final int PORT = 18080;

    public static void main(String[] args) throws Exception {
        System.setProperty("host.script", args[0]);
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            System.out.println("using the stand-in server already on port " + PORT);
        } catch (Exception e) {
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
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        SdkHost.settle(3000);
        printTopWindow();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] step = line.split(" ", 2);
            String rest = step.length > 1 ? step[1] : "";
            switch (step[0]) {
                case "call":
                    call(activity, rest);
                    break;
                case "tap":
                    SdkHost.tap(rest);
                    break;
                case "type":
                    String[] typed = rest.split(" ", 2);
                    SdkHost.type(typed[0], typed.length > 1 ? typed[1] : "");
                    break;
                case "result":
                    result(activity, rest.split(" "));
                    break;
                case "picture":
                    picture(rest);
                    break;
                case "wait":
                    SdkHost.settle(Long.parseLong(rest));
                    continue;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
            SdkHost.settle(1500);
            printTopWindow();
        }
    }

    /** "call Method arg1 | arg2 ...": an AppActivity method by name with that many arguments. */
    private static void call(Activity activity, String rest) throws Exception {
        String[] nameAndArgs = rest.split(" ", 2);
        String[] args = nameAndArgs.length > 1 ? nameAndArgs[1].split(" \\| ", -1) : new String[0];
        for (Method m : AppActivity.class.getMethods()) {
            if (m.getName().equals(nameAndArgs[0]) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    values[i] = type == long.class ? Long.parseLong(args[i])
                            : type == int.class ? Integer.parseInt(args[i]) : args[i];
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
        for (int i = 2; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int code = "OK".equals(parts[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        SdkHost.result(activity, Integer.parseInt(parts[0]), code, data);
    }

    private static void picture(String file) throws Exception {
        View top = SdkHost.topWindow();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()),
                Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static void printTopWindow() {
        System.out.println("top window:");
        print(SdkHost.topWindow(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = "";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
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
