package app.billing

import android.app.Activity
import android.app.Application
import android.os.Looper
import app.billing2.BillingManager2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInPlayStore
import com.priretro.ailab.module_billing.googlepaylib.activity.BillingServiceImpl
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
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
import org.robolectric.annotation.Config

/** The billing jobs through the facade, on the Play Billing stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingJobsTest {

    private class RecordingListener : BillingClientListener {
        var ready = 0
        val fetches = mutableListOf<Boolean>()
        val results = mutableListOf<Pair<Int, Boolean>>()
        override fun onClientReady() { ready++ }
        override fun onFetchPurchase(fromBuy: Boolean) { fetches.add(fromBuy) }
        override fun onPurchaseResult(code: Int, isSuccess: Boolean, skuId: String?, orderId: String?) {
            results.add(code to isSuccess)
        }
    }

    private val listener = RecordingListener()

    @Before
    fun setUp() {
        StandInPlayStore.resetForTest()
        BillingManager2.billingClient = null
        BillingManager.purchaseBeans = emptyList()
        BillingManager.skuDetails = emptyList()
        BillingManager.addListener(listener)
        BillingManager.init(RuntimeEnvironment.getApplication())
        waitUntil { listener.ready > 0 && listener.fetches.isNotEmpty() }
    }

    @After
    fun tearDown() {
        BillingManager.removeListener(listener)
    }

    @Test
    fun connectsAndListsTheProductsWithPrices() {
        assertTrue(BillingManager.isPaymentSupported())
        val prices = BillingManager.getSkuDetailList().associate { it.id to it.price }
        assertEquals("$4.99", prices[ProductIds.weeklySubscriptionV1])
        assertEquals("$39.99", prices[ProductIds.annuallySubscriptionV1])
        assertEquals("$1.50", prices[ProductIds.credits30])
        assertEquals("$60.00", prices[ProductIds.credits1200])
        assertFalse(BillingManager.isPurchased())
    }

    @Test
    fun aPurchaseFlowEndsUnpaid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BillingManager.pay(activity, ProductIds.weeklySubscriptionV1, false)
        waitUntil { listener.results.isNotEmpty() }
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED to false, listener.results[0])
        assertFalse(BillingManager.isPurchased())
        assertFalse(BillingServiceImpl().isPurchased(true))
    }

    @Test
    fun aRestoreFindsNothing() {
        listener.fetches.clear()
        BillingManager.restorePurchases(true)
        waitUntil { listener.fetches.isNotEmpty() }
        assertTrue(BillingManager.purchaseBeans.isEmpty())
        assertFalse(BillingManager.isPurchased())
        assertFalse(BillingManager.hasFreeTrial())
    }

    @Test
    fun aPurchaseThatTheTestSetsMakesTheVipCheckPass() {
        StandInPlayStore.setPurchaseForTest(BillingClient.ProductType.SUBS, Purchase(
            """{"orderId":"GPA.1","productId":"${ProductIds.annuallySubscriptionFreeTrial}","purchaseTime":1,""" +
                """"purchaseState":0,"purchaseToken":"token-1","autoRenewing":true,"acknowledged":true}""", "sig"))
        listener.fetches.clear()
        BillingManager.restorePurchases(true)
        waitUntil { listener.fetches.isNotEmpty() }
        assertTrue(BillingManager.isPurchased())
        assertTrue(BillingServiceImpl().isPurchased(true))
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
