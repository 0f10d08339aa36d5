/*
 * Shares through each manner that the Share entry accepts and checks both the intent it starts and
 * the answer Unity gets. Facebook link, photo and video shares are answered only after a result is
 * fed back. An OK result gives status 1, a cancel without data gives Cancel Share, and a cancel
 * with an error extra gives Share Fail followed by that error. The LINE/Instagram path needs an
 * image permission and one of the two apps. The system path sends text but answers 4 for a video
 * path it cannot send.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: Share through the Facebook share dialog, LINE/Instagram and the system share sheet. */
@RunWith(RobolectricTestRunner.class)
public class PlugShareTest {

    @Test
    public void shareAnswersForEachManner() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.Share("Facebook", "{\"type\":\"link\",\"linkUrl\":\"https://game.test/a\"}", "Shared");
        SdkHost.settle(300);
        assertEquals("https://game.test/a", shadowOf(activity).getNextStartedActivity().getStringExtra("contentUrl"));
        // The dialog's result is handed to the activity by hand, and the Shared answer waits for
        // it.
        SdkHost.result(activity, 64207, Activity.RESULT_OK, new Intent());
        assertEquals("{\"status\":\"1\"}", SdkHost.await("Shared"));
        activity.Share("FacebookSocial", "{\"type\":\"photo\",\"photoUri\":\"https://game.test/p.png\"}", "Shared");
        SdkHost.settle(300);
        // A photo share carries one photo for the single photoUri given.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("photoCount", 0));
        SdkHost.result(activity, 64207, Activity.RESULT_CANCELED, null);
        assertEquals("{\"status\":\"2\",\"message\":\"Cancel Share\"}", SdkHost.await("Shared"));
        activity.Share("Facebook", "{\"type\":\"video\",\"videoUri\":\"file:///sdcard/v.mp4\"}", "Shared");
        SdkHost.settle(300);
        assertEquals("file:///sdcard/v.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("videoUrl"));
        SdkHost.result(activity, 64207, Activity.RESULT_CANCELED, new Intent().putExtra("error", "no network"));
        assertEquals("{\"status\":\"2\",\"message\":\"Share Fail: no network\"}", SdkHost.await("Shared"));

        // The permission is granted first so that the missing app, not the permission, is what the
        // first Lineins call runs into.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        String link = "{\"type\":\"link\",\"linkUrl\":\"https://game.test/a\"}";
        activity.Share("Lineins", link, "Shared");
        assertEquals("2", new JSONObject(SdkHost.await("Shared")).getString("status"));
        assertEquals("Please install LINE or Instagram to share.", ShadowToast.getTextOfLatestToast());
        // Installing only LINE is enough for the Lineins path to send.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        activity.Share("LineinsSocial", link, "Shared");
        assertEquals("1", new JSONObject(SdkHost.await("Shared")).getString("status"));
        Intent send = shadowOf(activity).getNextStartedActivity();
        // The link goes out as plain text through ACTION_SEND rather than through a dialog.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://game.test/a", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.Share("System", "{\"type\":\"text\",\"description\":\"Join me\"}", "Shared");
        assertEquals("1", new JSONObject(SdkHost.await("Shared")).getString("status"));
        assertEquals("Join me", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        activity.Share("SystemSocial", "{\"type\":\"video\",\"videoUri\":\"/sdcard/v.mp4\"}", "Shared");
        assertEquals("4", new JSONObject(SdkHost.await("Shared")).getString("status")); // nothing to send it with
    }
}
