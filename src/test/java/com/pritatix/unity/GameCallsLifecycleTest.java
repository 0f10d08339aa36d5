/*
 * Registers a listener with PlugManager and pulls the GoogleApiClient out of the Googleplay
 * channel by reflection. It then drives AppActivity through pause, stop, restart, start, resume, a
 * new intent, an activity result, a configuration change and destroy. The listener's record shows
 * which callbacks reach the plug-ins and in what order. The client's connection state shows the
 * channel following start and stop. QuitGame comes last because it finishes the activity and kills
 * the process.
 */
package com.pritatix.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;

import com.google.android.gms.common.api.GoogleApiClient;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.plug.PlugManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The activity's lifecycle reaches the plug-ins and the Google channel; QuitGame ends the game. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsLifecycleTest {

    @Test
    public void lifecycleReachesPlugsAndChannelAndQuitGameKillsTheProcess() throws Exception {
        AppActivity activity = SdkHost.start();
        final List<String> seen = new ArrayList<>();
        PlugManager.getInstance().registerActivityActionListener(new PlugManager.IActivityActionListener() {
            public void onStart() { seen.add("start"); }
            public void onStop() { seen.add("stop"); }
            public void onPause() { seen.add("pause"); }
            public void onResume() { seen.add("resume"); }
            public void onDestroy() { seen.add("destroy"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { seen.add("result " + requestCode); }
            public boolean onNewIntent(Intent intent) { seen.add("intent " + intent.getAction()); return false; }
        });
        // Reads the private mGoogleApiClient field of GoogleplaySdkUser, so field.get needs
        // getChannel("Googleplay") to return that class.
        Field field = Class.forName("com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser").getDeclaredField("mGoogleApiClient");
        field.setAccessible(true);
        GoogleApiClient google = (GoogleApiClient) field.get(((ChannelService) PritatixSDK.getInstance()).getChannel("Googleplay"));

        activity.onPause();
        activity.onStop();
        activity.onRestart();
        activity.onStart();
        // The looper runs for 100 ms before the check, giving the client's connect after onStart
        // time to land.
        SdkHost.settle(100);
        assertTrue(google.isConnected());
        activity.onResume();
        activity.onNewIntent(new Intent("com.pritatix.PUSH"));
        activity.onActivityResult(77, 0, null);
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onPause();
        activity.onStop();
        assertFalse(google.isConnected());
        activity.onDestroy();
        // onRestart and onConfigurationChanged add no entries, as the listener interface has no
        // callback for them.
        assertEquals(Arrays.asList("pause", "stop", "start", "resume", "intent com.pritatix.PUSH", "result 77",
                "pause", "stop", "destroy"), seen);

        activity.QuitGame();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
