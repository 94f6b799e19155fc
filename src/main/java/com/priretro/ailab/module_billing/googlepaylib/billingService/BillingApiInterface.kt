/*
 * Declares a Google Play Billing service that also acts as the billing client's own
 * connection-state and purchase-update listener. Callers use it to set up with a Context, query
 * product details, current purchases and purchase history, check readiness and feature support,
 * and end the connection.
 */
package com.priretro.ailab.module_billing.googlepaylib.billingService

import android.content.Context
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingPurchasesResultListener
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Google计费服务接口
 * */
interface BillingApiInterface : BillingClientStateListener, PurchasesUpdatedListener {

    fun init(context: Context)

    fun queryPurchaseHistory(purchasesUpdatedListener: PurchaseHistoryResponseListener)

    /**
     * The listener is nullable, so a caller may query purchases of a given product type without
     * receiving the result.
     */
    fun queryPurchases(skuType: String, purchasesEventListener: BillingPurchasesResultListener?)

    fun querySkuDetails(skuType: String, skuList: MutableList<String>, responseListener: ProductDetailsResponseListener)

    /** 检查服务可正常连接 */
    fun isReady(): Boolean

    /**
     * Sets both purchase listeners in one call; only the second may be null.
     */
    fun setPurchaseListeners(
            purchasesUpdatedListener: PurchasesUpdatedListener,
            purchasesEventListener: BillingPurchasesResultListener?
    )

    fun isFeatureSupported(feature: String): Boolean

    fun endConnection()
}
