// Stand-in for Google Play Billing's BillingFlowParams (not the real library).
package com.android.billingclient.api;

public class BillingFlowParams {

    private SkuDetails mSkuDetails;
    private String mObfuscatedAccountId;

    public SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    public String getObfuscatedAccountId() {
        return mObfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails mSkuDetails;
        private String mObfuscatedAccountId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            mObfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * This build accepts unset SkuDetails, while the real builder throws
         * IllegalArgumentException.
         */
        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.mSkuDetails = mSkuDetails;
            params.mObfuscatedAccountId = mObfuscatedAccountId;
            return params;
        }
    }
}
