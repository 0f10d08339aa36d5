/*
 * Launches AppActivity by hand instead of through SdkHost.start, so each step of the first-run
 * privacy dialog can be checked. btn_right before the tick sends nothing to Unity, while the tick
 * followed by btn_right ends the dialog. A Login asked before init then opens Google sign-in.
 */
package com.pritatix.unity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The startup job: Unity launches AppActivity, the SDK initialises and Unity gets InitCallBack; a
 * Login asked before that starts once init ends.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void firstStartShowsThePrivacyDialogUntilItIsAgreed() throws Exception {
        SdkHost.serverUrl();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        SdkHost.settle(1500);
        SdkHost.tap("btn_right");
        // Nothing has reached Unity yet: there is no InitCallBack while the dialog is unanswered.
        assertTrue(UnityPlayer.MESSAGES.isEmpty());
        SdkHost.tap("iv_agreement_btn");
        activity.Login(); // before init: it starts when init ends
        SdkHost.tap("btn_right");
        assertEquals("success", SdkHost.await("InitCallBack"));
        SdkHost.settle(300);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult()); // Google sign-in
    }
}
