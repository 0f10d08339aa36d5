/*
 * Makes a Play Store purchase of GIFT before login, logs in, and takes the outAppPayNotify notices
 * from the global listener's messages. There must be exactly one, naming the product and the Play
 * order id. The game then redeems it with Pay and isOutAppPay "1". A second login with the same
 * account must bring no notice, which shows the redeemed purchase is no longer reported.
 */
package com.pritatix.sdk.channel.googleplay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A ".rew" product bought in the Play Store outside the game: at login the game's global listener gets
 * one outAppPayNotify notice; the game redeems it through Pay with isOutAppPay, after which it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleOutAppPurchaseTest {

    private static final String GIFT = "pkcastles.gift.rew";

    @Test
    public void aPlayStorePurchaseIsNoticedAtLoginAndRedeemedThroughPay() throws Exception {
        AppActivity activity = SdkHost.start();
        // Registered before login, because the notice goes to this listener after login.
        activity.SetGlobalNotificationListener("GlobalCallBack");
        // Bought before the account logs in, as if in the store outside the game.
        Purchase gift = BillingClient.purchaseInPlayStore(activity, GIFT);
        String userId = new JSONObject(SdkHost.googleLogin(activity, "gp-gift")).getString("userId");
        // Gives the work that follows login time to post its notice before the messages are read.
        SdkHost.settle(500);
        List<String> notices = notices();
        assertEquals(1, notices.size());
        JSONObject notice = new JSONObject(notices.get(0));
        assertEquals(GIFT, notice.getString("productId"));
        assertEquals(gift.getOrderId(), notice.getString("gpOrderId"));

        // isOutAppPay "1" marks this Pay as redeeming the pending GIFT purchase; the game order
        // R-1 must come back as gameOrder.
        activity.Pay(GooglePlayHost.payData(userId, "R-1", GIFT, "1"));
        JSONObject redeemed = new JSONObject(SdkHost.await("PayCallBack"));
        assertEquals("1", redeemed.getString("status"));
        assertEquals("R-1", redeemed.getString("gameOrder"));

        activity.SwitchAccount();
        SdkHost.settle(500);
        SdkHost.googleSignIn(activity, "gp-gift");
        assertTrue(SdkHost.await("LoginCallBack").contains("\"userId\":\"" + userId + "\""));
        SdkHost.settle(500);
        // notices() already removed the first notice from MESSAGES, so an empty list here means no
        // new one was sent.
        assertTrue(notices().isEmpty());
    }

    /** The outAppPayNotify notices Unity got, taken from the messages. */
    private static List<String> notices() {
        List<String> notices = new ArrayList<>();
        // Iterating a copy lets matches be removed from MESSAGES inside the loop without a
        // ConcurrentModificationException; the lock holds off writers that synchronize on the same
        // list.
        synchronized (UnityPlayer.MESSAGES) {
            for (String[] message : new ArrayList<>(UnityPlayer.MESSAGES)) {
                if ("GlobalCallBack".equals(message[1]) && message[2].contains("outAppPayNotify")) {
                    notices.add(message[2]);
                    // Removing each notice means a later call reports only the notices sent since
                    // then.
                    UnityPlayer.MESSAGES.remove(message);
                }
            }
        }
        return notices;
    }
}
