/*
 * Seeds a registered account through the server, goes from the login dialog to the find-password
 * page and submits the mail. It checks the success page and that the server recorded a reset mail
 * for the address.
 */
package com.pritatix.unity;

import com.pritatix.sdk.activity.SdkFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Job 5: the forgotten-password page requests the reset mail and shows its success page. */
@RunWith(RobolectricTestRunner.class)
public class AccountForgotPasswordTest {

    @Test
    public void resetMailIsRequested() throws Exception {
        AppActivity activity = SdkHost.start();
        AccountPasswordTest.seedAccount("cy@example.com", "secret3");
        activity.PritatixLogin();
        SdkHost.settle(500);
        SdkHost.tap("login");
        SdkHost.tap("find_pwd");
        // The page was started for a result, so it is built by hand from the recorded intent.
        ActivityController<SdkFragmentActivity> page = AccountRegisterTest.open(activity);
        assertEquals("Find password", page.get().getTitle().toString());
        SdkHost.type("username", "cy@example.com");
        SdkHost.tap("confirm_account_btn");
        assertEquals("Done", AccountRegisterTest.text("tv_success"));
        assertEquals("Sent", AccountRegisterTest.text("resend_text"));
        SdkHost.settle(500);
        // subList(1, 2) skips the first mail recorded for this address and compares only the
        // second one. It throws if fewer than two were recorded.
        assertEquals(Collections.singletonList("sendFindPwdEmail.do en"),
                SdkHost.server().mails("cy@example.com").subList(1, 2));
    }
}
