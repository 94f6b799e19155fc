/*
 * Passed by BillingClientImpl.init to the billing client, supplying the constructor Context and a
 * fresh SkuIdsListenerImpl on each getSkuIdsListener call.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.content.Context
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientDataListener
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingSkuIdsListener

class ClientDataListenerImpl(private val mContext: Context): BillingClientDataListener {
    override val context: Context
        get() = mContext

    override fun getSkuIdsListener(): BillingSkuIdsListener {
        return SkuIdsListenerImpl()
    }

}
