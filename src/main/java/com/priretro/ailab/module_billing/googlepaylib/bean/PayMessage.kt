/*
 * Holds one purchase request: a required SKU id plus auto-consume, upgrade and old-token settings,
 * which all have defaults.
 */
package com.priretro.ailab.module_billing.googlepaylib.bean

import androidx.annotation.Keep

@Keep
data class PayMessage(
    val skuId: String,
    val autoConsume: Boolean = false,
    val isUpgrade: Boolean = false,
    val oldPurchaseToken:String? = null
)
