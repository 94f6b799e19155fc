/*
 * Wraps one shared BillingApiImpl client behind a singleton that drives buying, acknowledging,
 * consuming and querying in-app products and subscriptions. initialize must run first: it creates
 * the client once and routes every purchase update to handlePurchaseUpdate. handlePurchaseUpdate
 * acknowledges, consumes and saves orders, then reports through BillingListenerRegistry. pay looks
 * up product details, then calls launchBillingFlow, which first stores autoConsume, productDetails
 * and a consumedTokens entry for handlePurchaseUpdate to read later. Callback-based queries are
 * wrapped in RxJava Single/Observable chains that run on the io scheduler, and the suspend product
 * queries run on Dispatchers.IO.
 */
package app.billing2

import android.app.Activity
import android.content.Context
import android.util.Log

import com.priretro.ailab.module_billing.googlepaylib.bean.PayMessage
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingConnectionListener
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingConsumePurchaseListener
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingPurchasesResultListener
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingSkuIdsListener
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderReporter
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchaseHistoryResult
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import kotlinx.coroutines.withContext

import app.billing.BillingManager
import kotlinx.coroutines.Dispatchers

object BillingManager2 {


    /**
     * Stays null until initialize runs. Many methods let a null client pass their guard, and their
     * safe calls then do nothing.
     */
    var billingClient: BillingApiImpl? = null
    var skuIdsListener: BillingSkuIdsListener? = null
    /**
     * Last product handed to launchBillingFlow. handlePurchaseUpdate saves orders only for
     * purchases whose first product id equals its productId.
     */
    var productDetails: ProductDetails? = null
    private val consumeListener: BillingConsumePurchaseListener? = null
    /**
     * Holds product ids, not purchase tokens: launchBillingFlow adds the productId of primary
     * products. processPurchases consumes purchases whose first product is in this set, and
     * consumeAsync removes the strings its consume callback returns.
     */
    private val consumedTokens = mutableSetOf<String>()


    /**
     * Overwritten on each launchBillingFlow call. When false, handlePurchaseUpdate skips
     * acknowledging, consuming and order saving, but still stores and reports the purchases.
     */
    var autoConsume = true


    /**
     * 初始化 google 支付连接
     */
    fun initialize(context: Context, skuIdsListener: BillingSkuIdsListener, billingConnectionListener: BillingConnectionListener) {
        // If a client exists but is not ready, the method returns before replacing skuIdsListener.
        // If the client is ready, only the listener is replaced and no second client is made.
        val billingClient2 = billingClient
        if (billingClient2 != null) {
            if (!billingClient2.isReady()) {
                return
            }
        }
        if (billingClient == null) {
            val purchasesUpdatedListener: PurchasesUpdatedListener =
                PurchasesUpdatedListener { billingResult, list ->
                    handlePurchaseUpdate(billingResult, list)
                }
            // The application context is passed so the long-lived singleton does not keep the
            // caller's Activity alive.
            billingClient = BillingApiImpl(
                context.applicationContext, billingConnectionListener, purchasesUpdatedListener
            )
        }
        this.skuIdsListener = skuIdsListener
    }

    /**
     * 处理订单回调
     */
    private fun handlePurchaseUpdate(billingResult: BillingResult, list: MutableList<Purchase>?) {
        // A null or empty list is reported only when the code is not OK. The success flag passed
        // is then always false and sku and orderId are empty strings. An OK result with no
        // purchases returns silently.
        if (list.isNullOrEmpty()) {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                BillingListenerRegistry.notifyPurchaseResult(
                    billingResult.responseCode,
                    billingResult.responseCode == BillingClient.BillingResponseCode.OK,
                    "",
                    ""
                )
            }
            return
        }
        Log.i("GPBillingClient", "purchase update ")
        if (autoConsume) {
            processPurchases(list)
            val oldGoodIds: MutableList<Purchase> = mutableListOf()
            for (purchase in list) {
                // Reads products[0], so every purchase must carry at least one product. If
                // productDetails is null, the comparison never matches and no order is saved.
                if (purchase.products[0] == productDetails?.productId) {
                    oldGoodIds.add(purchase)
                }
            }
            if (oldGoodIds.isNotEmpty()) {
                for (purchase in oldGoodIds) {
                    BillingOrderReporter.saveOrder(purchase.orderId,
                        BillingOrderReporter.toOrderJson(purchase))
                }
            }
        }
        // Runs whether or not autoConsume is set, so BillingManager always holds the latest update
        // list.
        BillingManager.purchaseBeans = PurchaseUtils.toPurchaseBeans(list)
        BillingManager.setPurchases(list)

