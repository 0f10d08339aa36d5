/*
 * Two tests of work the plug-ins do without any call from the game. The first installs
 * AdjustRecorder before start. It then checks Adjust's config and install event, the AppsFlyer id
 * in the device info, and the Firebase Analytics events at install, login and purchase. It also
 * checks that the push token reaches the global listener only once. The second test feeds a
 * RemoteMessage to MyFirebaseMessagingService and checks the notification it posts and the
 * PendingIntent behind it.
 */
package com.pritatix.sdk.plug;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.AdjustConfig;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.pritatix.sdk.service.MyFirebaseMessagingService;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the events the plug-ins send by themselves, and a pushed message shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PlugAutoEventsTest {

    @Test
    public void pluginsStartFromTheirSettingsAndReportByThemselves() throws Exception {
        // Must come before SdkHost.start, so the config that Adjust is started with is recorded.
        AdjustRecorder adjust = AdjustRecorder.install();
        AppActivity activity = SdkHost.start();
        AdjustConfig config = adjust.configs.get(0);
        // The app token and the sandbox environment come from the plug-in's settings.
        assertEquals("stubadjust01", config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, config.environment);
        assertNotNull(adjust.event("stubinstall1")); // activation
        assertTrue(new JSONObject(activity.GetDeviceInfo()).has("appsFlyerId"));
        // FirebaseAnalytics.EVENTS records each logged event as its name followed by its
        // parameters, and the install event is the first one.
        assertEquals("Install {chennal=310001, gameCode=1001, type=1}", FirebaseAnalytics.EVENTS.get(0));

        activity.SetGlobalNotificationListener("Global");
        // Reads the token that Firebase Messaging stored in its preferences, to compare it with
        // what the listener received.
        String token = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).getString("token", null);
        assertEquals(token, new JSONObject(SdkHost.await("Global")).getString("firebaseToken"));

        String userId = new JSONObject(SdkHost.googleLogin(activity, "g-ann")).getString("userId");
        assertTrue(FirebaseAnalytics.EVENTS.contains("login {userId=" + userId + "}"));
        BillingClient.setNextPurchasePaid(true);
        // A paid purchase of a known product, so the purchase analytics event gets logged.
        activity.Pay("{\"money\":\"1.99\",\"currency\":\"USD\",\"orderId\":\"G-1\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
                + "\"zoneId\":\"z1\",\"notifyUri\":\"http://127.0.0.1/n\",\"productName\":\"60 Gems\","
                + "\"productId\":\"pkcastles.gems.60\",\"userId\":\"" + userId + "\"}");
        JSONObject paid = new JSONObject(SdkHost.await("PayCallBack"));
        SdkHost.settle(500);
        // value is the reply's money parsed as a double, so "1.99" appears as 1.99 in the event
        // string.
        assertTrue(FirebaseAnalytics.EVENTS.contains("ecommerce_purchase {currency=USD, pritatixNo="
                + paid.getString("pritatixNo") + ", value=" + Double.parseDouble(paid.getString("money")) + "}"));
        // await returning null means no second Global message came.
        assertNull(SdkHost.await("Global")); // the token went once
    }

    @Test
    public void pushedMessageShowsANotificationThatOpensTheGame() {
        Bundle message = new Bundle();
        // These are the keys RemoteMessage reads for the sender and for the notification's title
        // and body.
        message.putString("from", "1234");
        message.putString("gcm.notification.title", "Castle ready");
        message.putString("gcm.notification.body", "Your castle is built");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 291 is the id the service posts its notification under.
        Notification notification = shadowOf(manager).getNotification(291);
        assertEquals("Castle ready", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your castle is built", notification.extras.getString(Notification.EXTRA_TEXT));
        PendingIntent open = notification.contentIntent;
        // The PendingIntent must be immutable, and its saved Intent must target AppActivity so
        // that a tap opens the game.
        assertTrue(open.isImmutable());
        assertEquals(AppActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }
}
