/*
 * Logs an account in once through SdkHost.googleLogin, then uses SwitchAccount to sign in again
 * with the same Google account. It checks the sign-in request and that the same userId comes back
 * with status "1". A last SwitchAccount is cancelled and must leave a toast but no login result.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Google login: the sign-in screen asks for an ID token of the app's client id; a Google account the server
 * knows logs in through googleplayVerifySession; a cancelled sign-in fails with the code's text.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    @Test
    public void aGoogleAccountLogsInThroughVerifyAndACancelFails() throws Exception {
        AppActivity activity = SdkHost.start();
        String userId = new JSONObject(SdkHost.googleLogin(activity, "gp-ann")).getString("userId");

        activity.SwitchAccount();
        SdkHost.settle(500);
        Intent screen = SdkHost.googleSignIn(activity, "gp-ann");
        // The sign-in Intent carries the server client id the SDK is configured with.
        assertEquals("000000000000-placeholder.apps.googleusercontent.com", screen.getStringExtra("serverClientId"));
        JSONObject login = new JSONObject(SdkHost.await("LoginCallBack"));
        assertEquals(userId, login.getString("userId"));
        assertEquals("1", login.getString("status"));

        activity.SwitchAccount();
        SdkHost.settle(500);
        // SIGN_IN is the request code the Google channel listens on; a cancelled result with empty
        // data takes the failure path.
        SdkHost.result(activity, GooglePlayHost.SIGN_IN, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Sign-in was not authorised", ShadowToast.getTextOfLatestToast());
        // Waits a second before scanning so that a late LoginCallBack would already be recorded;
        // message[1] holds the Unity method name.
        SdkHost.settle(1000);
        for (String[] message : UnityPlayer.MESSAGES) {
            assertNotEquals("LoginCallBack", message[1]);
        }
    }
}
