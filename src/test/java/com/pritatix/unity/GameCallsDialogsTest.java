/*
 * Checks the plug-in calls on one started AppActivity. An unknown ad plug answers AdCallBack with
 * 10. A Tips dialog shows its content and answers 1 on its positive button. The permission tip
 * sends its result only after one of its buttons is tapped. Answers are read from UnityPlayer
 * messages with SdkHost.await, so each check takes the message it reads.
 */
package com.pritatix.unity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The plug-in entry (Start, ShowAd, ShowPermissionTip): tips, an unknown plug, the permission tip. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsDialogsTest {

    /**
     * Clicks a standard AlertDialog button in the top window (button1 is positive, button2 is
     * negative), then runs the main looper for 300 ms so the click's callback gets to run.
     */
    private static void tapDialogButton(int id) throws InterruptedException {
        SdkHost.topWindow().findViewById(id).performClick();
        SdkHost.settle(300);
    }

    @Test
    public void tipsAndPermissionTipAnswerTheirButtonsAndAnUnknownPlugAnswers10() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.ShowAd("NoSuchAd", "{}");
        assertEquals("10", SdkHost.await("AdCallBack"));
        activity.Start("Tips", "{\"title\":\"Gift\",\"content\":\"Come back tomorrow\"}", "TipsDone");
        SdkHost.settle(300);
        assertEquals("Come back tomorrow",
                ((TextView) SdkHost.topWindow().findViewById(android.R.id.message)).getText().toString());
        tapDialogButton(android.R.id.button1);
        assertEquals("1", SdkHost.await("TipsDone"));

        // Agree asks the system; the answer is "agreed@refused", each side comma-separated.
        String camera = Manifest.permission.CAMERA;
        String audio = Manifest.permission.RECORD_AUDIO;
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        activity.ShowPermissionTip(camera + "," + audio + "," + location, "Permissions");
        SdkHost.settle(300);
        tapDialogButton(android.R.id.button1);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Answers the recorded request by hand, with its own request code and permissions: camera
        // granted, audio and location denied, which gives camera@audio,location.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(camera + "@" + audio + "," + location, SdkHost.await("Permissions"));
        activity.ShowPermissionTip(camera + "," + audio, "Permissions");
        SdkHost.settle(300);
        // The negative button refuses without any system answer, so both permissions land after
        // the @ and the agreed side is empty.
        tapDialogButton(android.R.id.button2);
        assertEquals("@" + camera + "," + audio, SdkHost.await("Permissions"));
    }
}
