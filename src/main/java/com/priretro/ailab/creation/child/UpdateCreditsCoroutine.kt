/*
 * Saves the credit and free-try counts from a device credit query, and stores zero credit when the
 * response has no entries. It then signals the view model to refresh after a short pause.
 */
package com.priretro.ailab.creation.child

import app.billing.BillingManager
import app.database.AppDatabases
import kotlinx.coroutines.delay
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse

/**
 * Stores the queried credit and free-try counts, then refreshes the view model.
 */
suspend fun updateCredits(it: BillingCreditQueryDeviceResponse, fragment: ImageFragment) {
    if (it.data.isNotEmpty()) {
        // Entries with any key other than "credit" or "freeTry" are ignored.
        for (value in it.data) {
            if (value.key == "credit") {
                AppDatabases.getCreditDatabase().creditInfoDao().insertCreditInfo(value.leftValue.toInt())
            } else if (value.key == "freeTry") {
                BillingManager.freeTryCount = value.leftValue.toInt()
            }
        }
    } else {
        AppDatabases.getCreditDatabase().creditInfoDao().insertCreditInfo(0)
    }

    // The refresh is posted 500 ms after the writes, and it is skipped if the view model is null.
    delay(500)
    fragment.sharedViewModel?.postRefreshing(true)
}
