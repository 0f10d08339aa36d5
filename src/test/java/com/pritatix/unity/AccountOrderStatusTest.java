/*
 * Asks for the status of an unknown order and expects "-1". It then pays for an order with the
 * purchase set to paid and expects status "1" and a sign built from that order. Unity names the
 * method, and await reads what was sent to that method.
 */
package com.pritatix.unity;

import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 12: GetPayOrderStatus sends the server's order status to the method Unity named. */
@RunWith(RobolectricTestRunner.class)
public class AccountOrderStatusTest {

    @Test
    public void orderStatusReachesTheNamedMethod() throws Exception {
        AppActivity activity = SdkHost.start();
        String sid = new JSONObject(SdkHost.googleLogin(activity, "g-dan")).getString("userId");

        activity.GetPayOrderStatus("GO-404", "OrderStatusBack");
        assertEquals("{\"status\":\"-1\"}", SdkHost.await("OrderStatusBack"));

        // This is set before Pay() so that the purchase Pay starts comes back as paid.
        BillingClient.setNextPurchasePaid(true);
        activity.Pay("{\"money\":\"1\",\"productId\":\"pkcastles.gems.60\",\"orderId\":\"GO-1\",\"roleId\":\"r1\","
                + "\"zoneId\":\"z1\",\"productName\":\"60 Gems\",\"currency\":\"USD\",\"userId\":\"" + sid + "\"}");
        assertNotNull(SdkHost.await("PayCallBack"));
        activity.GetPayOrderStatus("GO-1", "OrderStatusBack");
        JSONObject status = new JSONObject(SdkHost.await("OrderStatusBack"));
        assertEquals("1", status.getString("status"));
        // The regex strips a leading "SO", its digits and the bar, so only the order id, money and
        // currency are compared; "SO123|GO-1|1|USD" leaves "GO-1|1|USD".
        assertEquals("GO-1|1|USD", status.getString("sign").replaceFirst("^SO\\d+\\|", ""));
    }
}
