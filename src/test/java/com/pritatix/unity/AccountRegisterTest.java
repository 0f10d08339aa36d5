package com.pritatix.unity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
        ActivityController<SdkFragmentActivity> page = open(activity);
        ((CheckBox) shown("agree_checkbox")).setChecked(true);
        type("username", MAIL);
        tap("confirm_account_btn");
        assertEquals("Confirm registration", page.get().getTitle().toString());
        type("register_password", "secret2");
        type("confirm_password", "secret2");
        tap("register_submit_btn");
        SdkHost.settle(1000);
        assertEquals("Registered", text("tv_success_tip_title"));
        assertEquals("Sent", text("resend_text"));
        SdkHost.settle(60000); // the countdown before a resend
        assertEquals("Resend", text("resend_text"));
        tap("resend_text");
        assertEquals("Sent", text("resend_text"));
        assertEquals("59", text("countdown_widget")); // counting again
        assertEquals(Arrays.asList("activate en", "resendActivateEmail.do en"), SdkHost.server().mails(MAIL));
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
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SdkFragmentActivity> page =
                Robolectric.buildActivity(SdkFragmentActivity.class, intent).setup();
        SdkHost.settle(300);
        return page;
    }

    /** The shown view with that id name: every page of these fragments inflates the whole layout. */
    static View shown(String idName) {
        View view = find(SdkHost.topWindow(), SdkHost.id(idName));
        if (view == null) {
            throw new IllegalArgumentException("no shown view " + idName);
        }
        return view;
    }

    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(String idName) {
        return ((TextView) shown(idName)).getText().toString();
    }

    static void type(String idName, String text) {
        ((TextView) shown(idName)).setText(text);
    }

    static void tap(String idName) throws InterruptedException {
        shown(idName).performClick();
        SdkHost.settle(500);
    }
}
