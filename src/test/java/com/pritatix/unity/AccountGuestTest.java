/*
 * Logs in as a new guest and checks the guest flag and the data file under the app's files
 * directory. It then logs in as guest again from the dialog and expects the same user id and user
 * name.
 */
package com.pritatix.unity;

import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: guest login from the SDK's dialog creates a guest, saves it on the device and reuses it. */
@RunWith(RobolectricTestRunner.class)
public class AccountGuestTest {

    @Test
    public void guestIsCreatedSavedAndReused() throws Exception {
        AppActivity activity = SdkHost.start();
        // The storage stats are registered before the first login, the one the saved-file check
        // below relies on.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        JSONObject first = new JSONObject(SdkHost.guestLogin(activity)); // birth year asked once for the new guest
        assertEquals("1", first.getString("isGuest"));
        assertTrue(new File(activity.getFilesDir(), "pritatixSdk/pritatix.data").isFile());

        activity.PritatixLogin();
        SdkHost.settle(500);
        SdkHost.tap("guest_login");
        SdkHost.settle(1000);
        // No birth year is asked this time; btn_left answers the prompt shown for the saved guest.
        SdkHost.tap("btn_left");
        JSONObject again = new JSONObject(SdkHost.await("LoginCallBack"));
        assertEquals(first.getString("userId"), again.getString("userId"));
        assertEquals(first.getString("userName"), again.getString("userName"));
    }
}
