/*
 * Follows the language choice through one run. A saved Vietnamese choice with a damaged file
 * starts in English. GetLanguageTypes and SwitchLanguage then work against StubServer. After the
 * server stops, only English is listed, yet switching to Vietnamese still succeeds. The language
 * in force is read from the toast that AccountCenter shows when nobody is logged in.
 */
package com.pritatix.unity;

import android.content.Context;

import com.pritatix.sdk.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SwitchLanguage and GetLanguageTypes: language files from the stand-in server, or local ones. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsLanguageTest {

    private static final String VI_OK = "{\"msg\":\"success\",\"result\":\"vi\",\"status\":\"1\"}";

    @Test
    public void languagesComeFromTheServerAndFromLocalFilesWhenItIsDown() throws Exception {
        // The saved choice is Vietnamese, but its downloaded file is damaged: the start falls back
        // to the bundled English and drops the damaged file, so that it is fetched again.
        Context context = RuntimeEnvironment.getApplication();
        // Written before SdkHost.start, since the start reads the saved choice and its file. A
        // bare {} under language/vi/1/ is what this test treats as damaged.
        SharedPreferencesUtil.put(context, "localization_language_tags_file", "type", "vi");
        File damaged = new File(context.getFilesDir(), "language/vi/1/vi_text.json");
        damaged.getParentFile().mkdirs();
        Files.write(damaged.toPath(), "{}".getBytes());
        AppActivity activity = SdkHost.start();
        activity.AccountCenter();
        SdkHost.settle(300);
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        activity.SetGlobalNotificationListener("Notice");
        // Takes the first Notice the listener gets, so the Notice awaited after SwitchLanguage is
        // the LocalizationLanguageCallback one.
        SdkHost.await("Notice");
        activity.GetLanguageTypes("Types");
        String types = SdkHost.await("Types");
        assertTrue(types, types.contains("{\"type\":\"vi\",\"name\":\"Tiếng Việt\"}")
                && types.contains("{\"type\":\"en\",\"name\":\"English\"}"));
        activity.SwitchLanguage("vi", "Lang");
        assertEquals(VI_OK, SdkHost.await("Lang"));
        assertEquals("{\"msg\":\"success\",\"result\":\"vi\",\"cType\":\"LocalizationLanguageCallback\","
                + "\"status\":\"1\"}", SdkHost.await("Notice"));
        activity.AccountCenter();
        SdkHost.settle(300);
        assertEquals("Vui lòng đăng nhập trước", ShadowToast.getTextOfLatestToast());
        activity.SwitchLanguage("en", "Lang");
        SdkHost.await("Lang");

        // From here on no request reaches StubServer. The list shrinks to English, but switching
        // to vi and its Vietnamese toast must still work without the server.
        SdkHost.stopServer();
        activity.GetLanguageTypes("Types");
        assertEquals("[{\"type\":\"en\",\"name\":\"English\"}]", SdkHost.await("Types"));
        activity.SwitchLanguage("vi", "Lang");
        assertEquals(VI_OK, SdkHost.await("Lang"));
        activity.AccountCenter();
        SdkHost.settle(300);
        assertEquals("Vui lòng đăng nhập trước", ShadowToast.getTextOfLatestToast());
    }
}
