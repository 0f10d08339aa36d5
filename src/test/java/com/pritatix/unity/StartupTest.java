package com.pritatix.unity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The startup job: Unity launches AppActivity, the SDK initialises and Unity gets InitCallBack. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void firstStartShowsThePrivacyDialogUntilItIsAgreed() throws Exception {
        SdkHost.serverUrl();
        Robolectric.buildActivity(AppActivity.class).setup();
        SdkHost.settle(1500);
        SdkHost.tap("btn_right");
        assertTrue(UnityPlayer.MESSAGES.isEmpty());
        SdkHost.tap("iv_agreement_btn");
        SdkHost.tap("btn_right");
        assertEquals("success", SdkHost.await("InitCallBack"));
    }
}
