// Stand-in for Google Play Billing's BillingClient, 3.x API (not the real library). No store is
// reached:
// - startConnection answers OK; every listener is called on the main thread (posted to the main
//   Looper, as the real library does).
// - querySkuDetailsAsync answers the products of the catalogue file billing_catalogue.json (on the
//   class path, from stubs/resources: a JSON array of SkuDetails JSON objects) whose "productId" is
//   asked for and whose "type" matches; unknown ids are left out.
// - launchBillingFlow ends unpaid: the PurchasesUpdatedListener gets USER_CANCELED and no purchases.
//   Only a test's own call setNextPurchasePaid(true) makes the next purchase paid: then the listener
//   gets OK with one Purchase whose JSON carries the product id, the obfuscatedAccountId the code
//   passed, an order id and a purchase token; its signature is the Base64 SHA-256 of that JSON (no
//   key: not a Google signature). Paid purchases stay owned until consumed. A test's own call
//   purchaseInPlayStore adds an owned purchase made outside the game, and setNextPurchaseUnanswered(true)
//   makes the next purchase screen give no answer.
// - queryPurchases answers the owned (paid, not consumed) purchases; consumeAsync forgets one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Owned purchases and both test switches are static, so every client built in the process shares
 * them, and they outlive endConnection and the building of new clients, whereas the real client
 * asks Play's servers. A switch that no launchBillingFlow has taken yet, or a purchase never
 * consumed, therefore carries over into later tests.
 */
public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final String CATALOGUE = "/billing_catalogue.json";

    // Paid purchases not yet consumed. Static, as they belong to the device's Play account.
    private static final List<Owned> OWNED = new ArrayList<>();

    private static boolean sNextPurchasePaid;

    private static boolean sNextPurchaseUnanswered;

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * For tests only: makes the next launchBillingFlow end paid (true) or unpaid (false).
     */
    public static synchronized void setNextPurchasePaid(boolean paid) {
        sNextPurchasePaid = paid;
    }

    /**
     * For tests only: the next launchBillingFlow gives no answer at all (the purchase screen stays
     * open), so the listener is never called for it.
     */
    public static synchronized void setNextPurchaseUnanswered(boolean unanswered) {
        sNextPurchaseUnanswered = unanswered;
    }

    private static synchronized boolean takeNextPurchaseUnanswered() {
        boolean unanswered = sNextPurchaseUnanswered;
        sNextPurchaseUnanswered = false;
        return unanswered;
    }

    private static synchronized boolean takeNextPurchasePaid() {
        boolean paid = sNextPurchasePaid;
        sNextPurchasePaid = false;
        return paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        BillingResult result;
        List<SkuDetails> list = null;
        if (!mReady) {
            result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready");
        } else {
            try {
                JSONArray catalogue = new JSONArray(readCatalogue());
                list = new ArrayList<>();
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject item = catalogue.getJSONObject(i);
                    if (params.getSkusList().contains(item.optString("productId"))
                            && item.optString("type").equals(params.getSkuType())) {
                        list.add(new SkuDetails(item.toString()));
                    }
                }
                result = result(BillingResponseCode.OK, "");
            } catch (Exception e) {
                list = null;
                result = result(BillingResponseCode.ERROR, "Catalogue unreadable: " + e.getMessage());
            }
        }
        final BillingResult answer = result;
        final List<SkuDetails> details = list;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(answer, details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        if (!mReady) {
            return answerPurchase(result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready"), null);
        }
        if (skuDetails == null) {
            return answerPurchase(result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be set"), null);
        }
        synchronized (OWNED) {
            for (Owned owned : OWNED) {
                if (owned.purchase.getSku().equals(skuDetails.getSku())) {
                    return answerPurchase(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null);
                }
            }
        }
        if (takeNextPurchaseUnanswered()) {
            return result(BillingResponseCode.OK, "");
        }
        if (!takeNextPurchasePaid()) {
            answerPurchase(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            return result(BillingResponseCode.OK, "");
        }
        try {
            Purchase purchase = newPurchase(mContext, skuDetails.getSku(), params.getObfuscatedAccountId());
            synchronized (OWNED) {
                OWNED.add(new Owned(skuDetails.getType(), purchase));
            }
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            return answerPurchase(result(BillingResponseCode.OK, ""), purchases);
        } catch (Exception e) {
            return answerPurchase(result(BillingResponseCode.ERROR, e.getMessage()), null);
        }
    }

    /**
     * For tests only: a paid purchase of an in-app product made in the Play Store app, outside the
     * game (no account id). It stays owned until consumed.
     */
    public static Purchase purchaseInPlayStore(Context context, String productId) throws Exception {
        Purchase purchase = newPurchase(context, productId, null);
        synchronized (OWNED) {
            OWNED.add(new Owned(SkuType.INAPP, purchase));
        }
        return purchase;
    }

    private static Purchase newPurchase(Context context, String productId, String accountId) throws Exception {
        JSONObject json = new JSONObject();
        json.put("orderId", "GPA." + UUID.randomUUID());
        json.put("packageName", context.getPackageName());
        json.put("productId", productId);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", UUID.randomUUID().toString());
        if (accountId != null) {
            json.put("obfuscatedAccountId", accountId);
        }
        json.put("quantity", 1);
        // The stub has no acknowledgePurchase, and nothing here ever refunds a purchase that stays
        // unacknowledged, unlike Play, which refunds one left unacknowledged for three days.
        json.put("acknowledged", false);
        String originalJson = json.toString();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
        return new Purchase(originalJson, Base64.getEncoder().encodeToString(digest));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready"), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (OWNED) {
            for (Owned owned : OWNED) {
                if (owned.type.equals(skuType)) {
                    purchases.add(owned.purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        int code = mReady ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        if (mReady) {
            synchronized (OWNED) {
                for (Iterator<Owned> it = OWNED.iterator(); it.hasNext(); ) {
                    if (it.next().purchase.getPurchaseToken().equals(token)) {
                        it.remove();
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
        }
        final BillingResult answer = result(code, "");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, token);
            }
        });
    }

    private BillingResult answerPurchase(final BillingResult result, final List<Purchase> purchases) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(result, purchases);
            }
        });
        return result;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static String readCatalogue() throws Exception {
        InputStream in = BillingClient.class.getResourceAsStream(CATALOGUE);
        if (in == null) {
            throw new IllegalStateException(CATALOGUE + " not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static final class Owned {
        final String type;
        final Purchase purchase;

        Owned(String type, Purchase purchase) {
            this.type = type;
            this.purchase = purchase;
        }
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchasesEnabled;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!mPendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(mContext, mListener);
        }
    }
}
