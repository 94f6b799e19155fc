/*
 * Writes the queried credit values to local storage and then signals the shared view model to
 * refresh.
 */
package com.priretro.ailab.creation.child

import app.billing.BillingManager
import app.database.AppDatabases
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse
import kotlinx.coroutines.delay

internal suspend fun SyncCreditCoroutine(response: BillingCreditQueryDeviceResponse, fragment: DesFragment) {
    if (response.data.isNotEmpty()) {
        // Entries keyed credit are stored as the credit count and freeTry sets
        // BillingManager.freeTryCount; other keys are ignored, and an empty list stores zero
        // credits.
        response.data.forEach { device ->
            if (device.key == "credit") {
                AppDatabases.creditDatabase.creditInfoDao().insertCreditInfo(device.leftValue.toInt())
            } else if (device.key == "freeTry") {
                BillingManager.freeTryCount = device.leftValue.toInt()
            }
        }
    } else {
        AppDatabases.creditDatabase.creditInfoDao().insertCreditInfo(0)
    }
    delay(500)
    fragment.sharedViewModel?.postRefreshing(true)
}
