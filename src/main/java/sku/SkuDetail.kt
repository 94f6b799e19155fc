package sku

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import product.Product

/**
 * A product as the paywalls show it: Play's ProductDetails with its price read out. A
 * subscription's price is the last pricing phase of its first offer (the phase that recurs).
 */
class SkuDetail(val productDetails: ProductDetails) : Product {

    override val id: String get() = productDetails.productId
    val skuId: String get() = id
    val sku: String get() = id
    val productId: String get() = id

    /** BillingClient.ProductType: "subs" or "inapp". */
    val type: String get() = productDetails.productType
    val subscriptionOfferDetails: List<ProductDetails.SubscriptionOfferDetails>? =
        productDetails.subscriptionOfferDetails

    private val mainPhase: ProductDetails.PricingPhase?
        get() = subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()

    /** The store's price text, e.g. "$4.99". */
    val price: String
        get() = if (type == BillingClient.ProductType.SUBS) mainPhase?.formattedPrice ?: ""
        else productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: ""

    val priceMicros: Long
        get() = if (type == BillingClient.ProductType.SUBS) mainPhase?.priceAmountMicros ?: 0L
        else productDetails.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L

    val currency: String
        get() = if (type == BillingClient.ProductType.SUBS) mainPhase?.priceCurrencyCode ?: ""
        else productDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""

    fun productId(): String = id
    fun formattedPrice(): String = price
    fun priceAmountMicros(): Long = priceMicros
}
