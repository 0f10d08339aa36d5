/*
 * Logs in a guest, opens the bind page, picks Google and answers the sign-in with Bob's result,
 * then checks that the global notice reports the guest's own user id as bound. A second visit to
 * the bind page must refuse Google with a toast and start no sign-in. The listener is registered
 * before the guest login so that every notice arrives under GlobalCb.
 */
package com.pritatix.unity;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: ShowBindAccountPage() binds a Google account to the logged-in guest. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

    @Test
    public void bindsGoogleAndShowsItBoundNextTime() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.SetGlobalNotificationListener("GlobalCb");
        String guestId = new JSONObject(SdkHost.guestLogin(activity)).getString("userId");
        // The guest login also posts this notice to the global listener; reading it here leaves
        // the bind notice as the next one.
        SdkHost.await("GlobalCb"); // the push token notice

        activity.ShowBindAccountPage();
        SdkHost.settle(300);
        SdkHost.tapText("Google");
        // Request code 2 is the code the sign-in was started with, and the same code is handed
        // back through SdkHost.result below.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode); // sign-in
        Intent account = new Intent().putExtra("id", "g-bob").putExtra("idToken", "g-bob")
                .putExtra("displayName", "Bob");
        SdkHost.result(activity, 2, Activity.RESULT_OK, account);
        SdkHost.tap("btn_left"); // bind it to this account
        JSONObject notice = new JSONObject(SdkHost.await("GlobalCb"));
        assertEquals("OverseasUserBindCallback", notice.getString("cType"));
        JSONObject user = new JSONObject(notice.getString("userInfo"));
        assertEquals(guestId, user.getString("userId"));
        assertEquals("1", user.getString("bind"));

        activity.ShowBindAccountPage();
        SdkHost.settle(300);
        SdkHost.tapText("Google");
        assertEquals("This Googleplay account is already bound", ShadowToast.getTextOfLatestToast());
        // Null means no activity was started for a result, so an account that is already bound
        // never reaches sign-in.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
