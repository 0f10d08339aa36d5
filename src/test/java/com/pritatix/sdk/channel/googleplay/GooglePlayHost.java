/*
 * Holds a constant and a pay-data builder shared by the Google Play tests; it keeps no state and
 * cannot be instantiated.
 */
package com.pritatix.sdk.channel.googleplay;

/** What the Google Play channel tests share: the sign-in request code and the game's pay data. */
final class GooglePlayHost {

    /** RC_SIGN_IN of GoogleplaySdkUser. */
    static final int SIGN_IN = 2;

    private GooglePlayHost() {
    }

    /** The game's Pay data for one product, paid by the SDK user userId. */
    static String payData(String userId, String gameOrder, String productId, String isOutAppPay) {
        // Built by joining strings with no escaping, so the arguments must not contain quotes or
        // backslashes; money, currency, role, zone, notify URI and product name are always the
        // same.
        return "{\"userId\":\"" + userId + "\",\"orderId\":\"" + gameOrder + "\",\"money\":\"1\",\"currency\":\"USD\","
                + "\"roleId\":\"r1\",\"roleName\":\"Ann\",\"zoneId\":\"1\",\"notifyUri\":\"http://127.0.0.1/notify\","
                + "\"productName\":\"Gems\",\"productId\":\"" + productId + "\",\"isOutAppPay\":\"" + isOutAppPay + "\"}";
    }
}
