/*
 * Pins small rules of the util classes: which text PreCheck counts as blank, DES round trips and
 * the key pairings callers rely on, and the upper-case MD5 form. It also checks how HttpUtils
 * answers when nothing listens and that SharedPreferencesUtil keeps each stored value's type.
 */
package com.pritatix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// plain Application: these rules need no SDK start-up
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {

    @Test
    public void preCheckTreatsBlankAndNullTextAsBlank() {
        assertTrue(PreCheck.isAnyBlankOrNull("a", " "));
        // String.valueOf of a null object is the text "null", which the OrNull form counts as
        // blank; isAnyBlank below does not.
        assertTrue(PreCheck.isAnyBlankOrNull(String.valueOf((Object) null)));
        assertFalse(PreCheck.isAnyBlankOrNull("a", "b"));
        assertFalse(PreCheck.isAnyBlank("null"));
    }

    @Test
    public void desRoundTripsWithCallerKeys() {
        String plain = "{\"username\":\"u1\",\"userpwd\":\"p|w\"}";
        String[] keys = {"", BaseConstantUtil.G_1, BaseConstantUtil.G_1 + "Pixel" + "unknown"};
        for (String key : keys) {
            String cipher = DesUtil.encrypt(plain, key);
            assertNotEquals(plain, cipher);
            assertEquals(plain, DesUtil.decrypt(cipher, key));
        }
        // the remembered password is stored with key G_1 and read back by the one-argument form
        assertEquals("secret", DesUtil.decrypt(DesUtil.encrypt("secret", BaseConstantUtil.G_1)));
        // the local config is written with encrypt(String) and read with decryptConfig
        assertEquals(plain, DesUtil.decryptConfig(DesUtil.encrypt(plain)));
        // A wrong key gives null rather than garbled text or an exception.
        assertNull(DesUtil.decrypt(DesUtil.encrypt(plain, "k1"), "k2"));
    }

    @Test
    public void md5IsUpperHexAsTheConfigTokenCheckCompares() {
        // This is the standard MD5 digest of abc, written in capital hex digits.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.getMD5("abc"));
    }

    @Test
    public void httpFailureAnswersWhenNothingListens() throws Exception {
        // Binding port 0 and then closing the socket leaves a free port with nothing listening, so
        // every request to it fails to connect.
        ServerSocket socket = new ServerSocket(0);
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/x";
        socket.close();

        // The synchronous get answers with the error text instead of throwing.
        assertEquals(HttpUtils.NET_ERROR_MSG, HttpUtils.get(url, "a=1"));

        final List<String> answers = new ArrayList<>();
        HttpUtils.asyncPost(url, new HashMap<String, Object>(), new Callable<String>() {
            @Override
            public void call(String result) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                answers.add(result);
            }
        });
        // Waits up to 100 rounds of 50 ms, about five seconds, idling the main looper each round
        // so the posted answer can run.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one answer is expected: a failed post calls back once.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).contains("您当前网络不佳，请稍后再试"));
    }

    @Test
    public void sharedPreferencesKeepEachValueType() {
        Context context = RuntimeEnvironment.getApplication();
        Object[] values = {"text", Boolean.TRUE, 7, 8L, 1.5f};
        for (int i = 0; i < values.length; i++) {
            SharedPreferencesUtil.put(context, "types_file", "k" + i, values[i]);
        }
        // Each default has the same type as its stored value, and assertEquals also compares
        // types, so 7 must come back as an Integer and 8L as a Long.
        Object[] defaults = {"", Boolean.FALSE, 0, 0L, 0f};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], SharedPreferencesUtil.get(context, "types_file", "k" + i, defaults[i]));
        }
        // The three-argument forms use a file the caller does not name; the value still
        // round-trips.
        SharedPreferencesUtil.put(context, "flag", true);
        assertEquals(Boolean.TRUE, SharedPreferencesUtil.get(context, "flag", false));
        // A key that was never written returns the default.
        assertEquals(Boolean.FALSE, SharedPreferencesUtil.get(context, "types_file", "missing", false));
    }
}
