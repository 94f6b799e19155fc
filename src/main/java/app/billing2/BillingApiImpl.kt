/*
 * Wraps a Google Play Billing client that is built and starts connecting as soon as the object is
 * constructed, and keeps retrying with a doubling delay. Setup results arrive in
 * onBillingSetupFinished. A failure or a service disconnect goes through endConnection, which
 * posts reconnect on the main-thread handler and doubles retryDelayMs, while a successful setup
 * resets it. Queries, purchase launches, consumption and acknowledgement run in coroutines that
 * call the client's suspend extensions and return results through listeners or callbacks. In-app
 * orders are saved or removed through BillingOrderReporter.
 */
package app.billing2

import analytics2.EventHelper
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.priretro.ailab.module_billing.googlepaylib.billingService.BillingApiInterface
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingConnectionListener
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingPurchasesResultListener
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderReporter
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchaseHistoryResult
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Google Play 结算服务的封装, 连接失败时按指数退避自动重连
 */
class BillingApiImpl(
    ctx: Context,
    private val connectionListener: BillingConnectionListener?,
    private val purchasesUpdatedListener: PurchasesUpdatedListener
) : BillingApiInterface {

    companion object {
        const val TAG = "BillingApiImpl"
        /**
         * Delay before the first reconnect; a successful setup in onBillingSetupFinished restores
         * it.
         */
        const val RETRY_INITIAL_MS = 1_000L;
        /**
         * Ceiling of 900000 ms; doubling from 1000 ms reaches 512000 and would next give 1024000,
         * which endConnection clamps to this value.
         */
        const val RETRY_MAX_MS = 15 * 60 * 1_000L;

        /**
         * launchBillingFlow prefers an offer whose first tag equals this string over the product's
         * first offer.
         */
        const val PROMO_OFFER_TAG = "promo20firsryear" //gp后台优惠token对应的标签
    }

    /**
     * Bound to the main looper, so every scheduled reconnect runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Delay for the next scheduled reconnect; endConnection uses it and then doubles it.
     */
    private var retryDelayMs = RETRY_INITIAL_MS

    /**
     * True only once the delay has passed 4000 ms. Starting from 1000, the first three setup
     * failures see 1000, 2000 and 4000 and stay silent; the fourth sees 8000, so it is the first
     * failure reported to the connection listener.
     */
    private val retryDelayExceeded get() = retryDelayMs > 4 * 1_000L

    private val billingClient: BillingClient

    /**
     * Built from the application context with this object as both purchases listener and setup
     * state listener, so every client callback lands in the overrides below.
     */
    init {
        billingClient = BillingClient.newBuilder(ctx.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // The listener's onConnected fires when an attempt begins, before its outcome is known;
        // onConnectionFinished carries the result later.
        connectionListener?.onConnected()
        billingClient.startConnection(this)
    }

    /**
     * Run by the handler after the backoff delay; repeats the constructor's start sequence against
     * the same client.
     */
    private fun reconnect() {
        connectionListener?.onConnected()
        billingClient.startConnection(this)
    }

    /**
     * Does nothing; the client was already built and started in the init block.
     */
    override fun init(context: Context) {

    }

    override fun isReady(): Boolean {
        return billingClient.isReady
    }

    /**
     * Reduces the client's BillingResult to a boolean where only response code OK counts as
     * supported.
     */
    override fun isFeatureSupported(feature: String): Boolean {
        return billingClient.isFeatureSupported(feature).responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Opens the Play purchase screen for one product on the main thread. The launch response code
     * is only logged, and the purchase outcome arrives later through onPurchasesUpdated.
     */
    fun launchBillingFlow(
        activity: Activity,
        skuDetail: ProductDetails,
        extraInfo: String?,
        extraTag: String?,
        isOfferPersonalized: Boolean = true,
        replaceSubscription: Boolean = true,
        oldSkuPurchaseToken: String?
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // Defaults to the first offer's token. It is null when the product has no subscription
            // offers, as with in-app products, and empty when the offer list is empty.
            var token = skuDetail
                .subscriptionOfferDetails
                ?.let {
                    if (it.size > 0) it.getOrNull(0)?.offerToken ?: "" else ""
                }
            // Every offer whose first tag is PROMO_OFFER_TAG overwrites the token, so with several
            // such offers the last one wins; offers without tags are skipped.
            skuDetail.subscriptionOfferDetails?.let {
                if (it.size > 0) {
                    for (offerDetails in it) {
                        if (offerDetails.offerTags.size > 0) {
                            if (offerDetails.offerTags[0] == PROMO_OFFER_TAG) {
                                token = offerDetails.offerToken
                            }
                        }
                    }
                }
            }
            val params = mutableListOf<BillingFlowParams.ProductDetailsParams>()
            // A null or empty token means no offer token is set on the product entry.
            if (token.isNullOrEmpty()) {
                val param = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetail)
                    .build()
                params.add(param)
            } else {
                val param = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetail)
                    .setOfferToken(token)
                    .build()
                params.add(param)
            }

            val flowParamsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(params)
            flowParamsBuilder.setIsOfferPersonalized(true)
            // With an old token and replaceSubscription true, the flow replaces that subscription
            // using CHARGE_FULL_PRICE; with a null old token it is a plain purchase whatever the
            // flag says.
            if (replaceSubscription && oldSkuPurchaseToken != null) {
                val subscriptionUpdateParams = BillingFlowParams
                    .SubscriptionUpdateParams
                    .newBuilder()
                    .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE)
                    .setOldPurchaseToken(oldSkuPurchaseToken)
                    .build()
                flowParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParams)
            }

            // This later call sets the value the built params carry, so the isOfferPersonalized
            // argument, default true, is what Play receives.
            flowParamsBuilder.setIsOfferPersonalized(isOfferPersonalized)
            val billingResult = billingClient.launchBillingFlow(activity, flowParamsBuilder.build())
            Log.d(
                TAG,
                "billingResult------------------------------" + billingResult.responseCode + "--"
            )

        }
    }

    override fun querySkuDetails(
        skuType: String,
        skuList: MutableList<String>,
        responseListener: ProductDetailsResponseListener
    ) {
        // When the client is not ready this returns without calling responseListener, so the
        // caller gets no response at all.
        if (!isReady()) return
        CoroutineScope(Dispatchers.Main).launch {
            // The query runs on the IO dispatcher, and the listener is then called back on the
            // main thread.
            val result = withContext(Dispatchers.IO) {
                queryProductDetails(skuType, skuList)
            }
            // A null product list is replaced with an empty one, so the listener always receives a
            // non-null list.
            if (result.productDetailsList != null) {
                responseListener.onProductDetailsResponse(
                    result.billingResult,
                    result.productDetailsList!!
                )
            } else {
                responseListener.onProductDetailsResponse(result.billingResult, ArrayList())
            }
        }
    }

    override fun queryPurchases(
        skuType: String,
        listener: BillingPurchasesResultListener?
    ) {
        // Asks for purchase history of the given type rather than current purchases, without a
        // readiness check; the listener gets whatever the client's history callback delivers.
        CoroutineScope(Dispatchers.Main).launch {
            val queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(skuType)
                .build()

            billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams) { result, list ->
                listener?.onPurchaseHistoryResult(result, list)
            }
        }
    }

    /**
     * Builds a new PurchasesResult from the same billing result and purchase list, so listeners
     * get their own wrapper object.
     */
    private fun copyResult(result: PurchasesResult): PurchasesResult {
        return PurchasesResult(result.billingResult, result.purchasesList);
    }

    override fun queryPurchaseHistory(purchasesUpdatedListener: PurchaseHistoryResponseListener) {
        // Same not-ready early return as querySkuDetails, with no callback.
        if (!isReady()) return
        CoroutineScope(Dispatchers.Main).launch {
            // Calls the suspend overload below, which asks only for in-app history.
            val result = queryPurchaseHistory()
            // A null record list is passed on as an empty list.
            if (result.purchaseHistoryRecordList == null) {
                purchasesUpdatedListener.onPurchaseHistoryResponse(result.billingResult, ArrayList())
            } else {
                purchasesUpdatedListener.onPurchaseHistoryResponse(
                    result.billingResult,
                    result.purchaseHistoryRecordList!!
                )
            }
        }
    }

    override fun setPurchaseListeners(
        purchasesUpdatedListener: PurchasesUpdatedListener,
        listener: BillingPurchasesResultListener?
    ) {
        if (!isReady()) return
        CoroutineScope(Dispatchers.Main).launch {
            // Runs the combined in-app and subscription query, then hands its result to the
            // listener passed here.
            val result = queryAllPurchases(listener)
            purchasesUpdatedListener.onPurchasesUpdated(
                result.billingResult,
                result.purchasesList
            )
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val resultCode = billingResult.responseCode
        Log.d(TAG, "onBillingSetupFinished--------------------------------")
        // Every setup outcome is recorded as an analytics event carrying the response code.
        EventHelper.logEvent(
            "Vip_Gp_Connect",
            hashMapOf("resposeCode" to resultCode.toString())
        )
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            connectionListener?.onConnectionFinished(true, resultCode.toString())
            retryDelayMs = RETRY_INITIAL_MS
        } else {
            // Earlier failures are retried quietly; the connection listener hears of a failure
            // only once the delay has grown past 4000 ms.
            if (retryDelayExceeded) {
                connectionListener?.onConnectionFinished(false, resultCode.toString())
            }
            // Schedules the next reconnect and doubles the delay; it does not close the client.
            endConnection()
        }
    }

    override fun onBillingServiceDisconnected() {
        // A dropped service connection triggers a reconnect after the current delay, then notifies
        // the listener.
        endConnection()
        connectionListener?.onDisconnected()
        Log.d(TAG, "onBillingServiceDisconnected--------------------------------")
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated--------------------------------")
        // Purchase updates from Play, including those started by launchBillingFlow, are forwarded
        // unchanged.
        purchasesUpdatedListener.onPurchasesUpdated(billingResult, list)
    }

    /**
     * Consumes tokens one at a time in list order, each awaited on the IO dispatcher, and then
     * gives the callback only the tokens whose consume returned OK. For example, three tokens with
     * one failure yield a list of two. The callback runs on a GlobalScope coroutine off the main
     * thread, and it still runs with an empty list when every consume fails.
     */
    fun consumePurchases(
        purchaseTokenList: MutableList<String>,
        function: ((List<String>) -> Unit)?
    ) {
        GlobalScope.launch {
            val tokens = mutableListOf<String>()
            purchaseTokenList.forEach {
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(it)
                    .build()
                val consumeResult = withContext(Dispatchers.IO) {
                    billingClient.consumePurchase(consumeParams)
                }
                val token = if (consumeResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    consumeResult.purchaseToken
                } else {
                    null
                }
                if (token != null) {
                    tokens.add(token)
                }
            }
            function?.invoke(tokens)
        }
    }

    /**
     * Consumes one purchase asynchronously; the only follow-up is onConsumeFinished, and no result
     * reaches the caller.
     */
    fun consumePurchase(purchase: Purchase) {
        //异步回调
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.consumeAsync(params) { billingResult, outToken ->
            onConsumeFinished(purchase, billingResult, outToken)
        }
    }

    private fun onConsumeFinished(
        purchase: Purchase,
        billingResult: BillingResult,
        outToken: String
    ) {
        // ITEM_NOT_OWNED is treated like OK, so the saved order is removed in both cases.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            || billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            BillingOrderReporter.removeOrder(purchase.orderId);
        }
    }

    /**
     * Acknowledges each token in order. If at least one returns OK, the callback gets a fresh
     * queryAllPurchases result; otherwise it gets an ERROR result with an empty list. For example,
     * two tokens where the first fails and the second succeeds still give the refreshed result.
     * Acknowledgement happens even when function is null; only the refresh is skipped.
     */
    fun acknowledgePurchases(
        purchaseTokenList: MutableList<String>,
        function: ((PurchasesResult) -> Unit)?
    ) {
        GlobalScope.launch {
            var finishFlag = false
            purchaseTokenList.forEach {
                val params =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it)
                        .build()
                val billingResult = withContext(Dispatchers.IO) {
                    billingClient.acknowledgePurchase(params)
                }
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    finishFlag = true
                }
            }
            function?.let {
                //校验后主动更新订阅
                val billingResult = if (finishFlag) {
                    queryAllPurchases(null)
                } else {
                    val result = BillingResult
                        .newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                        .build()
                    PurchasesResult(result, emptyList())
                }
                it.invoke(billingResult)
            }
        }
    }

    /**
     * Builds one product entry per id, all with the same type, and sends them in a single request.
     */
    suspend fun queryProductDetails(
        itemType: String,
        skuList: MutableList<String>,
    ): ProductDetailsResult {
        val productList = skuList.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(itemType)
                .build()
        }
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        val productDetailsResult = billingClient.queryProductDetails(queryProductDetailsParams)
        return productDetailsResult
    }

    suspend fun queryPurchaseHistory(): PurchaseHistoryResult {//查询历史订单
        // When the client is not ready, returns a BILLING_UNAVAILABLE result with an empty list
        // instead of querying.
        if (!isReady()) {
            val result = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                .build()
            return PurchaseHistoryResult(result, emptyList())
        }
        val queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        return billingClient.queryPurchaseHistory(queryPurchaseHistoryParams)
    }

    /**
     * Returns BILLING_UNAVAILABLE with no purchases when the client is not ready. Otherwise it
     * queries in-app purchases, reports them, and saves each order on OK; it then queries
     * subscriptions when the feature is supported.
     */
    suspend fun queryAllPurchases(listener: BillingPurchasesResultListener?): PurchasesResult {
        if (!isReady()) {
            val result = BillingResult
                .newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                .build()
            return PurchasesResult(result, emptyList());
        }
        val list = mutableListOf<Purchase>()
        val queryPurchaseInappParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val queryPurchaseHistoryInappParams = QueryPurchaseHistoryParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val inAppPurchase = billingClient.queryPurchasesAsync(queryPurchaseInappParams)
        val inAppHistory = billingClient.queryPurchaseHistory(queryPurchaseHistoryInappParams).billingResult
        val resultCode = inAppPurchase.billingResult
        // The restore callback receives the in-app result whether or not the query succeeded.
        listener?.onRestorePurchasesResult(copyResult(inAppPurchase))
        if (resultCode.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase in inAppPurchase.purchasesList) {
                BillingOrderReporter.saveOrder(
                    purchase.orderId,
                    BillingOrderReporter.toOrderJson(purchase))
            }
        }

        // Without subscription support, the construction-time listener gets the in-app result code
        // with the list, which holds no purchases at this point, and the in-app result is
        // returned.
        if (!isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
            purchasesUpdatedListener.onPurchasesUpdated(resultCode, list)
            return inAppPurchase
        }

        val queryPurchaseSubsParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val subsPurchase = billingClient.queryPurchasesAsync(queryPurchaseSubsParams)
        val subsResultCode = subsPurchase.billingResult
        // Subscription purchases enter the list only on OK, so the returned result carries the
        // subscription status and subscription purchases alone.
        if (subsResultCode.responseCode == BillingClient.BillingResponseCode.OK) {
            list.addAll(subsPurchase.purchasesList)
        }
        listener?.onQueryPurchasesResult(copyResult(subsPurchase))

        return PurchasesResult(subsResultCode, list)
    }

    /**
     * Schedules reconnect after the current delay and then doubles it, capped at RETRY_MAX_MS,
     * giving delays of 1000, 2000, 4000 and 8000 ms and so on.
     */
    override fun endConnection() {
        handler.postDelayed(this::reconnect, retryDelayMs)
        retryDelayMs = minOf(retryDelayMs * 2, RETRY_MAX_MS)
    }
}
