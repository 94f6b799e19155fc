/*
 * Implements IBillingClientService by forwarding every call to BillingClientHolder, so the class
 * keeps no state of its own beyond the ProductIds instance in its companion object. init wraps the
 * Context in a ClientDataListenerImpl for the holder. That listener supplies SkuIdsListenerImpl,
 * which reads its id lists back from mBillingSkuProvider.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.app.Activity
import android.content.Context
import app.billing.ProductIds
import com.priretro.ailab.module_billing.googlepaylib.bean.PayMessage
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import sku.SkuDetail
import client.BillingClientHolder

class BillingClientImpl : IBillingClientService {

    companion object {
        /**
         * Shared across the module: SkuIdsListenerImpl reads creditIds and subscriptionIds from
         * this one instance.
         */
        internal val mBillingSkuProvider = ProductIds()
    }

    override fun addBillingClientListener(listener: BillingClientListener) {
        BillingClientHolder.addListener(listener)
    }

    override fun init(context: Context) {
        BillingClientHolder.init(ClientDataListenerImpl(context))
    }

    override fun pay(activity: Activity, payMessage: PayMessage) {
        BillingClientHolder.pay(activity, payMessage)
    }

    override fun removeBillingClientListener(listener: BillingClientListener) {
        BillingClientHolder.removeListener(listener)
    }

    override fun getSkuDetailList(): List<SkuDetail> {
        return BillingClientHolder.getSkuDetailList()
    }

    override fun isPurchased(needReport: Boolean): Boolean {
        return BillingClientHolder.isPurchased(needReport)
    }

    override fun isSupportPay(): Boolean {
        return BillingClientHolder.isPaymentSupported()
    }

    override fun restorePurchase(fromBuy: Boolean, needFetchCredit: Boolean) {
        BillingClientHolder.restorePurchases(fromBuy, needFetchCredit)
    }
}
