/*
 * Walks the steps that follow a guest login. The consent is refused, then given; the birth year's
 * report fails while the server is down; then come the guest bind prompt and the welcome bar. The
 * failed report is queued. After a logout, the same guest logs in again without consent or birth
 * year, and the queue empties.
 */
package com.pritatix.unity;

import android.app.Application;
import android.widget.TextView;

import com.pritatix.sdk.util.AddBirthReportUtils;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job 11: after a login the privacy consent (once per account), the birth year with its report
 * and the failed-report queue, the guest bind prompt and the welcome bar.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginStepsTest {

    private static final String GUEST_PROMPT =
            "You are playing as a guest. Bind an account so you do not lose your progress.";

    @Test
    public void consentBirthYearGuestPromptAndWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Agreed at an earlier start, so the consent is asked at login instead.
        SharedPreferencesUtil.put(app, "oversea_first_policy_tags_file",
                "oversea_first_policy_is_dialog_exist", true);
        AppActivity activity = SdkHost.start();
        activity.PritatixLogin();
        SdkHost.settle(300);
        SdkHost.tap("guest_login");
        // Confirming before ticking the agreement only shows a toast and keeps the consent open.
        SdkHost.tap("btn_right");
        assertEquals("Please read and agree to the user agreement and the privacy policy first",
                ShadowToast.getTextOfLatestToast());
        SdkHost.tap("iv_agreement_btn");
        SdkHost.tap("btn_right");
        // The server is made unavailable before the birth year is confirmed, so its report fails.
        SdkHost.server().setUnavailable(true);
        SdkHost.tap("btn_confirm"); // the birth year; its report fails
        assertEquals(GUEST_PROMPT, text("info_text"));
        SdkHost.tap("btn_left"); // bind later
        JSONObject login = new JSONObject(SdkHost.await("LoginCallBack"));
        assertEquals("1", login.getString("isGuest"));
        // The welcome bar is read from the latest dialog shown.
        TextView welcome = ShadowDialog.getLatestDialog().findViewById(SdkHost.id("welcome_text"));
        assertEquals("Welcome, Guest", welcome.getText().toString());
        // Polls up to 100 times with settle(100) between checks until the failed report is queued;
        // if it never is, the assertion below fails.
        for (int i = 0; i < 100 && failedBirthReports(app) == 0; i++) {
            SdkHost.settle(100);
        }
        assertEquals(1, failedBirthReports(app));
        // The server is restored before the next login so the queued report can be sent.
        SdkHost.server().setUnavailable(false);

        activity.Logout();
        SdkHost.await("LogoutCallBack");
        activity.PritatixLogin();
        SdkHost.settle(300);
        SdkHost.tap("guest_login"); // the same guest: no consent, no birth year again
        assertEquals(GUEST_PROMPT, text("info_text"));
        SdkHost.tap("btn_left");
        assertEquals(login.getString("userId"),
                new JSONObject(SdkHost.await("LoginCallBack")).getString("userId"));
        // The same polling, this time waiting for the queue to empty.
        for (int i = 0; i < 100 && failedBirthReports(app) > 0; i++) {
            SdkHost.settle(100);
        }
        assertEquals(0, failedBirthReports(app)); // sent again at this login
    }

    /**
     * getFailData can return null; that counts as no failed reports.
     */
    private static int failedBirthReports(Application app) {
        List<String> failed = AddBirthReportUtils.getInstance().getFailData(app);
        return failed == null ? 0 : failed.size();
    }

    /**
     * Reads the text of the TextView for the id name.
     */
    private static String text(String idName) {
        return ((TextView) SdkHost.view(idName)).getText().toString();
    }
}
