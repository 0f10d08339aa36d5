/*
 * Wraps a Google Play BillingClient so the channel can buy, consume and list in-app items,
 * reporting every outcome to one BillingUpdatesListener. The constructor starts the connection.
 * Each later request goes through executeServiceRequest, which runs it at once while
 * isServiceConnected is true, or reconnects first and runs it only after setup succeeds. One
 * purchase at a time is tracked through developerPayload: initiatePurchaseFlow stores the caller's
 * extra data, which is handed back and cleared in onPurchasesUpdated, or just cleared when the SKU
 * lookup fails. onDestroy ends the connection.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PreCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play 支付管理
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Log tag for the error messages written when purchase queries fail.
     */
    private static final String TAG = "BillingManager";

    // 当前的活动上下文
    private final Activity mActivity;
    // 回调监听接口
    private final BillingUpdatesListener mBillingUpdatesListener;
    // google支付管理
    private BillingClient mBillingClient;

    // 绑定服务监听
    private boolean isServiceConnected;

    // 自定义信息
    private String developerPayload;


    /**
     * The listener is told setup finished only when this first connection returns OK; it gets no
     * call if that connection fails.
     */
    BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {

        mActivity = activity;
        mBillingUpdatesListener = updatesListener;

        // This object is the purchase listener, so every launched billing flow reports back
        // through onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

        startServiceConnection(new Runnable() {
            @Override
            public void run() {

                mBillingUpdatesListener.onBillingClientSetupFinished();

            }
        });

    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // The stored payload goes out with the result and is then cleared, which frees the slot
        // for the next initiatePurchaseFlow call.
        mBillingUpdatesListener.onPurchasesUpdated(billingResult, purchases, developerPayload);

        developerPayload = null;


    }

    /**
     * 购买流程
     * @param sku 商品ID
     * @param billingType 交易类型，{@link BillingClient.SkuType}里面的类型
     * @param userId 用户ID，此参数用于绑定订单
     * @param extraData 自定义数据，在购买回调时传回
     */
    void initiatePurchaseFlow(final String sku, final String billingType, final String userId, final String extraData) {

        // If PreCheck.isNoneBlank accepts the held payload, a purchase is still open. This call is
        // then answered with ITEM_UNAVAILABLE, no purchases and no extra data, and the held
        // payload is left in place.
        if (PreCheck.isNoneBlank(developerPayload)) {

            BillingResult.Builder builder = BillingResult.newBuilder();
            builder.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            mBillingUpdatesListener.onPurchasesUpdated(builder.build(), null, null); //上一笔支付尚未完成

            return;
        }

        // Stored before the asynchronous lookup, so a second call made in the meantime is turned
        // away by the check above.
        developerPayload = extraData;


        final List<String> skuList = new ArrayList<>();

        skuList.add(sku);

        querySkuDetailsAsync(billingType, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // 查询失败
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                    // Each failure path clears the payload after reporting, so a failed lookup
                    // does not block later purchases.
                    mBillingUpdatesListener.onPurchasesUpdated(billingResult, null, null);

                    developerPayload = null;

                    return;
                }

                //如果没有商品
                if (skuDetailsList == null || skuDetailsList.size() < 1) {


                    BillingResult.Builder builder = BillingResult.newBuilder();
                    builder.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                    mBillingUpdatesListener.onPurchasesUpdated(builder.build(), null, null);

                    developerPayload = null;

                    return;

                }

                // Only the first returned detail is used, since the query list was built from the
                // single sku.
                initiatePurchaseFlow(skuDetailsList.get(0), userId);

            }
        });


    }



    private void initiatePurchaseFlow(final SkuDetails skuDetails, final String userId) {


        executeServiceRequest(new Runnable() {
            @Override
            public void run() {


                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(userId).build();

                // 加载
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);

            }
        });

    }

    /**
     * 查询商品详细信息
     * @param itemType
     * @param skuList
     * @param listener
     */
    void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                              final SkuDetailsResponseListener listener) {


        // The caller's listener is called from the library's response with the result and details
        // unchanged.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                params.setSkusList(skuList).setType(itemType);

                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                    }
                });

            }
        });

    }

    /**
     * 异步消耗
     * @param purchaseToken Purchase.getPurchaseToken()
     */
    void consumeAsync(final String purchaseToken) {

        // The consume result is passed on as the token plus the response code only.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                        mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());

                    }
                });

            }
        });

    }

    /**
     * 清理所有未消费成功的
     */
    void consumeAllPurchases(@BillingClient.SkuType final String skuType) {

        // Consumes every purchase of skuType that queryPurchases returns. Each consume is its own
        // request and reports separately through onConsumeFinished. A bad response code or an
        // empty list only logs.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                if (mBillingClient == null) {
                    BaseUtil.logErrorMsg(TAG, "Billing client was null");
                    return;
                }

                Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(skuType);

                if (purchaseResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    BaseUtil.logErrorMsg(TAG, "result code (" + purchaseResult.getResponseCode() + ") was bad - quitting");
                    return;
                }

                List<Purchase> elements = purchaseResult.getPurchasesList();


                if ((elements == null) || (elements.isEmpty())) {
                    BaseUtil.logErrorMsg(TAG, "result [ getPurchasesList() == null ]!!! or [ getPurchasesList() isEmpty ]");
                    return;
                }

                for (Purchase purchase : elements) {
                    consumeAsync(purchase.getPurchaseToken());
                }
            }
        });


    }

    /**
     * 查询已有的应用内购买，逐个回调通知
     */
    void checkOutAppPurchase() {

        // Like consumeAllPurchases, but limited to INAPP purchases; each one is handed to
        // onPurchasesOutApp instead of being consumed, and the boolean it returns is not read
        // here.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                if (mBillingClient == null) {
                    BaseUtil.logErrorMsg(TAG, "Billing client was null ");
                    return;
                }

                Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

                if (purchaseResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    BaseUtil.logErrorMsg(TAG, "result code (" + purchaseResult.getResponseCode() + ") was bad - quitting");
                    return;
                }

                List<Purchase> elements = purchaseResult.getPurchasesList();


                if ((elements == null) || (elements.isEmpty())) {
                    BaseUtil.logErrorMsg(TAG, "result [ getPurchasesList() == null ]!!! or [ getPurchasesList() isEmpty ]");
                    return;
                }

                for (Purchase purchase : elements) {

                    mBillingUpdatesListener.onPurchasesOutApp(purchase);
                }
            }
        });


    }


    // 销毁释放资源
    void onDestroy() {
        // The connection is ended and the client dropped only while it is ready; a client that is
        // not yet ready is left as it is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }


    /**
     * 绑定服务
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {


        // isServiceConnected becomes true, and the runnable runs, only on an OK setup; on any
        // other code the request is dropped without a callback.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    isServiceConnected = true;

                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                // Clearing the flag makes the next executeServiceRequest reconnect before running.
                isServiceConnected = false;

            }
        });

    }

    /***
     * 执行
     * @param runnable
     */
    private void executeServiceRequest(Runnable runnable) {

        // When connected, the request runs on the calling thread; otherwise it runs later inside
        // the setup callback.
        if (isServiceConnected) {

            runnable.run();

        } else {
            // 未连接时先连接，连接成功后执行
            startServiceConnection(runnable);
        }

    }


    /**
     * Receives every result from this manager; failures built locally arrive through
     * onPurchasesUpdated with null purchases and null extra data.
     */
    public interface BillingUpdatesListener {

        void onBillingClientSetupFinished();

        /**
         * @param billingResult
         * @param purchases
         * @param extraData     购买结果回调
         */
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, String extraData);

        /**
         * @param purchaseToken 消费结果
         * @param responseCode 状态码
         */
        void onConsumeFinished(String purchaseToken, int responseCode);

        /**
         * 检测到了外部订单信息，回调通知
         */
        boolean onPurchasesOutApp(Purchase purchase);
    }


}
