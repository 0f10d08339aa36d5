/*
 * Logs in through Facebook via Connect and confirms that a Facebook access token exists. It then
 * calls Disconnect and checks its reply on the named Unity callback and that the token has been
 * cleared.
 */
package com.pritatix.sdk.channel.facebook;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Issue 10, job 3: Disconnect("facebook") ends the Facebook session and answers 0. */
@RunWith(RobolectricTestRunner.class)
public class FacebookDisconnectTest {

    @Test
    public void disconnectLogsOutOfFacebook() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.Connect("facebook", "ConnectCb");
        SdkHost.settle(300);
        SdkHost.result(activity, CallbackManagerImpl.LOGIN, Activity.RESULT_OK, FacebookLoginTest.account("fb-dan"));
        SdkHost.tap("btn_confirm"); // birth year
        assertNotNull(SdkHost.await("LoginCallBack"));
        // Checked before Disconnect, so the null token afterwards shows that Disconnect cleared it
        // and not that login never set one.
        assertNotNull(AccessToken.getCurrentAccessToken());

        activity.Disconnect("facebook", "DisconnectCb");
        assertEquals("0", SdkHost.await("DisconnectCb"));
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
