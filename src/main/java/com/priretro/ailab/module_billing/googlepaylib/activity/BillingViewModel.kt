/*
 * A ViewModel that connects the UI to BillingManager: startBilling registers a listener, asks
 * BillingManager to restore purchases and posts the current product list. The listener's callbacks
 * then push results into LiveData. Each purchase result is also logged as a Subscription_Success
 * or Subscription_Fail analytics event, built from entrance, type and commodityType, which callers
 * set before buying. onCleared removes the listener again.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import analytics2.EventHelper
import app.billing.BillingManager
import app.pricing.PriceFormatter
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import com.jallarix.support.ktx.appContext
import sku.SkuDetail
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BillingViewModel : ViewModel() {
    companion object {
        const val TAG = "BillingViewModel"
        /**
         * errorCodeName matches a purchase status against these values, so a status of 1 is
         * reported as "USER_CANCELED". They are vars, and the match uses whatever values they hold
         * at that moment.
         */
        var serviceTimeoutCode = -3
        var serviceFeatureNotSupportedCode = -2
        var serviceDisconnectedCode = -1
        var userCanceledCode = 1
        var serviceUnavailableCode = 2
        var billingUnavailableCode = 3
        var itemUnavailableCode = 4
        var developerErrorCode = 5
        var errorCode = 6
        var itemAlreadyOwnedCode = 7
        var itemNotOwnedCode = 8
    }

    private val _productsLiveData = MutableLiveData<List<SkuDetail>>()
    val productsLiveData: LiveData<List<SkuDetail>>
        get() = _productsLiveData

    private val _subscribedLiveData = MutableLiveData<Boolean>()
    val subscribedLiveData: LiveData<Boolean>
        get() = _subscribedLiveData

    private val _purchaseResultLiveData = MutableLiveData<Boolean>()
    val purchaseResultLiveData: LiveData<Boolean>
        get() = _purchaseResultLiveData
    /**
     * This is exposed as mutable, unlike the fields above. It is set to true from a background
     * coroutine after a paid purchase.
     */
    val purchaseDialogLiveData = MutableLiveData<Boolean>()

    /**
     * Failure events and subscriptionType both read this field. While it is null, no
     * Subscription_Fail event is logged and subscription_type is "".
     */
    var selectedProduct: SkuDetail? = null

    /**
     * These defaults are copied into every analytics event, so callers should overwrite them
     * before starting a purchase.
     */
    var commodityType = "yearly"
    var type = "subscribe"
    var entrance = "home"

    /**
     * The listener is added before restorePurchases so that callbacks triggered by the restore
     * reach it. The list posted here is whatever BillingManager returns right now, and
     * onClientReady posts it again later.
     */
    fun startBilling() {
        BillingManager.addListener(billingListener)
        BillingManager.restorePurchases(false, true)
        _productsLiveData.postValue(BillingManager.getSkuDetailList())
    }

    /**
     * This runs inside the coroutine launched by onPurchaseResult and forwards isPaid = true to
     * refreshBilling.
     */
    suspend fun refreshAfterPurchase() {
        refreshBilling(isPaid = true)
    }

    /**
     * Both flags are passed unchanged to BillingManager.restorePurchases.
     */
    fun refreshBilling(isPaid: Boolean = false, refreshProductList: Boolean = false) {
        BillingManager.restorePurchases(isPaid, refreshProductList)
    }

    /**
     * This pairs with the addListener call in startBilling.
     */
    override fun onCleared() {
        super.onCleared()
        BillingManager.removeListener(billingListener)
    }

    private val billingListener = object : BillingClientListener {
        override fun onPurchaseResult(
            status: Int,
            isPaid: Boolean,
            skuId: String?,
            orderId: String?
        ) {
            this@BillingViewModel.run {
                if (isPaid) {
                    // postValue is used because the coroutine may run off the main thread.
                    GlobalScope.launch {
                        Log.d("purchase", "购买后调用显示弹窗")
                        purchaseDialogLiveData.postValue(true)
                        refreshAfterPurchase()
                    }
                    (hashMapOf<String, String>(
                        "entrance" to entrance,
                        "type" to type,
                        "commodity_type" to commodityType,
                        "SKU_id" to "$skuId",
                        "order_id" to "$orderId",
                        "subscription_type" to subscriptionType
                    )).apply {
                        // Credit amount granted by the purchased SKU
                        val credit = when (skuId) {
                            "319_30_credits_v2" -> "30"
                            "319_100_credits_v2" -> "100"
                            "319_200_credits_v2" -> "200"
                            "319_500_credits_v2" -> "500"
                            "319_1200_credits_v2" -> "1200"
                            else -> "0"
                        }
                        // The credit key is added only for the listed SKUs. For example,
                        // "319_100_credits_v2" adds credit "100", while any other SKU leaves the
                        // key out.
                        if (credit != "0") {
                            put("credit", credit)
                        }
                    }.also {
                        // The string templates above turn a null skuId or orderId into the text
                        // "null".
                        EventHelper.logEvent(
                            "Subscription_Success",
                            it
                        )
                    }
                } else {
                    // The failure event takes its SKU from selectedProduct, not from the callback,
                    // which supplies none.
                    selectedProduct?.let {
                        (hashMapOf<String, String>(
                            "entrance" to entrance,
                            "type" to type,
                            "commodity_type" to commodityType,
                            "SKU_id" to "${it.skuId}",
                            "reason" to errorCodeName(status),
                            "subscription_type" to subscriptionType
                        )).apply {
                            // Inside apply the receiver is the map, so `it` here still means the
                            // SkuDetail from the enclosing let.
                            val credit = when (it.skuId) {
                                "319_30_credits_v2" -> "30"
                                "319_100_credits_v2" -> "100"
                                "319_200_credits_v2" -> "200"
                                "319_500_credits_v2" -> "500"
                                "319_1200_credits_v2" -> "1200"
                                else -> "0"
                            }
                            if (credit != "0") {
                                put("credit", credit)
                            }
                        }.also {
                            EventHelper.logEvent(
                                "Subscription_Fail",
                                it
                            )
                        }
                    }
                }
            }
        }

        // fromBuy separates the fetch that follows a purchase from an ordinary restore.
        override fun onFetchPurchase(fromBuy: Boolean) {
            if (fromBuy) {
                // After a buy the purchases were fetched again: the purchase went through;
                // subscribedLiveData keeps its last value.
                _purchaseResultLiveData.postValue(true)
            } else {
                // An ordinary restore sets the subscribed state from BillingManager.isPurchased().
                if (BillingManager.isPurchased()) {
                    _subscribedLiveData.postValue(true)
                } else {
                    _subscribedLiveData.postValue(false)
                }
            }
        }

        // This re-posts the product list once the billing client is ready, replacing the list
        // posted by startBilling.
        override fun onClientReady() {
            val list = BillingManager.getSkuDetailList()
            _productsLiveData.postValue(list)
        }
    }

    /**
     * The value is recomputed on each access. If the selected product has a trial (days > 0, for
     * example a 3-day trial), the result is "freetrial"; otherwise it is "paydirectly".
     */
    val subscriptionType: String
        get() {
            selectedProduct?.let {
                return if (PriceFormatter.buildSubscriptionDetail(it, false, appContext()).days > 0) {
                    "freetrial"
                } else {
                    "paydirectly"
                }
            } ?: return ""
        }

    /**
     * The when takes the first match against the companion values. A status matching none of them,
     * such as 99, becomes "UNKNOWN".
     */
    private fun errorCodeName(code: Int) = when (code) {
        serviceTimeoutCode -> "SERVICE_TIMEOUT"
        serviceFeatureNotSupportedCode -> "FEATURE_NOT_SUPPORTED"
        serviceDisconnectedCode -> "SERVICE_DISCONNECTED"
        userCanceledCode -> "USER_CANCELED"
        serviceUnavailableCode -> "SERVICE_UNAVAILABLE"
        billingUnavailableCode -> "BILLING_UNAVAILABLE"
        itemUnavailableCode -> "ITEM_UNAVAILABLE"
        developerErrorCode -> "DEVELOPER_ERROR"
        errorCode -> "ERROR"
        itemAlreadyOwnedCode -> "ITEM_ALREADY_OWNED"
        itemNotOwnedCode -> "ITEM_NOT_OWNED"
        else -> "UNKNOWN"
    }


}
