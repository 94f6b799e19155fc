/*
 * Answers the billing client's id queries. It returns no in-app ids, and subscription ids from the
 * shared ProductIds creditIds. It also gives the UserSession device id and the current zone value,
 * and subscriptionIds as purchase tokens. The two nullable getters return null when no device user
 * or zone is set.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import com.priretro.ailab.module_billing.googlepaylib.listener.BillingSkuIdsListener
import route.RouteManagerApi
import session.UserSession

class SkuIdsListenerImpl: BillingSkuIdsListener {

    override fun getInAppSkuIds(): List<String> {
        return emptyList()
    }

    override fun getSubsSkuIds(): List<String> {
        return BillingClientImpl.mBillingSkuProvider.creditIds
    }

    override fun getSkuId(): String? {
        return UserSession.getDeviceUserInfo()?.deviceId
    }

    override fun getOrderId(): String? {
        return RouteManagerApi.getCurrentZone()?.value()
    }

    override fun getPurchaseTokens(): List<String> {
        return BillingClientImpl.mBillingSkuProvider.subscriptionIds
    }

}
