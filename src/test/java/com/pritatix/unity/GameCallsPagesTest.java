/*
 * Checks where the page calls send the player. Start with Privacy or Protocol starts SdkActivity
 * with BaseObject and a URL on StubServer's base. ShowWebView starts SdkActivity for a result,
 * with RoleInfoObject and the role as JSON. Started intents are read from Robolectric's
 * ShadowActivity record, each getNext call taking the next one, so the checks follow the order of
 * the calls.
 */
package com.pritatix.unity;

import android.content.Intent;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.js.RoleInfoObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Start("Privacy"/"Protocol") and ShowWebView: web pages in SdkActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsPagesTest {

    @Test
    public void protocolPagesAndTheRoleWebViewOpenInSdkActivity() throws Exception {
        // Read before start so the expected URLs carry the port StubServer got; start calls
        // serverUrl again, which keeps the running server.
        String base = SdkHost.serverUrl();
        AppActivity activity = SdkHost.start();
        // channelType 310001 starts with 31: the pages come from the configured protocol address.
        activity.Start("Privacy", "", "");
        SdkHost.settle(300);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(BaseObject.class.getName(), privacy.getStringExtra("objectName"));
        assertEquals(base + "/protocol/privacy?lang=en", privacy.getStringExtra("url"));
        activity.Start("Protocol", "", "");
        SdkHost.settle(300);
        assertEquals(base + "/protocol/agreement?lang=en", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        activity.ShowWebView("");
        SdkHost.settle(300);
        // The empty argument is answered with this toast.
        assertEquals("A required value is missing.", ShadowToast.getTextOfLatestToast());
        activity.ShowWebView("{\"url\":\"" + base + "/protocol/user\",\"userId\":\"100007\",\"roleId\":\"r9\","
                + "\"roleName\":\"Knight\",\"zoneId\":\"3\",\"zoneName\":\"East\"}");
        SdkHost.settle(300);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, page.requestCode);
        assertEquals(SdkActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(RoleInfoObject.class.getName(), page.intent.getStringExtra("objectName"));
        assertEquals(base + "/protocol/user", page.intent.getStringExtra("url"));
        JSONObject role = new JSONObject(page.intent.getStringExtra("userInfo"));
        // The role's userId comes back under sid. The five values are joined with spaces so one
        // assert checks them all.
        assertEquals("100007 r9 Knight 3 East", role.getString("sid") + " " + role.getString("roleId") + " "
                + role.getString("roleName") + " " + role.getString("zoneId") + " " + role.getString("zoneName"));
    }
}
