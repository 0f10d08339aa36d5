package com.pritatix.unity;

import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 6: AccountCenter() asks for a login first, then shows the account and its rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

    @Test
    public void showsTheLoggedInAccountWithItsRows() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.AccountCenter();
        SdkHost.settle(300);
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        String userId = new JSONObject(SdkHost.guestLogin(activity)).getString("userId");

        activity.AccountCenter();
        SdkHost.settle(300);
        assertEquals("Guest", text("username_text"));
        assertEquals("ID: " + userId, text("userid_text"));
        List<String> rows = new ArrayList<>();
        ViewGroup panel = (ViewGroup) SdkHost.view("item_panel");
        for (int i = 0; i < panel.getChildCount(); i++) {
            TextView name = panel.getChildAt(i).findViewById(SdkHost.id("item_name"));
            rows.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("Bind account", "Switch account", "Contact customer service",
                "Privacy and agreement", "Unbind", "Delete account"), rows);

        SdkHost.tapText("Bind account");
        assertEquals("Google", text("item_name"));
    }

    private static String text(String idName) {
        return ((TextView) SdkHost.view(idName)).getText().toString();
    }
}
