/*
 * Opens the Facebook invite and game request dialogs through the activity and checks the extras
 * they carry. It then feeds a dialog result back so the plug answers Unity: a finished invite
 * gives status 1, and a cancelled request gives status 2 with Cancel Request.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: Invite and Request open Facebook's app invite and game request dialogs and answer Unity. */
@RunWith(RobolectricTestRunner.class)
public class PlugInviteRequestTest {

    @Test
    public void inviteAndRequestThroughFacebook() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.Invite("Facebook", "{\"appLinkUrl\":\"https://game.test/app\",\"previewImageUrl\":\"https://game.test/i.png\"}", "Invited");
        SdkHost.settle(300);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://game.test/app", invite.getStringExtra("applinkUrl"));
        assertEquals("https://game.test/i.png", invite.getStringExtra("previewImageUrl"));
        // Robolectric does not finish started activities, so the dialog's result is delivered to
        // the activity by hand; only then does the Invited answer arrive.
        SdkHost.result(activity, 64213, Activity.RESULT_OK, new Intent());
        assertEquals("{\"status\":\"1\"}", SdkHost.await("Invited"));

        activity.Request("FacebookSocial", "Come and help me", "Requested");
        SdkHost.settle(300);
        assertEquals("Come and help me", shadowOf(activity).getNextStartedActivity().getStringExtra("message"));
        SdkHost.result(activity, 64210, Activity.RESULT_CANCELED, new Intent());
        assertEquals("{\"status\":\"2\",\"message\":\"Cancel Request\"}", SdkHost.await("Requested"));
    }
}
