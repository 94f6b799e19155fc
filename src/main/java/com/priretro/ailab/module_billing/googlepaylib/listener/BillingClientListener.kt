package com.priretro.ailab.module_billing.googlepaylib.listener

/**
 * onFetchPurchase defaults fromBuy to false, so a call without an argument counts as the
 * initialization path.
 */
interface BillingClientListener {

    /**
     * Google服务建立之后
     */
    fun onClientReady()

    /**
     * Fetch notifications whether exist a purchase
     *
     * @param fromBuy **true**: from buy event;
     *                **false**: from initialization event;
     */
    fun onFetchPurchase(fromBuy: Boolean = false)

    /**
     * @param code response code of result
     */
    fun onPurchaseResult(code: Int, isSuccess: Boolean, skuId: String?, orderId: String?)
}
