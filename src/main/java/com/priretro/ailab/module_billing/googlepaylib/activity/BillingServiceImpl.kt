/*
 * ARouter service registered at /billingservice/billing that answers purchase and free-trial
 * queries by delegating to BillingManager; its init does nothing.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.content.Context
import app.billing.BillingManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.valmenix.zoo.base.device.IBillingService

@Route(name = "vip服务", path = "/billingservice/billing")
class BillingServiceImpl : IBillingService {
    override fun init(context: Context?) {

    }

    override fun isPurchased(needReport: Boolean): Boolean {
        return BillingManager.isPurchased(needReport)
    }

    override fun isTrialPeriod(): Boolean {
        return BillingManager.hasFreeTrial()
    }
}
