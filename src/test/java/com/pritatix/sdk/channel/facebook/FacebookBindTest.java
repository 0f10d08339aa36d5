/*
 * Takes one story through AppActivity with the SdkHost helpers. A Facebook login with fb-cat makes
 * an account, and a Google login makes g-bob's account. Connect then binds fb-bob to g-bob's
 * account, and a Connect with fb-cat switches back to fb-cat's account. Each Facebook step keeps
 * the same order: call Connect, settle so the login activity starts, deliver the login result,
 * then tap the dialog button.
 */
package com.pritatix.sdk.channel.facebook;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Issue 10, job 2: Connect("facebook") binds Facebook to a Google account, then switches to a Facebook-bound account. */
@RunWith(RobolectricTestRunner.class)
public class FacebookBindTest {

    @Test
    public void bindsFacebookThenSwitchesToTheAccountBoundToIt() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.Connect("facebook", "ConnectCb");
        SdkHost.settle(300);
        SdkHost.result(activity, CallbackManagerImpl.LOGIN, Activity.RESULT_OK, FacebookLoginTest.account("fb-cat"));
        SdkHost.tap("btn_confirm"); // birth year
        // Kept so the last check can show that the switch lands on this same account.
        String cat = new JSONObject(SdkHost.await("LoginCallBack")).getString("userId");
        activity.Logout();
        SdkHost.await("LogoutCallBack");

        activity.Login();
        SdkHost.settle(300);
        SdkHost.googleSignIn(activity, "g-bob");
        SdkHost.tap("iv_agreement_btn");
        SdkHost.tap("btn_right"); // privacy
        SdkHost.tap("btn_confirm"); // birth year
        assertEquals("1", new JSONObject(SdkHost.await("LoginCallBack")).getString("bind"));

        // Clears the recorded Unity messages, so the checks below see only what the Connect calls
        // produce.
        UnityPlayer.MESSAGES.clear();
        activity.Connect("facebook", "ConnectCb");
        SdkHost.settle(300);
        SdkHost.result(activity, CallbackManagerImpl.LOGIN, Activity.RESULT_OK, FacebookLoginTest.account("fb-bob"));
        SdkHost.tap("btn_left"); // bind it to this account
        assertEquals("2", SdkHost.await("ConnectCb"));

        activity.Connect("facebook", "ConnectCb");
        SdkHost.settle(300);
        SdkHost.result(activity, CallbackManagerImpl.LOGIN, Activity.RESULT_OK, FacebookLoginTest.account("fb-cat"));
        SdkHost.tap("btn_left"); // switch to it
        assertEquals("1", SdkHost.await("ConnectCb"));
        // The switch also sends a new LoginCallBack, and it carries the userId of the account
        // first made with fb-cat.
        assertEquals(cat, new JSONObject(SdkHost.await("LoginCallBack")).getString("userId"));
    }
}
