/*
 * Logs in a guest, calls Logout() and checks the callback's status and memo. Login() must then
 * start Google sign-in, since no user is saved any more.
 */
package com.pritatix.unity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: Logout() clears the saved user and Unity gets the logout callback. */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest {

    @Test
    public void logoutForgetsTheSavedUser() throws Exception {
        AppActivity activity = SdkHost.start();
        SdkHost.guestLogin(activity);

        activity.Logout();
        JSONObject out = new JSONObject(SdkHost.await("LogoutCallBack"));
        assertEquals("1", out.getString("status"));
        assertEquals("Logged out", out.getString("memo"));

        activity.Login(); // no saved user to log in again: Google sign-in starts
        SdkHost.settle(500);
        // Request code 2 is the code Google sign-in is started with in the other tests.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