        try {
            // Only the first purchase is reported. If it has no products, the method returns
            // without notifying anyone. The catch also absorbs exceptions thrown by the registry's
            // listeners.
            val sku = list[0]?.products?.takeIf { it.isNotEmpty() }?.get(0) ?: return
            val orderId = list[0]?.orderId
            BillingListenerRegistry.notifyPurchaseResult(
                billingResult.responseCode,
                billingResult.responseCode == BillingClient.BillingResponseCode.OK,
                sku,
                orderId

            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun processPurchases(list: List<Purchase>?) {
        if (list == null) return
        val ackList: MutableList<String> = mutableListOf()
        val consumedList: MutableList<Purchase> = mutableListOf()
        for (purchase in list) {
            // Takes unacknowledged purchases in state 1. Every such token is acknowledged, and
            // those whose first product id is in consumedTokens are also consumed.
            if (purchase.purchaseState == 1 && !purchase.isAcknowledged) {
                if (consumedTokens.contains(purchase.products[0])) {
                    consumedList.add(purchase)
                }
                ackList.add(purchase.purchaseToken)
            }
        }
        if (ackList.isNotEmpty()) {
            // A null callback means the acknowledge outcome is not observed here.
            billingClient?.acknowledgePurchases(ackList, null)
        }
        if (consumedList.isNotEmpty()) {
            consumeAsync(consumedList)
        }
    }

    fun pay(activity: Activity, payMessage: PayMessage) {
        // Returns silently when the client is missing or not ready, so the caller gets no
        // callback.
        if (!isReady()) return
        Log.i("GPBillingClient", "pay: start ")
        // A weak reference lets the Activity be collected while the product lookup is pending.
        // onProductDetailsForPurchase then drops the purchase.
        val activity2 = WeakReference(activity)
        val arrayList: MutableList<String> = ArrayList()
        arrayList.add(payMessage.skuId)
        val isSubs = PurchaseUtils.isInSecondarySkuList(payMessage.skuId)
        val isPrimary = PurchaseUtils.isInPrimarySkuList(payMessage.skuId)
        // Ids in the secondary list are queried as SUBS and all others as INAPP.
        val skuType = if (isSubs) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP

        val asId = PurchaseUtils.googleAndroidId
        var profileId = ""
        // A profile id is built only when googleAndroidId is non-empty, otherwise it stays "".
        // Example: zone index 3 with a null skuId gives "3_nan". A null orderId makes the zone
        // part the text "null", giving "null_nan".
        if (asId != null && asId.length > 0) {
            val zoneIndex = skuIdsListener?.getOrderId()?.let { PurchaseUtils.parseZoneIndex(it) }
            val skuId = skuIdsListener?.getSkuId()
            profileId = "${zoneIndex}_${if (skuId.isNullOrEmpty()) "nan" else skuId}"
        }

        queryProductDetails(skuType, arrayList) {
                billingResult, productDetailsList ->
            onProductDetailsForPurchase(activity2, isPrimary, asId, profileId, payMessage ,billingResult, productDetailsList)
        }
    }

    private fun onProductDetailsForPurchase(
        activityWR: WeakReference<Activity>,
        isPrimary: Boolean,
        asId: String?,
        profileId: String?,
        payMessage: PayMessage,
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails?>,
    ) {
        // A collected Activity or an empty or null first result ends the flow with no
        // notification. Only the first product detail is used.
        if (activityWR.get() == null){
            return
        }
        if(productDetailsList.isEmpty() || productDetailsList[0] == null){
            return
        }
        launchBillingFlow(activityWR.get()!!, productDetailsList[0]!!, isPrimary, asId, profileId, payMessage.autoConsume, payMessage.isUpgrade, payMessage.oldPurchaseToken)
    }

    /**
     * 获取订单记录处理等待
     */
    fun queryPurchases(listener: PurchasesUpdatedListener?) {
        val billingClient2 = billingClient
        // The pipeline runs when the client is ready or not yet created. Only a
        // created-but-unready client gets the SERVICE_DISCONNECTED answer below.
        if (billingClient2 == null || billingClient2.isReady()) {
            // Starting from just(true) and flatMapping defers the query so that it subscribes on
            // the io scheduler. Acknowledgement then runs on io, and the listener is called on the
            // main thread.
            Observable.just(true)
                .flatMap { p1: Boolean ->
                    queryPurchasesSingle(null).toObservable()
                }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { purchasesResult: PurchasesResult ->
                    processPurchasesResult(purchasesResult)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<PurchasesResult> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(t: PurchasesResult) {
                        // The listener gets a new BillingResult carrying only the response code,
                        // so the original debug message is dropped.
                        listener?.onPurchasesUpdated(
                            BillingResult.newBuilder().setResponseCode(t.billingResult.responseCode).build(),
                            t.purchasesList
                        )
                    }
                    // Errors are only printed, and the listener is not called.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onComplete() {}

                })
            return
        }
        listener?.onPurchasesUpdated(createResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), null)
    }

