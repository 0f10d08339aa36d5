/*
 * Makes four Pay calls for the same GEMS product on one logged-in account. G-1 is left unpaid and
 * fails with Play's response text. G-2 is paid, and its charge log must list the channel pay,
 * purchase update and consume steps in order. G-3 is paid, but the server goes unavailable before
 * its notify, so it fails. G-4 then brings back G-3's result, which shows the kept notify was sent
 * first.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pay through Google Play: unpaid it fails; paid, the notify credits the order, the purchase is consumed
 * and the charge log reaches the server; a notify the server cannot take is kept and sent on the next pay.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    private static final String GEMS = "pkcastles.gems.60";

    @Test
    public void payFailsUnpaidSucceedsPaidAndAFailedNotifyIsSentAgain() throws Exception {
        AppActivity activity = SdkHost.start();
        String userId = new JSONObject(SdkHost.googleLogin(activity, "gp-pay")).getString("userId");

        activity.Pay(GooglePlayHost.payData(userId, "G-1", GEMS, "0"));
        JSONObject unpaid = new JSONObject(SdkHost.await("PayCallBack"));
        assertEquals("2", unpaid.getString("status"));
        // resultMsg ends with Play's response code and its text.
        assertTrue(unpaid.getString("resultMsg").endsWith(":1:User canceled"));

        BillingClient.setNextPurchasePaid(true);
        activity.Pay(GooglePlayHost.payData(userId, "G-2", GEMS, "0"));
        JSONObject paid = new JSONObject(SdkHost.await("PayCallBack"));
        assertEquals("1", paid.getString("status"));
        assertEquals("G-2", paid.getString("gameOrder"));
        SdkHost.settle(1000);
        // pritatixNo decrypts to the SDK order number and the product id joined by %, as the last
        // check confirms; the first part is the key to the charge log.
        String orderNo = DesUtil.decrypt(paid.getString("pritatixNo")).split("%")[0];
        assertEquals(Arrays.asList("doChannelPay", "PurchasesUpdated", "ConsumeFinished"),
                SdkHost.server().chargeLogActions(orderNo));

        // The same product again (so the last one was consumed); the order is made, then the server goes away.
        BillingClient.setNextPurchasePaid(true);
        activity.Pay(GooglePlayHost.payData(userId, "G-3", GEMS, "0"));
        // A wall-clock wait that gives the order time to be made on the server before the server
        // is made unavailable.
        Thread.sleep(1500);
        SdkHost.server().setUnavailable(true);
        SdkHost.settle(1500);
        // Presses the negative button of the dialog that the failed notify leaves open, which ends
        // G-3 with status "2".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("2", new JSONObject(SdkHost.await("PayCallBack")).getString("status"));

        SdkHost.server().setUnavailable(false);
        activity.Pay(GooglePlayHost.payData(userId, "G-4", GEMS, "0"));
        JSONObject resent = new JSONObject(SdkHost.await("PayCallBack"));
        assertEquals("1", resent.getString("status"));
        // This Pay answers with G-3, not G-4: the kept notify for G-3 is answered first.
        assertEquals("G-3", resent.getString("gameOrder"));
        // The order number ends with %GEMS, the product the kept notify was for.
        assertTrue(DesUtil.decrypt(resent.getString("pritatixNo")).endsWith("%" + GEMS));
    }
}
