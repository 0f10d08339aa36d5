/*
 * Marks the privacy dialog as agreed in preferences before launching, then checks that no dialog
 * button shows and that init still answers success.
 */
package com.pritatix.unity;

import com.pritatix.sdk.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A later start (a new process): the privacy dialog was agreed before and does not show. */
@RunWith(RobolectricTestRunner.class)
public class SecondStartTest {

    @Test
    public void agreedBeforeStartsWithoutTheDialog() throws Exception {
        // Written before the launch, in the preferences file that the first-run dialog check
        // reads.
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "oversea_first_policy_tags_file",
                "oversea_first_policy_is_dialog_exist", true);
        SdkHost.serverUrl();
        Robolectric.buildActivity(AppActivity.class).setup();
        SdkHost.settle(1500);
        // findViewById gives null because btn_right is absent from the top window.
        assertNull(SdkHost.topWindow().findViewById(SdkHost.id("btn_right")));
        assertEquals("success", SdkHost.await("InitCallBack"));
    }
}
