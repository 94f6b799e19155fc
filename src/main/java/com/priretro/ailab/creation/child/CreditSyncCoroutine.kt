/*
 * Stores the balances returned by a device credit query in local storage and then asks the
 * fragment's view model to refresh. sync() suspends, so it must run inside a coroutine.
 */
package com.priretro.ailab.creation.child

import app.billing.BillingManager
import app.database.AppDatabases
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse
import kotlinx.coroutines.delay

internal class CreditSyncCoroutine {
    private var response: com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse
    private var fragment: LyricFragment

    constructor(
        response: com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse,
        fragment: LyricFragment
    ) {
        this.response = response
        this.fragment = fragment
    }

    suspend fun sync() {
        // Store the queried balances, then ask the view model to refresh
        if (!response.data.isEmpty()) {
            response.data.forEach {
                if (it.key == "credit") {
                    AppDatabases.getCreditDatabase().creditInfoDao()
                        .insertCreditInfo(it.leftValue.toInt())
                } else if (it.key == "freeTry") {
                    BillingManager.freeTryCount = it.leftValue.toInt()
                }
            }

        } else {
            // An empty result is stored as a balance of 0.
            AppDatabases.getCreditDatabase().creditInfoDao().insertCreditInfo(0)
        }

        // Suspends for 500 ms before the refresh request, without blocking the thread.
        delay(500)
        val vm = fragment.creationViewModel
        vm?.postRefreshing(true)
    }
}
