/*
 * Mutable record of one purchase's state; every field defaults to null, false or zero, so an empty
 * instance can be created and filled in field by field.
 */
package com.priretro.ailab.module_billing.googlepaylib.bean

import androidx.annotation.Keep

@Keep
data class PurchaseBean(
    var id: String? = null,
    var name: String? = null,
    var isValid: Boolean = false,
    var isAutoRenewing: Boolean = false,
    var endTimestamp: Long = 0,
    var purchaseToken: String? = null,
    var purchaseState: Int = 0,
    /** 是否已确认（acknowledge） */
    var isAcknowledged: Boolean = false,
    /** 是否处于试用期 */
    var isTrialPeriod: Boolean = false,
    /** 订单 ID */
    var orderId: String? = null
)
