/*
 * Drives the SDK's own login dialog: closing it, a failed then a successful account login, and the
 * list of remembered accounts, from filling the fields to deleting the entry. Accounts are created
 * directly through the server's register and activate calls, so the dialog logs into an account
 * that already exists. The forgot-password test also uses seedAccount.
 */
package com.pritatix.unity;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: PritatixLogin(), the SDK's own dialog: close, account and password login, remembered accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest {

    private static final String MAIL = "ann@example.com";

    @Test
    public void passwordLoginAndRememberedAccounts() throws Exception {
        AppActivity activity = SdkHost.start();
        seedAccount(MAIL, "secret1");
        // The phone-state permission is granted before the dialog opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.PritatixLogin();
        SdkHost.settle(500);
        SdkHost.tap("ltclose");
        // Once ltclose is tapped, the top window no longer holds guest_login, which shows that the
        // dialog closed.
        assertNull(SdkHost.topWindow().findViewById(SdkHost.id("guest_login")));

        activity.PritatixLogin();
        SdkHost.settle(500);
        SdkHost.tap("login");
        SdkHost.type("username", MAIL);
        SdkHost.type("password", "wrong1");
        SdkHost.tap("login_submit_text");
        JSONObject failed = new JSONObject(SdkHost.await("LoginCallBack"));
        // A failed login still answers LoginCallBack, with the wrong-password text in memo.
        assertEquals("Login,Wrong password(wrong password)", failed.getString("memo"));
        // Only the password is typed again; the mail typed earlier stays in its field.
        SdkHost.type("password", "secret1");
        SdkHost.tap("login_submit_text");
        SdkHost.settle(1000);
        SdkHost.tap("btn_confirm"); // birth year, asked once for this account
        JSONObject ok = new JSONObject(SdkHost.await("LoginCallBack"));
        assertEquals("1", ok.getString("status"));
        assertEquals(MAIL, ok.getString("userName"));

        activity.PritatixLogin();
        SdkHost.settle(500);
        SdkHost.tap("login");
        SdkHost.tap("push");
        ListView list = (ListView) SdkHost.view("listView1");
        // Exactly one account is remembered: the one that just logged in.
        assertEquals(1, list.getCount());
        // Position 0 is the first row; clicking it fills the login fields from that entry.
        list.performItemClick(list.getChildAt(0), 0, 0);
        SdkHost.settle(200);
        assertEquals(MAIL, ((TextView) SdkHost.view("username")).getText().toString());
        // The remembered entry restores the password as well as the mail.
        assertEquals("secret1", ((TextView) SdkHost.view("password")).getText().toString());
        SdkHost.tap("push");
        // push opens the list again, and user_delete removes the entry once the alert's positive
        // button confirms it.
        SdkHost.tap("user_delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkHost.settle(200);
        assertEquals(0, list.getCount());
        // The deletion also reaches the history kept by PritatixUserManagerLite, not only the list
        // shown on screen.
        assertTrue(PritatixUserManagerLite.getInstance().getUserHistoryList(activity).isEmpty());
    }

    /** An account registered and activated for this game elsewhere, through the server's own calls. */
    static void seedAccount(String mail, String password) throws Exception {
        // The password is encrypted with DesUtil under G_1, and that cipher text goes into both
        // userpwd and the cookie. The cookie encrypts "mail|pwd" for registration and "mail|1001"
        // for activation, matching the game value in the same body.
        String pwd = DesUtil.encrypt(password, BaseConstantUtil.G_1);
        post("/login/emailRegister.do", "username=" + mail + "&userpwd=" + pwd
                + "&cookie=" + CookieUtil.encryptMsg(mail + "|" + pwd, BaseConstantUtil.G_1));
        post("/login/activateGame.do", "username=" + mail + "&userpwd=" + pwd + "&game=1001"
                + "&cookie=" + CookieUtil.encryptMsg(mail + "|1001", BaseConstantUtil.G_1));
    }

    /**
     * setDoOutput makes HttpURLConnection send the body as a POST. The call fails unless the reply
     * contains "status":"1", and getInputStream throws on an HTTP error status.
     */
    private static void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SdkHost.serverUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":\"1\""));
    }
}
