// Stand-in for Google Play Billing's SkuDetails (not the real library): one product of the
// catalogue file stubs/resources/billing_catalogue.json, kept as its original JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only productId and type; the real class also offers price and title getters.
 */
public class SkuDetails {

    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getType() {
        return mParsedJson.optString("type");
    }
}
