package com.priretro.ailab.dialog

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.billing.BillingManager
import app.billing2.PurchaseUtils
import backend.BackendStandIn
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInPlayStore
import com.priretro.ailab.HomeActivity
import com.priretro.ailab.creation.child.DesFragment
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import com.valmenix.module_edit.R
import host.Routes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import session.UserSession

/**
 * The popups home shows when a subscriber's credits don't cover a song: buy credits, or see more
 * offers; for a trial subscriber, the upgrade to the paid year.
 */
@RunWith(RobolectricTestRunner::class)
class BillingDialogsTest {

    private val backend = BackendStandIn.shared()
    private val app = RuntimeEnvironment.getApplication()
    private val purchases = mutableListOf<Boolean>()
    private val listener = object : BillingClientListener {
        override fun onClientReady() {}
        override fun onFetchPurchase(fromBuy: Boolean) {}
        override fun onPurchaseResult(code: Int, isSuccess: Boolean, skuId: String?, orderId: String?) {
            purchases += isSuccess
        }
    }

    @Before
    fun setUp() {
        Routes.restart(app)
    }

    @After
    fun tearDown() {
        BillingManager.removeListener(listener)
        StandInPlayStore.resetForTest()
        PurchaseUtils.googleAndroidId = null
    }

    /** The account subscribes to [productId]; home's describe page commits a song that its one credit doesn't cover. */
    private fun aSongTheCreditsDoNotCover(productId: String) {
        host.await("the billing client") { BillingManager.isPaymentSupported() }
        StandInPlayStore.setPurchaseForTest(BillingClient.ProductType.SUBS, Purchase(
            """{"orderId":"GPA.9","productId":"$productId","purchaseTime":${System.currentTimeMillis()},""" +
                """"purchaseState":0,"purchaseToken":"token-9","autoRenewing":true,"acknowledged":true}""", "sig"))
        BillingManager.restorePurchases(true, false)
        host.await("the subscription") { BillingManager.isPurchased(true) && BillingManager.purchaseBeans.map { it.id } == listOf(productId) }
        BillingManager.addListener(listener)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        var page: DesFragment? = null
        host.await("the description page", 20_000) { host.findShown(DesFragment::class.java, home.supportFragmentManager)?.also { page = it } != null }
        host.await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        backend.credits[UserSession.getDeviceUserInfo()!!.deviceId] = 1
        val view = page!!.requireView()
        view.findViewById<EditText>(R.id.editDescribe).setText("a song for the popups")
        view.findViewById<View>(R.id.viewCreate).performClick()
    }

    @Test
    fun aSubscriberWithoutCreditsIsOfferedCreditsAndCanSeeMoreOffers() {
        aSongTheCreditsDoNotCover("319_annually_subscription_v1")
        host.await("the credit popup", 20_000) { ShadowDialog.getLatestDialog() is BillingCreditDialog }
        val dialog = ShadowDialog.getLatestDialog() as BillingCreditDialog

        // buying the credits goes to the store, which the user leaves: the popup stays, no credits
        dialog.findViewById<View>(R.id.tvPay)!!.performClick()
        host.await("the store's answer") { purchases.isNotEmpty() }
        assertEquals(listOf(false), purchases)
        assertTrue(dialog.isShowing)
        assertEquals(1, backend.credits[UserSession.getDeviceUserInfo()!!.deviceId])

        // more offers: the subscription page, from the credit popup
        dialog.findViewById<View>(R.id.layoutMore)!!.performClick()
        assertFalse(dialog.isShowing)
        val opened = mutableListOf<Intent>()
        host.await("the subscription page") {
            generateSequence { shadowOf(app).nextStartedActivity }.toCollection(opened)
            opened.any { it.getIntExtra("from", -1) == BasePaymentActivity.FROM_AI_CREDIT_POP }
        }
    }

    @Test
    fun aTrialSubscriberWithoutCreditsIsOfferedTheUpgradeThatTheStoreLeavesUnpaid() {
        // the advertising id that the ad service hands the order check (no ad service answers here),
        // so that the server checks the order and tells the trial
        PurchaseUtils.googleAndroidId = "ad-9"
        aSongTheCreditsDoNotCover("319_annually_subscription_freetrial")
        host.await("the upgrade popup", 20_000) { ShadowDialog.getLatestDialog() is BillingUpgradeDialog }
        val dialog = ShadowDialog.getLatestDialog() as BillingUpgradeDialog
        assertTrue(BillingManager.hasFreeTrial())

        // upgrading goes to the store, which the user leaves: the popup stays, still a trial
        dialog.findViewById<View>(R.id.tvUpgrade)!!.performClick()
        host.await("the store's answer") { purchases.isNotEmpty() }
        assertEquals(listOf(false), purchases)
        assertTrue(dialog.isShowing)
        assertTrue(BillingManager.hasFreeTrial())
        dialog.findViewById<View>(R.id.tvCancel)!!.performClick()
        assertFalse(dialog.isShowing)
    }
}
