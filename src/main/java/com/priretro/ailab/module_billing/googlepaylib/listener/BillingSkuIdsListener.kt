/*
 * Supplies in-app and subscription product IDs, one product ID, an order ID and purchase tokens;
 * any of these may be null.
 */
package com.priretro.ailab.module_billing.googlepaylib.listener

interface BillingSkuIdsListener {

    fun getInAppSkuIds(): List<String>?

    fun getSubsSkuIds(): List<String>?

    fun getSkuId(): String?

    fun getOrderId(): String?

    fun getPurchaseTokens(): List<String>?
}
