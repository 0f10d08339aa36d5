/*
 * Drives one guest through a Google account's life on one AppActivity: Connect binds a Google
 * account to the guest, Disconnect answers, a second Connect logs in with Google, and Activate
 * confirms a dialog. Every step goes through SdkHost, which runs the main looper and reads the
 * messages the SDK sends to UnityPlayer. Each await takes one message, so the awaits must follow
 * the order in which the SDK sends them.
 */
package com.pritatix.unity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Connect, Disconnect and Activate for the logged-in player, with the Google stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsAccountTest {

    @Test
    public void connectBindsThenLogsInDisconnectAnswersAtOnceActivateActivatesTheGame() throws Exception {
        AppActivity activity = SdkHost.start();
        assertTrue(SdkHost.guestLogin(activity).contains("\"isGuest\":\"1\""));

        // The guest has no Google account yet: Connect binds it (2).
        activity.Connect("googleplay", "Connected");
        SdkHost.settle(500);
        SdkHost.googleSignIn(activity, "g-407");
        SdkHost.tap("btn_left"); // bind it to this account
        assertEquals("2", SdkHost.await("Connected"));
        activity.Disconnect("googleplay", "Disconnected");
        assertEquals("0", SdkHost.await("Disconnected"));
        // Now bound: Connect logs in with Google (1).
        activity.Connect("googleplay", "Connected");
        SdkHost.settle(500);
        SdkHost.googleSignIn(activity, "g-407");
        assertEquals("1", SdkHost.await("Connected"));
        // The Google login also sends a LoginCallBack, and its userId must match the one Activate
        // returns below.
        JSONObject login = new JSONObject(SdkHost.await("LoginCallBack"));
        assertEquals("1", login.getString("bind"));

        // Activate: the server finds the Google user by its channel bind and activates the game for it.
        activity.Activate();
        SdkHost.settle(500);
        // Taps the positive button of the dialog that Activate opens.
        SdkHost.topWindow().findViewById(android.R.id.button1).performClick();
        JSONObject activated = new JSONObject(SdkHost.await("LoginCallBack"));
        assertEquals("1", activated.getString("status"));
        assertEquals(login.getString("userId"), activated.getString("userId"));
    }
}
