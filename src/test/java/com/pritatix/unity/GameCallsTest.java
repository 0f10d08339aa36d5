/*
 * Checks the getters that return strings directly, and the global notice listener, on an
 * AppActivity started once and kept in a static field. GetDeviceInfo's plain form is compared with
 * its encrypted form key by key. GetProperties answers device keys and the game id, and for any
 * unknown key it gives the channel type. The notice test reads the token notice first. It then
 * makes the Googleplay channel report an out-of-app purchase and reads that notice.
 */
package com.pritatix.unity;

import android.os.Build;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.util.AesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * GetDeviceInfo, GetProperties and SetGlobalNotificationListener. The methods share one start of
 * the SDK, as one run of the game; neither needs a window.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    private static AppActivity activity;

    /**
     * Starts the SDK only on the first call; later calls return the same activity.
     */
    private static AppActivity app() throws Exception {
        if (activity == null) {
            activity = SdkHost.start();
        }
        return activity;
    }

    @Test
    public void deviceInfoIsPlainOrEncryptedAndPropertiesAnswerDeviceKeysFirst() throws Exception {
        JSONObject plain = new JSONObject(app().GetDeviceInfo());
        assertEquals(Build.MODEL, plain.getString("terminInfo"));
        assertEquals(app().GetProperties("imei"), plain.getString("imei"));
        assertEquals(app().GetProperties("mac"), plain.getString("mac"));
        JSONObject encrypted = new JSONObject(app().GetDeviceInfo("1"));
        for (Iterator<String> keys = plain.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = plain.getString(key);
            // Every value except is_xposed must equal AesUtil.aesEncrypt of its plain value. The
            // key is the assert message, so a failure names it.
            assertEquals(key, "is_xposed".equals(key) ? value : AesUtil.aesEncrypt(value), encrypted.getString(key));
        }
        JSONObject ids = new JSONObject(app().GetDeviceInfo("5"));
        // Argument 5 gives only three keys, among them encode set to 1 and the encrypted
        // androidId.
        assertEquals(3, ids.length());
        assertEquals("1", ids.getString("encode"));
        assertEquals(AesUtil.aesEncrypt(plain.getString("androidId")), ids.getString("androidId"));

        assertEquals(Build.MODEL, app().GetProperties("terminInfo"));
        assertEquals(Build.VERSION.RELEASE, app().GetProperties("osVer"));
        assertEquals("1001", app().GetProperties("game"));
        assertEquals("310001", app().GetProperties("noSuchKey")); // falls back to channelType
    }

    @Test
    public void globalNoticesReachUnityMapsAsJson() throws Exception {
        app().SetGlobalNotificationListener("Notice");
        JSONObject token = new JSONObject(SdkHost.await("Notice"));
        assertEquals("OverseasFirebaseTokenCallback", token.getString("cType"));
        assertTrue(token.getString("firebaseToken").length() > 0);
        ((ChannelService) PritatixSDK.getInstance()).getChannel("Googleplay")
                .outAppPayNotifyGame("pkcastles.gift.rew", "GPA.0001");
        JSONObject notice = new JSONObject(SdkHost.await("Notice"));
        assertEquals("outAppPayNotify pkcastles.gift.rew GPA.0001", notice.getString("cType") + " "
                + notice.getString("productId") + " " + notice.getString("gpOrderId"));
    }
}
