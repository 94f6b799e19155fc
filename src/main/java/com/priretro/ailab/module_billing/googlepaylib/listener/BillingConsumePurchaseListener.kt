/*
 * Reports a consume call's response code and its nullable purchase token.
 */
package com.priretro.ailab.module_billing.googlepaylib.listener

interface BillingConsumePurchaseListener {

    fun onConsumeResult(code: Int, purchaseToken: String?)
}
