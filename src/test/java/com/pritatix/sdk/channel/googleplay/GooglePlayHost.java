package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import static org.robolectric.Shadows.shadowOf;

/** Steps the Google Play channel tests share: the Google sign-in screen's answer and the game's pay data. */
final class GooglePlayHost {

    /** RC_SIGN_IN of GoogleplaySdkUser. */
    static final int SIGN_IN = 2;

    private GooglePlayHost() {
    }

    /** Answers the sign-in screen the SDK started with the Google account id (its ID token names it too). */
    static Intent signIn(AppActivity activity, String accountId) throws InterruptedException {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent account = new Intent();
        account.putExtra("id", accountId);
        account.putExtra("idToken", accountId);
        account.putExtra("displayName", "Player " + accountId);
        SdkHost.result(activity, SIGN_IN, Activity.RESULT_OK, account);
        return screen;
    }

    /** A first login with a new Google account: Login, sign-in, the birth-year dialog; the LoginCallBack text. */
    static String firstLogin(AppActivity activity, String accountId) throws InterruptedException {
        activity.Login();
        SdkHost.settle(500);
        signIn(activity, accountId);
        SdkHost.tap("btn_confirm");
        return SdkHost.await("LoginCallBack");
    }

    /** The game's Pay data for one product, paid by the SDK user userId. */
    static String payData(String userId, String gameOrder, String productId, String isOutAppPay) {
        return "{\"userId\":\"" + userId + "\",\"orderId\":\"" + gameOrder + "\",\"money\":\"1\",\"currency\":\"USD\","
                + "\"roleId\":\"r1\",\"roleName\":\"Ann\",\"zoneId\":\"1\",\"notifyUri\":\"http://127.0.0.1/notify\","
                + "\"productName\":\"Gems\",\"productId\":\"" + productId + "\",\"isOutAppPay\":\"" + isOutAppPay + "\"}";
    }
}
