/*
 * Signs a player in with Google, then opens the help FAQ first through Helper and then through
 * Start("Aihelp"). It checks that the FAQ intent carries the configured app id, English, the
 * signed-in user id and a user name built from a fixed prefix and that id. The global listener is
 * set first, so its first answer is drained before any counts are read. Opening the FAQ sends a
 * count of 0, and a new unread count of 2 arrives as an AiHelpNoReadMsgCallback.
 */
package com.pritatix.sdk.plug;

import android.content.Intent;

import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: Helper and Start("Aihelp") open AIHelp's FAQ for the signed-in player; unread counts reach the global listener. */
@RunWith(RobolectricTestRunner.class)
public class PlugHelperTest {

    @Test
    public void helperOpensTheFaqWithThePlayerAndCountsUnread() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.SetGlobalNotificationListener("Global");
        SdkHost.await("Global"); // the Firebase token
        // The user id is taken from the login answer, so the FAQ checks below compare against the
        // id this login produced.
        String userId = new JSONObject(SdkHost.googleLogin(activity, "g-ann")).getString("userId");

        activity.Helper("10", "Ann", "s1");
        SdkHost.settle(300);
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIHelpSupport.ACTION_FAQ, faq.getAction());
        assertEquals("stub-aihelp-1001", faq.getStringExtra("appId")); // from the aihelp plug settings
        assertEquals("en", faq.getStringExtra("language"));
        assertEquals(userId, faq.getStringExtra("userId"));
        assertEquals("LT Oversea-Pocket Castles-" + userId, faq.getStringExtra("userName"));
        assertEquals("0", new JSONObject(SdkHost.await("Global")).getString("msgCount"));
        AIHelpSupport.setUnreadMessageCount(2);
        JSONObject unread = new JSONObject(SdkHost.await("Global"));
        assertEquals("AiHelpNoReadMsgCallback", unread.getString("cType"));
        assertEquals("2", unread.getString("msgCount"));

        activity.Start("Aihelp", "", "Started");
        SdkHost.settle(300);
        assertEquals(AIHelpSupport.ACTION_FAQ, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
