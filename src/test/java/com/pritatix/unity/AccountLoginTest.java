/*
 * Calls Login() with nothing saved, which starts Google sign-in. The sign-in is answered and the
 * birth year confirmed, giving a new account bound to Google. A second Login() starts no sign-in
 * and returns the same user with a new token.
 */
package com.pritatix.unity;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: Login() with no saved user signs in with Google; with a saved user it logs in again by itself. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void googleSignInThenAutoLogin() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.Login();
        SdkHost.settle(500);
        // The intent returned is the one that was started; its action must be Google sign-in's.
        Intent signIn = SdkHost.googleSignIn(activity, "g-ann");
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        SdkHost.tap("btn_confirm"); // birth year, asked once for a new account
        JSONObject first = new JSONObject(SdkHost.await("LoginCallBack"));
        assertEquals("1", first.getString("status"));
        assertEquals("1", first.getString("bind")); // the new account is bound to Google

        activity.Login();
        JSONObject again = new JSONObject(SdkHost.await("LoginCallBack"));
        // Checked after the callback: no activity was started for a result, so the second login
        // used the saved user alone.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(first.getString("userId"), again.getString("userId"));
        // A different token shows that a new login took place rather than the saved token being
        // handed back.
        assertNotEquals(first.getString("token"), again.getString("token"));
    }
}
