/*
 * Covers switching between a Google account and a guest. SwitchAccount() signs Ann in, and the
 * switch row in the account center signs her in again without a warning. A guest login from the
 * dialog asks before switching, and switching back from that guest warns about lost progress
 * before Google sign-in. Each Google result is handed back with request code 2 and the same
 * intent.
 */
package com.pritatix.unity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Job 8: SwitchAccount() and the switch page log in with a Google-bound account, with the prompts. */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {

    /**
     * The sign-in result used for every Google answer in this test, so each sign-in reaches the
     * same user.
     */
    private static final Intent ANN = new Intent().putExtra("id", "g-ann").putExtra("idToken", "g-ann")
            .putExtra("displayName", "Ann");

    @Test
    public void switchesBetweenGuestAndGoogleAccount() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.SwitchAccount();
        SdkHost.settle(300);
        SdkHost.result(activity, 2, Activity.RESULT_OK, ANN);
        SdkHost.tap("btn_confirm"); // birth year
        String ann = new JSONObject(SdkHost.await("LoginCallBack")).getString("userId");

        activity.AccountCenter();
        SdkHost.settle(300);
        SdkHost.tapText("Switch account");
        SdkHost.tapText("Google"); // Ann has a bound account: no warning
        SdkHost.result(activity, 2, Activity.RESULT_OK, ANN);
        // The same id shows that the switch page logged in to Ann's existing account.
        assertEquals(ann, new JSONObject(SdkHost.await("LoginCallBack")).getString("userId"));

        activity.PritatixLogin();
        SdkHost.settle(300);
        SdkHost.tap("guest_login");
        // With Ann logged in, the guest login asks first; btn_left accepts the switch.
        assertEquals("Another account is logged in. Switch to this one?", text("info_text"));
        SdkHost.tap("btn_left");
        SdkHost.tap("iv_agreement_btn"); // the guest's privacy consent
        SdkHost.tap("btn_right");
        SdkHost.tap("btn_confirm");
        SdkHost.tap("btn_left"); // bind later
        String guest = new JSONObject(SdkHost.await("LoginCallBack")).getString("userId");
        // The guest is a different user from Ann.
        assertNotEquals(ann, guest);

        activity.AccountCenter();
        SdkHost.settle(300);
        SdkHost.tapText("Switch account");
        SdkHost.tapText("Google");
        // The warning appears only in this switch, where the current user is an unbound guest; the
        // earlier switch from Ann showed none.
        assertEquals("You are playing as a guest without a bound account. Switching now may lose your "
                + "progress.", text("info_text"));
        SdkHost.tap("btn_left");
        SdkHost.result(activity, 2, Activity.RESULT_OK, ANN);
        assertEquals(ann, new JSONObject(SdkHost.await("LoginCallBack")).getString("userId"));
    }

    /**
     * Reads the text of the TextView for the id name; any other view type makes the cast throw.
     */
    private static String text(String idName) {
        return ((TextView) SdkHost.view(idName)).getText().toString();
    }
}
