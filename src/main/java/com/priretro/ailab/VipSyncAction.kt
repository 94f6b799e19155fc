/*
 * Each invocation asks the billing order reporter to report its pending orders.
 */
package com.priretro.ailab

import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderReporter

class VipSyncAction {
    operator fun invoke() {
        BillingOrderReporter.reportPendingOrders()
    }
}
