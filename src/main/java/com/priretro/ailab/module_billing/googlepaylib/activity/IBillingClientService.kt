/*
 * ARouter provider contract for the payment client, implemented by BillingClientImpl, whose init
 * comes from IProvider. Calls without arguments default to reporting in isPurchased and to false
 * for both restorePurchase flags.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.app.Activity
import com.priretro.ailab.module_billing.googlepaylib.bean.PayMessage
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import com.alibaba.android.arouter.facade.template.IProvider
import sku.SkuDetail

interface IBillingClientService : IProvider {
    fun pay(activity: Activity, payMessage: PayMessage)
    fun addBillingClientListener(listener: BillingClientListener)
    fun removeBillingClientListener(listener: BillingClientListener)
    fun getSkuDetailList(): List<SkuDetail>
    fun isPurchased(needReport:Boolean = true): Boolean
    fun isSupportPay(): Boolean
    fun restorePurchase(fromBuy: Boolean = false, needFetchCredit: Boolean = false)
}
