/*
 * Receives the device credit query result and, only when it reports success with a non-empty data
 * list, hands it to SyncCreditCoroutine on an IO coroutine in the fragment's scope.
 */
package com.priretro.ailab.creation.child

import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class BillingResponseHandler(private val fragment:  DesFragment) :
    (BillingCreditQueryDeviceResponse) -> Unit {
    override fun invoke(billingResponse: BillingCreditQueryDeviceResponse) {
        if (billingResponse.success && billingResponse.data.isNotEmpty()) {
            fragment.scope.launch(Dispatchers.IO){
                SyncCreditCoroutine(billingResponse, fragment)
            }
        }
    }
}