    /**
     * 获取订单记录
     */
    fun queryPurchaseHistory(purchasesUpdatedListener: PurchaseHistoryResponseListener) {
        val billingClient2 = billingClient
        if (billingClient2 == null || billingClient2.isReady()) {
            // Same guard and deferral as queryPurchases, but with no acknowledgement step. The
            // listener is called on an io thread, not the main thread.
            Observable.just(true)
                .flatMap { p1: Boolean ->
                    queryPurchaseHistoryRx().toObservable()
                }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Observer<PurchaseHistoryResult> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(t: PurchaseHistoryResult) {
                        purchasesUpdatedListener?.onPurchaseHistoryResponse(
                            BillingResult.newBuilder().setResponseCode(t.billingResult.responseCode).build(),
                            t.purchaseHistoryRecordList
                        )
                    }
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onComplete() {
                    }
                })
            return
        }
        purchasesUpdatedListener?.onPurchaseHistoryResponse(createResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), null)
    }

    // SERVICE_DISCONNECTED is kept as is, every other code is reported as ERROR
    private fun createResult(responseCode: Int): BillingResult {
        return BillingResult.newBuilder().setResponseCode(if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) BillingClient.BillingResponseCode.SERVICE_DISCONNECTED else BillingClient.BillingResponseCode.ERROR)
            .build()
    }

    /**
     * 查询请求
     */
    private fun queryPurchasesWith(listener: BillingPurchasesResultListener?, emitter: SingleEmitter<PurchasesResult>) {
        // Registers a purchases listener on the client. The Single succeeds with the first
        // callback it receives, and later callbacks cannot emit again.
        billingClient?.setPurchaseListeners(PurchasesUpdatedListener { billingResult, list ->
            emitter.onSuccess(
                PurchasesResult(billingResult, list as List<Purchase>)
            )
        }, listener)
    }

    private fun notifyProductDetails(listener: ProductDetailsResponseListener?, billingResult: BillingResult, skuDetailsList: MutableList<ProductDetails>) {
        listener?.onProductDetailsResponse(billingResult, skuDetailsList)
    }

    private fun emitPurchaseHistory(emitter: SingleEmitter<PurchaseHistoryResult>) {
        // Bridges the client's history callback into the Single through emitPurchaseHistoryResult.
        billingClient?.queryPurchaseHistory(PurchaseHistoryResponseListener { billingResult, list ->
            emitPurchaseHistoryResult(
                emitter,
                billingResult,
                list
            )
        })
    }

    private fun emitPurchaseHistoryResult(emitter: SingleEmitter<PurchaseHistoryResult>, billingResult: BillingResult, list: MutableList<PurchaseHistoryRecord>?) {
        emitter.onSuccess(
            PurchaseHistoryResult(billingResult, list as List<PurchaseHistoryRecord>)
        )
    }

    /**
     * 处理订单 确认订单
     */
    private fun acknowledgePending(purchasesResult2: PurchasesResult, it: ObservableEmitter<PurchasesResult>) {
        // An empty purchase list passes straight through without calling the client.
        val list = purchasesResult2.purchasesList
        if (list.isEmpty()) {
            it.onNext(purchasesResult2)
            return
        }
        // Subscription ids are excluded from acknowledgement here, unlike in processPurchases.
        // With no skuIdsListener, every purchase counts as non-subscription.
        val subsSkuIds = skuIdsListener?.getSubsSkuIds()
        val ackList = mutableListOf<String>()
        for (purchase in list) {
            val isSubs = subsSkuIds?.contains(purchase.products[0]) == true
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged && !isSubs) {
                ackList.add(purchase.purchaseToken)
            }
        }
        // If nothing needs acknowledging, the query result is emitted unchanged.
        if (ackList.isEmpty()) {
            it.onNext(purchasesResult2)
            return
        }
        // Once acknowledgement runs, the callback's result is emitted instead of the original
        // query result. On OK it is repacked into a new PurchasesResult, otherwise it is passed on
        // as is. With a null client, nothing is emitted.
        billingClient?.acknowledgePurchases(ackList) { purchasesResult: PurchasesResult ->
            val billingResult = purchasesResult.billingResult
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                it.onNext(PurchasesResult(billingResult, purchasesResult.purchasesList))
            } else {
                it.onNext(purchasesResult)
            }
        }
    }

    private fun processPurchasesResult(purchasesResult: PurchasesResult): Observable<PurchasesResult> {
        // If acknowledgement throws, onErrorReturn emits the untouched query result instead of an
        // error.
        return Observable.create { it: ObservableEmitter<PurchasesResult> ->
            acknowledgePending(purchasesResult, it)
        }.onErrorReturn { p1: Throwable? -> purchasesResult }
    }

    fun consumePurchase(purchase: Purchase) {
        billingClient?.consumePurchase(purchase)
    }

    private object PurchaseTokenMapper : Function1<List<Purchase>, SingleSource<List<String>>> {
        /**
         * Collects the token of every purchase, consumes them all in one client call, and succeeds
         * with the token list the callback returns. It notifies consumeListener with code 0 for
         * each returned token.
         */
        override fun invoke(purchases: List<Purchase>): SingleSource<List<String>> {
            return Single.create { emitter: SingleEmitter<List<String>> ->
                val tokens = mutableListOf<String>()
                for (purchase in purchases) {
                    tokens.add(purchase.purchaseToken)
                }
                billingClient?.consumePurchases(tokens) { results: List<String> ->
                    for (purchaseToken in results) {
                        consumeListener?.onConsumeResult(0 , purchaseToken)
                    }
                    emitter.onSuccess(results)
                }
            }
        }
    }

    internal fun consumeAsync(purchasesList: List<Purchase>) {
        // Consumption runs on io and the result is handled on the main thread. Returned strings
        // are removed from consumedTokens, and errors are ignored.
        Single.just(purchasesList)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { purchases -> PurchaseTokenMapper(purchases) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<List<String>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(tokens: List<String>) {
                    for (token in tokens) {
                        consumedTokens.remove(token)
                    }
                }
                override fun onError(e: Throwable) {}
            })
    }


    /**
     * 起订google
     */
    fun launchBillingFlow(
        activity: Activity,
        productDetails: ProductDetails,
        isPrimary: Boolean,
        obfuscatedAccountId: String?,
        obfuscatedProfileId: String?,
        autoConsumed: Boolean,
        isUpgrade: Boolean,
        oldPurchaseToken: String?,
    ) {
        val billingClient2 = billingClient
        // A created-but-unready client leaves all state unchanged and launches nothing. Otherwise
        // autoConsume, productDetails and consumedTokens are set before launching, so the later
        // purchase update reads values from this call.
        if (billingClient2 == null || billingClient2.isReady()) {
            autoConsume = autoConsumed
            this.productDetails = productDetails
            if (isPrimary) {
                consumedTokens.add(productDetails.productId)
            }
            billingClient?.launchBillingFlow(
                activity,
                productDetails,
                obfuscatedAccountId,
                obfuscatedProfileId,
                autoConsumed,
                isUpgrade,
                oldPurchaseToken
            )
        }
    }

    private fun queryPurchasesSingle(listener: BillingPurchasesResultListener?): Single<PurchasesResult> {
        return Single.create { it: SingleEmitter<PurchasesResult> ->
            queryPurchasesWith(listener, it)
        }
    }

    fun queryPurchaseHistoryRx(): Single<PurchaseHistoryResult> {
        return Single.create { it: SingleEmitter<PurchaseHistoryResult> ->
            emitPurchaseHistory(it)
        }
    }

    /**
     * True only when a client exists and reports ready.
     */
    fun isReady(): Boolean {
        val billingClient2 = billingClient
        if (billingClient2 == null || !billingClient2.isReady()) {
            return false
        }
        return true
    }

    fun isProductSupported(sku: String?): Boolean {
        if (sku == null) {
            return false
        }
        // The sku string is passed to isFeatureSupported. A null sku or a missing client gives
        // false.
        return billingClient?.isFeatureSupported(sku) == true
    }

    /**
     * 向 google 请求商品信息 协程
     */
    suspend fun queryInAppProductDetails(): ProductDetailsResult? {
        return withContext(Dispatchers.IO) {
            val skuList = mutableListOf<String>()
            // Subscription ids and in-app ids are merged into one list, and the whole list is
            // queried with the INAPP type.
            skuIdsListener?.getSubsSkuIds()?.takeIf { it.isNotEmpty() }?.let { skuList.addAll(it) }
            skuIdsListener?.getInAppSkuIds()?.takeIf { it.isNotEmpty() }?.let { skuList.addAll(it) }
            // Returns null when no ids are configured or no client exists, so callers must handle
            // null.
            return@withContext if (skuList.isEmpty()) {
                return@withContext null
            } else {
                val client = billingClient
                if (client != null) {
                    client.queryProductDetails(BillingClient.ProductType.INAPP, skuList)
                } else {
                    return@withContext null
                }
            }
        }
    }

    fun queryProductDetails(productType: String, productSkuList: MutableList<String>?, listener: ProductDetailsResponseListener?) {
        if (productSkuList == null || productSkuList.isEmpty()) {
            // Throws NullPointerException if listener is null. Otherwise createResult turns
            // FEATURE_NOT_SUPPORTED into ERROR, so the listener sees ERROR with an empty list.
            listener!!.onProductDetailsResponse(createResult(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED), mutableListOf())
            return
        }
        val billingClient2 = billingClient
        if (billingClient2 == null || billingClient2.isReady()) {
            // Results go to the listener through notifyProductDetails. With a null client, nothing
            // is queried and the listener is never called.
            billingClient?.querySkuDetails(
                productType,
                productSkuList
            ) { billingResult, list -> notifyProductDetails(listener, billingResult, list) }
        } else {
            // Only a created-but-unready client lands here and gets SERVICE_DISCONNECTED with an
            // empty list.
            listener?.onProductDetailsResponse(createResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), mutableListOf())
        }
    }

    /**
     * 向 google 请求商品信息 协程
     */
    suspend fun querySubsProductDetails(): ProductDetailsResult? {
        return withContext(Dispatchers.IO) {
            val skuList = mutableListOf<String>()
            // The ids queried with the SUBS type come from getPurchaseTokens. null is returned
            // when that list is empty or missing, or when no client exists.
            skuIdsListener?.getPurchaseTokens()?.takeIf { it.isNotEmpty() }?.let { skuList.addAll(it) }
            return@withContext if (skuList.isEmpty()) {
                return@withContext null
            } else {
                val client = billingClient
                if (client != null) {
                    client.queryProductDetails(BillingClient.ProductType.SUBS, skuList)
                } else {
                    return@withContext null
                }
            }
        }
    }


}
