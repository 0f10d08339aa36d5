// Stand-in for Google Play Billing's Purchase (not the real library). It keeps only the original
// purchase JSON and its signature (so a Gson round trip of a Purchase keeps it whole) and reads the
// other fields from that JSON. In the JSON, "purchaseState" 4 means pending and anything else
// purchased, as in the real library.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        return json().optString("orderId");
    }

    public String getSku() {
        return json().optString("productId");
    }

    public String getPurchaseToken() {
        JSONObject json = json();
        return json.optString("token", json.optString("purchaseToken"));
    }

    public int getPurchaseState() {
        return json().optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    private JSONObject json() {
        try {
            return new JSONObject(mOriginalJson);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchaseList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            mBillingResult = billingResult;
            mPurchaseList = purchasesList;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
