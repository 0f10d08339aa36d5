/*
 * Runs the SDK under an application whose plugs property lists only GoogleAnalytics, so no help
 * plug-in exists. It checks that Helper then starts no activity and shows the unavailable toast.
 */
package com.pritatix.sdk.plug;

import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.PritatixApplication;
import com.pritatix.unity.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1 without a support plug-in: Helper shows the code's toast and opens nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlugNoHelperTest.GameWithoutHelper.class)
public class PlugNoHelperTest {

    /** A game built without the Aihelp plug-in. */
    public static class GameWithoutHelper extends PritatixApplication {
        @Override
        public void onCreate() {
            // Properties are loaded and changed before super.onCreate so the start-up that runs
            // there already sees the reduced plug list.
            PropertiesUtil.defaultProperties(this);
            PropertiesUtil.setPropertiesValue("plugs", "GoogleAnalytics");
            super.onCreate();
        }
    }

    @Test
    public void helperWithoutSupportPlugShowsTheTip() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.Helper("10", "Ann", "s1");
        SdkHost.settle(300);
        // Settling first gives any delayed start a chance to happen, so null means nothing was
        // started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Customer service is not available", ShadowToast.getTextOfLatestToast());
    }
}
