/*
 * Applies a device credit query reply: a credit entry is written to the credit database and a
 * freeTry entry sets BillingManager's free-try count. An empty reply stores zero credit. In both
 * cases the fragment's view model is told to refresh after half a second.
 */
package com.priretro.ailab.aicover

import app.billing.BillingManager
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse
import app.database.AppDatabases
import kotlinx.coroutines.delay

internal class ApplyCreditQueryCoroutine(
    private val response: BillingCreditQueryDeviceResponse,
    private val fragment: AiCoverFragment
) {

    suspend fun run() {
        if (response.data.isNotEmpty()) {
            for (deviceData in response.data) {
                // Entries with any other key are skipped.
                when {
                    deviceData.key == "credit" -> {
                        AppDatabases.getCreditDatabase()
                            .creditInfoDao()
                            .insertCreditInfo(deviceData.leftValue.toInt())
                    }
                    deviceData.key == "freeTry" -> {
                        BillingManager.freeTryCount = deviceData.leftValue.toInt()
                    }
                }
            }
        } else {
            AppDatabases.getCreditDatabase().creditInfoDao().insertCreditInfo(0)
        }
        delay(500L)
        fragment.viewModel?.postRefreshing(true)
    }
}
