/*
 * Gives billing code a Context and the source of product IDs.
 */
package com.priretro.ailab.module_billing.googlepaylib.listener

import android.content.Context

interface BillingClientDataListener {

    val context: Context

    fun getSkuIdsListener(): BillingSkuIdsListener
}
