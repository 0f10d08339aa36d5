/*
 * Sets channelType so that Login() itself starts the Facebook login activity, and completes that
 * login. It then sends a cancelled result and an error result through Connect and reads the toast
 * each one leaves. account() builds the result Intent that the other Facebook tests reuse.
 */
package com.pritatix.sdk.channel.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, job 1: Login() where the channel type makes Facebook the platform login; a cancel and an error. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void logsInThroughFacebookAndToastsCancelAndError() throws Exception {
        SdkHost.serverUrl();
        // Set before SdkHost.start, so it is already in place when the activity starts.
        PropertiesUtil.setPropertiesValue("channelType", "310012");
        AppActivity activity = SdkHost.start();
        activity.Login();
        SdkHost.settle(300);
        // Shows that Login went to Facebook: the next activity started for a result carries
        // Facebook's login action.
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        SdkHost.result(activity, CallbackManagerImpl.LOGIN, Activity.RESULT_OK, account("fb-ann"));
        SdkHost.tap("btn_confirm"); // birth year
        JSONObject user = new JSONObject(SdkHost.await("LoginCallBack"));
        // The user record repeats the channel type set above.
        assertEquals("310012", user.getString("channelNo"));
        assertEquals("2", user.getString("bind"));

        activity.Connect("facebook", "ConnectCb");
        SdkHost.settle(300);
        // RESULT_CANCELED with a null data Intent is the cancel path.
        SdkHost.result(activity, CallbackManagerImpl.LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());
        activity.Connect("facebook", "ConnectCb");
        SdkHost.settle(300);
        // RESULT_OK carrying an error extra must end as an error, not a login.
        SdkHost.result(activity, CallbackManagerImpl.LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("Sign-in was not authorised", ShadowToast.getTextOfLatestToast());
    }

    /** A Facebook login result; the stand-in server takes the token as the account's name. */
    static Intent account(String id) {
        // The same id goes in as both token and userId; equal ids give the same account back,
        // which FacebookBindTest relies on when it reuses fb-cat.
        return new Intent().putExtra("token", id).putExtra("userId", id);
    }
}
