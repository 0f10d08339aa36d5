/*
 * Registers by e-mail in the SDK page opened from the login dialog: agree, enter the mail, set the
 * password, then see the success page. It waits out the resend countdown, resends, and checks that
 * the server recorded both mails in order. After closing the page it logs in from the dialog,
 * activates the account for this game and confirms the birth year. The forgot-password test also
 * uses open and text.
 */
package com.pritatix.unity;

import android.Manifest;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritatix.sdk.activity.SdkFragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: register by e-mail in the SDK's page, resend the mail after the countdown, then log in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    private static final String MAIL = "bob@example.com";

    @Test
    public void registerResendAndLogIn() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.PritatixLogin();
        SdkHost.settle(500);
        SdkHost.tap("register");
        // The register page was started for a result, so open builds it from the recorded intent.
        ActivityController<SdkFragmentActivity> page = open(activity);
        ((CheckBox) SdkHost.view("agree_checkbox")).setChecked(true);
        SdkHost.type("username", MAIL);
        SdkHost.tap("confirm_account_btn");
        // The new title shows that the mail step passed and the password step is on screen.
        assertEquals("Confirm registration", page.get().getTitle().toString());
        SdkHost.type("register_password", "secret2");
        SdkHost.type("confirm_password", "secret2");
        SdkHost.tap("register_submit_btn");
        SdkHost.settle(1000);
        assertEquals("Registered", text("tv_success_tip_title"));
        assertEquals("Sent", text("resend_text"));
        // Settling this long lets the countdown run out, so the link reads Resend again.
        SdkHost.settle(60000); // the countdown before a resend
        assertEquals("Resend", text("resend_text"));
        SdkHost.tap("resend_text");
        assertEquals("Sent", text("resend_text"));
        assertEquals("59", text("countdown_widget")); // counting again
        // The activation mail from registration comes first, then the resent one.
        assertEquals(Arrays.asList("activate en", "resendActivateEmail.do en"), SdkHost.server().mails(MAIL));
        // The page goes through pause, stop and destroy before the login that follows.
        page.pause().stop().destroy();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SdkHost.tap("login");
        SdkHost.type("username", MAIL);
        SdkHost.type("password", "secret2");
        SdkHost.tap("login_submit_text");
        SdkHost.tap("btn_left"); // activate the account for this game
        SdkHost.settle(1000);
        SdkHost.tap("btn_confirm"); // birth year
        JSONObject login = new JSONObject(SdkHost.await("LoginCallBack"));
        assertEquals("1", login.getString("status"));
        assertEquals(MAIL, login.getString("userName"));
    }

    /** The page the SDK started for a result, opened as Android would open it. */
    static ActivityController<SdkFragmentActivity> open(AppActivity activity) throws InterruptedException {
        // This reads and uses up the latest start-for-result. If nothing was started it returns
        // null and .intent throws, so it must come right after the tap that opens the page.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SdkFragmentActivity> page =
                Robolectric.buildActivity(SdkFragmentActivity.class, intent).setup();
        // Settling after setup lets the page's pending work finish before the caller reads its
        // views.
        SdkHost.settle(300);
        return page;
    }

    /**
     * Package-private, so the forgot-password test can share it; the view must be a TextView.
     */
    static String text(String idName) {
        return ((TextView) SdkHost.view(idName)).getText().toString();
    }
}
