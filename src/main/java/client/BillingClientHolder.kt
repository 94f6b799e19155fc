/*
 * Singleton glue between BillingManager2 and the app's billing state. init stores the data
 * listener and starts BillingManager2 with the listener's context, SKU ids and connectionListener.
 * A successful connection then starts loadProducts and restorePurchases(false, false). The results
 * go into BillingManager's skuDetails and purchaseBeans, which the getters here read, and
 * BillingListenerRegistry tells the listeners. Before these have run, the getters read whatever
 * BillingManager already holds.
 */
package client

import android.app.Activity
import app.billing.BillingManager
import app.billing2.BillingListenerRegistry
import app.billing2.BillingManager2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.priretro.ailab.module_billing.googlepaylib.bean.PayMessage
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientDataListener
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingConnectionListener
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderChecker
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderReporter
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sku.SkuDetail

/**
 * Joins the Play Billing engine (BillingManager2) to the app: once the client connects it loads
 * the products and the purchases, has the server check the purchases (BillingOrderChecker) and
 * keeps the result in BillingManager, telling the registered listeners.
 */
object BillingClientHolder {

    /**
     * Set by init.
     */
    var dataListener: BillingClientDataListener? = null

    private val connectionListener = object : BillingConnectionListener {
        override fun onConnected() {}

        override fun onDisconnected() {}

        // Only a successful setup loads data. A failure, onConnected and onDisconnected do nothing
        // here, and this object never retries.
        override fun onConnectionFinished(success: Boolean, message: String?) {
            if (success) {
                loadProducts()
                restorePurchases(false, false)
            }
        }
    }

    fun init(listener: BillingClientDataListener) {
        dataListener = listener
        BillingManager2.initialize(listener.context, listener.getSkuIdsListener(), connectionListener)
    }

    fun addListener(listener: BillingClientListener) = BillingListenerRegistry.addListener(listener)

    fun removeListener(listener: BillingClientListener) = BillingListenerRegistry.removeListener(listener)

    fun pay(activity: Activity, payMessage: PayMessage) = BillingManager2.pay(activity, payMessage)

    fun getSkuDetailList(): List<SkuDetail> = BillingManager.skuDetails

    /**
     * Reads only the beans kept by the last completed server check, not Play itself.
     */
    fun isPurchased(needReport: Boolean): Boolean = BillingManager.purchaseBeans.any { it.isValid }

    fun isPaymentSupported(): Boolean = BillingManager2.isReady()

    private fun loadProducts() {
        // Each call starts a new Main-dispatcher scope, and the two queries run one after the
        // other. A null result from either counts as no products. For example, 2 subscriptions and
        // 3 in-app products give 5 SkuDetails, subscriptions first.
        CoroutineScope(Dispatchers.Main).launch {
            val subs = BillingManager2.querySubsProductDetails()?.productDetailsList.orEmpty()
            val inApp = BillingManager2.queryInAppProductDetails()?.productDetailsList.orEmpty()
            BillingManager.skuDetails = (subs + inApp).map { SkuDetail(it) }
            BillingListenerRegistry.notifyDataRefreshed()
        }
    }

    /**
     * Reads the account's purchases from Play, has the server check them and keeps the valid
     * ones; the listeners then hear onFetchPurchase(fromBuy).
     */
    fun restorePurchases(fromBuy: Boolean, needFetchCredit: Boolean) {
        // Every path ends in notifyConnectionChanged(fromBuy): a failed query, no purchases, a
        // server answer or a server error. A caller waiting after a buy is always told.
        BillingManager2.queryPurchases { billingResult, list ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                BillingListenerRegistry.notifyConnectionChanged(fromBuy)
                return@queryPurchases
            }
            val purchases: List<Purchase> = list.orEmpty()
            // The raw Play purchases are stored at once, while purchaseBeans change only when the
            // server answers.
            BillingManager.setPurchases(purchases)
            if (purchases.isEmpty()) {
                // With no purchases the beans are cleared, so isPurchased turns false.
                BillingManager.purchaseBeans = emptyList()
                BillingListenerRegistry.notifyConnectionChanged(fromBuy)
            } else {
                // On a server error the previous beans stay as they were.
                BillingOrderChecker.checkPurchaseOrders(purchases)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ beans ->
                        BillingManager.purchaseBeans = beans
                        BillingListenerRegistry.notifyConnectionChanged(fromBuy)
                    }, { BillingListenerRegistry.notifyConnectionChanged(fromBuy) })
            }
            // Reached only when the query succeeded, and it does not wait for the server check to
            // finish.
            if (needFetchCredit) BillingOrderReporter.reportPendingOrders()
        }
    }
}
