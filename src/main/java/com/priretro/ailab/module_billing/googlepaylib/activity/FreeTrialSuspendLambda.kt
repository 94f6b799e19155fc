package com.priretro.ailab.module_billing.googlepaylib.activity

import app.billing.BillingManager
import app.kv.AppPrefs

// Marks the free trial as used while a trial period is active.
internal fun freeTrialSuspendLambda() {
    if (BillingManager.hasFreeTrial()) {
        // This only ever writes true, so the mark persists once set.
        AppPrefs.putBoolean("KEY_FREE_TRY_USED", true)
    }
}
