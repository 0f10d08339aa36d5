/*
 * Calls Quit() and checks that Unity's quit callback arrives with status "3" and memo "Quit".
 */
package com.pritatix.unity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 10: Quit() answers Unity's quit callback. */
@RunWith(RobolectricTestRunner.class)
public class AccountQuitTest {

    @Test
    public void quitAnswersUnity() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.Quit();
        JSONObject quit = new JSONObject(SdkHost.await("QuitCallBack"));
        // Quit answers with status "3", not the "1" that the login and logout callbacks give.
        assertEquals("3", quit.getString("status"));
        assertEquals("Quit", quit.getString("memo"));
    }
}
