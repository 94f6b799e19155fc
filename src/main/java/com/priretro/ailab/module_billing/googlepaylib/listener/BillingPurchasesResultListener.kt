/*
 * Adds three more notifications to Play Billing's purchase-update callback: queried purchases,
 * restored purchases and purchase history. Each of these three methods takes only nullable
 * arguments, so implementers must handle a missing result or list.
 */
package com.priretro.ailab.module_billing.googlepaylib.listener

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener

interface BillingPurchasesResultListener : PurchasesUpdatedListener {

    /**
     * 查询到的内购项通知
     */
    fun onQueryPurchasesResult(result: PurchasesResult?)

    /**
     * 恢复购买Item通知
     */
    fun onRestorePurchasesResult(result: PurchasesResult?)

    /**
     * 购买记录通知
     */
    fun onPurchaseHistoryResult(
        billingResult: BillingResult?,
        purchaseHistoryRecordList: List<PurchaseHistoryRecord>?
    )
}
