/*
 * Sends event reports through the activity under different plug names and checks where each one
 * lands. Adjust is checked through a recorder, AppsFlyer through its log lines and Firebase
 * through its recorded event strings. The Shushu and log-report paths are checked through their
 * callback and the log. An event name with a comma is split across two plug-ins, and a plug name
 * the game does not know answers 10.
 */
package com.pritatix.sdk.plug;

import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 2: EventReport routes by plug name to Adjust, AppsFlyer, Firebase, Shushu and the log report. */
@RunWith(RobolectricTestRunner.class)
public class PlugEventReportTest {

    private static final String PAY = "{\"type\":\"5\",\"price\":\"600\",\"currency\":\"USD\"}";

    @Test
    public void eventReportReachesEachPlug() throws Exception {
        // The recorder is installed before SdkHost.start so it is in place when the plug-ins
        // start.
        AdjustRecorder adjust = AdjustRecorder.install();
        AppActivity activity = SdkHost.start();

        activity.EventReport("", "level", "{\"type\":\"3\"}", "Ev"); // every monitor plug-in
        // With "AF" the first name reaches Adjust and the second reaches Firebase. The price 600
        // becomes revenue 6.0 (600 / 100), and Firebase gets the same value beside the caller's
        // fields.
        activity.EventReport("AF", "adj_pay,fb_pay", PAY, "Ev");
        // With "FF" the first name reaches AppsFlyer and the second reaches Firebase.
        activity.EventReport("FF", "af_pay,fb_pay2", PAY, "Ev");
        SdkHost.settle(500);
        assertNotNull(adjust.event("level"));
        assertTrue(loggedByAppsFlyer("sendTrackingWithEvent: level"));
        assertTrue(FirebaseAnalytics.EVENTS.contains("level {chennal=310001, gameCode=1001, type=3}"));
        AdjustEvent adjustPay = adjust.event("adj_pay");
        assertEquals(6.0, adjustPay.revenue, 0.001);
        assertEquals("USD", adjustPay.currency);
        assertTrue(FirebaseAnalytics.EVENTS.contains("fb_pay {chennal=310001, currency=USD, gameCode=1001, price=600, type=5, value=6.0}"));
        assertTrue(loggedByAppsFlyer("sendTrackingWithEvent: af_pay"));
        assertTrue(FirebaseAnalytics.EVENTS.contains("fb_pay2 {chennal=310001, currency=USD, gameCode=1001, price=600, type=5, value=6.0}"));
        // An empty second name still lets the first name reach Adjust.
        activity.EventReport("AF", "adj_only,", PAY, "Ev"); // no Firebase name
        SdkHost.settle(300);
        assertNotNull(adjust.event("adj_only"));

        activity.EventReport("Shushu", "level", "{\"lv\":\"5\"}", "Ev");
        assertEquals("true", SdkHost.await("Ev")); // the report server took it
        activity.EventReport("LogMonitor", "level", "{\"lv\":\"5\"}", "Ev");
        SdkHost.settle(1000);
        assertTrue(logged("/log/eventLog.do : {\"status\":\"success\""));
        activity.EventReport("Nope", "level", "{}", "Ev");
        assertEquals("10", SdkHost.await("Ev"));
    }

    /**
     * Only log lines whose tag starts with AppsFlyer count, so the same text logged elsewhere does
     * not match. String.valueOf turns a null message into "null" instead of failing.
     */
    private static boolean loggedByAppsFlyer(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("AppsFlyer") && String.valueOf(item.msg).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (String.valueOf(item.msg).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
