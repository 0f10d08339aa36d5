/*
 * Makes the next Play purchase go unanswered, then moves the main looper's clock forward to check
 * the tip dialog's timing. The dialog is absent at 89 s and shown by 91 s; after Retry it is
 * absent at 1 s and back within 16 s. The test then clicks the link in info_text to open the
 * AIHelp FAQ and presses btn_left, which must end the pay with status "2".
 */
package com.pritatix.sdk.channel.googleplay;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google Play gives no answer to a purchase: after 90 s the tip dialog shows; retry waits 15 s more and
 * shows it again, help opens customer service, finish ends the pay as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayNoResponseTest {

    @Test
    public void noAnswerShowsTheTipDialogWithHelpRetryAndFinish() throws Exception {
        AppActivity activity = SdkHost.start();
        String userId = new JSONObject(SdkHost.googleLogin(activity, "gp-wait")).getString("userId");

        // Must be set before Pay, so the purchase that Pay starts gets no answer.
        BillingClient.setNextPurchaseUnanswered(true);
        activity.Pay(GooglePlayHost.payData(userId, "W-1", "pkcastles.gems.330", "0"));
        SdkHost.settle(1500);
        ShadowLooper.idleMainLooper(89, TimeUnit.SECONDS);
        // info_text belongs to the tip dialog, so its absence from the top window means the dialog
        // is not shown yet.
        assertNull(SdkHost.topWindow().findViewById(SdkHost.id("info_text")));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SdkHost.settle(500);
        assertEquals("Retry", ((TextView) SdkHost.view("btn_right")).getText().toString());

        SdkHost.tap("btn_right");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(SdkHost.topWindow().findViewById(SdkHost.id("info_text")));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        SdkHost.settle(500);

        TextView content = (TextView) SdkHost.view("info_text");
        Spanned text = (Spanned) content.getText();
        // Calls the first ClickableSpan's onClick directly, as a tap on the link in the text
        // would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        SdkHost.settle(500);
        assertEquals(AIHelpSupport.ACTION_FAQ, shadowOf(activity).getNextStartedActivity().getAction());

        SdkHost.tap("btn_left");
        // Lets the main looper run the finish work before the result is awaited.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JSONObject finished = new JSONObject(SdkHost.await("PayCallBack"));
        assertEquals("2", finished.getString("status"));
        assertEquals("Finished", finished.getString("resultMsg"));
    }
}
