/*
 * Drives the Community plug through the Unity entry point and checks each branch. The Facebook
 * method answers status 4 with a toast and starts nothing while the Facebook app is absent, then
 * opens its page once the package is installed. The Discord method opens a link ending in the
 * server name, an unknown method answers 3, and a plug-in the game does not carry answers 10. All
 * calls share one activity, so each check reads the next started activity and must follow the call
 * that started it.
 */
package com.pritatix.sdk.plug;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: Start("Community") opens the Facebook page or the Discord server as the code builds the
 * link (its base addresses are hidden strings, "" here).
 */
@RunWith(RobolectricTestRunner.class)
public class PlugCommunityTest {

    @Test
    public void communityOpensFacebookOrDiscord() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.Start("Community", "{\"method\":\"facebook\",\"fansPageId\":\"castles\"}", "Community");
        JSONObject noApp = new JSONObject(SdkHost.await("Community"));
        assertEquals("4", noApp.getString("status"));
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        // Null here also shows that the queue of started activities is empty before the install.
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        // Installing the package through the shadow package manager is what switches the Facebook
        // method over to the app link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        activity.Start("Community", "{\"method\":\"facebook\",\"fansPageId\":\"castles\"}", "Community");
        SdkHost.settle(300);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("fb://facewebmodal/f?href=castles", page.getDataString());

        activity.Start("Community", "{\"method\":\"discord\",\"discordServer\":\"pk\"}", "Community");
        SdkHost.settle(300);
        assertEquals("/pk", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.Start("Community", "{\"method\":\"forum\"}", "Community");
        assertEquals("3", new JSONObject(SdkHost.await("Community")).getString("status"));
        activity.Start("ScreenShot", "", "Shot"); // a plug-in this game lacks
        assertEquals("10", SdkHost.await("Shot"));
    }
}
