/*
 * Checks the account center in three passes. Before any login it only shows a toast. After a guest
 * login it shows the guest name, the id and a fixed list of rows in order. "Create a new account"
 * runs the whole new-guest flow (confirm, consent, birth year, bind later) and ends with a
 * different user id, after which the bind row lists Google.
 */
package com.pritatix.unity;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Job 6: AccountCenter() asks for a login first, then shows the account and its rows; a guest can start over. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

    @Test
    public void showsTheLoggedInAccountWithItsRows() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.AccountCenter();
        SdkHost.settle(300);
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        // The three numbers are the block count, the free blocks and the available blocks for the
        // external storage directory. They are registered before the guest login.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000); // the guest is saved
        String userId = new JSONObject(SdkHost.guestLogin(activity)).getString("userId");

        activity.AccountCenter();
        SdkHost.settle(300);
        assertEquals("Guest", text("username_text"));
        assertEquals("ID: " + userId, text("userid_text"));
        // Rows are read in the child order of item_panel, so the assertion also fixes the order of
        // the rows. Each child must hold an item_name TextView, or getText throws on null.
        List<String> rows = new ArrayList<>();
        ViewGroup panel = (ViewGroup) SdkHost.view("item_panel");
        for (int i = 0; i < panel.getChildCount(); i++) {
            TextView name = panel.getChildAt(i).findViewById(SdkHost.id("item_name"));
            rows.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("Bind account", "Switch account", "Contact customer service",
                "Privacy and agreement", "Unbind", "Delete account", "Create a new account"), rows);

        SdkHost.tapText("Create a new account"); // the guest starts over as a new guest
        SdkHost.tapText("OK");
        SdkHost.tap("iv_agreement_btn"); // the new account's privacy consent
        SdkHost.tap("btn_right");
        SdkHost.tap("btn_confirm"); // its birth year
        SdkHost.tapText("Next time"); // bind later
        JSONObject login = new JSONObject(SdkHost.await("LoginCallBack"));
        assertEquals("1", login.getString("isGuest"));
        // The new guest gets a new id instead of reusing the saved guest.
        assertNotEquals(userId, login.getString("userId"));

        activity.AccountCenter();
        SdkHost.settle(300);
        SdkHost.tapText("Bind account");
        // text finds the first view with that id, so only the first entry on the bind page is
        // checked.
        assertEquals("Google", text("item_name"));
    }

    /**
     * SdkHost.view finds the view for the id name; it must be a TextView, or the cast throws.
     */
    private static String text(String idName) {
        return ((TextView) SdkHost.view(idName)).getText().toString();
    }
}
