/*
 * Tests the billing rules directly, without the store or the backend. It covers how
 * BillingOrderChecker merges the server's VIP answer with local Play purchases into purchase
 * beans, how BillingOrderReporter keeps pending orders and rounds revenue, and how BillingManager
 * picks template unlocks and model commodity costs from the goods models it is given. Each test
 * first sets the state it reads.
 */
package app.billing

import android.app.Application
import app.billing2.PurchaseUtils
import app.global.AppEnv
import purchase.PurchaseRepository
import com.android.billingclient.api.Purchase
import com.priretro.ailab.module_billing.googlepaylib.activity.ClientDataListenerImpl
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingDevErrorException
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderChecker
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderReporter
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingVipPerformResponse
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.GoodsModelResponse
import client.BillingClientHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules the billing jobs rest on: the server's VIP answer, pending orders, used templates. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingRulesTest {

    /**
     * A getter, so each use fetches the current test's application from Robolectric.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppEnv.application = context
    }

    /**
     * The token is "t-" plus the order id, so a bean's token shows which Play purchase its state
     * came from.
     */
    private fun purchase(orderId: String, productId: String) = Purchase(
        """{"orderId":"$orderId","productId":"$productId","purchaseState":0,"purchaseToken":"t-$orderId"}""", "sig")

    @Test
    fun serverErrorsThatMeanNotVipGiveNoPurchases() {
        val purchases = listOf(purchase("GPA.1", ProductIds.weeklySubscriptionV1))
        // Each of these two codes, wrapped as a billing error, must make handleVipPerformResult
        // return no purchases at all.
        for (code in listOf(1006038, -10003)) {
            val response = BillingOrderChecker.toErrorResponse(BillingDevErrorException(code, ""))
            assertTrue(BillingOrderChecker.handleVipPerformResult(purchases, response).isEmpty())
        }
        // any other failure leaves the server's word out and the local purchases count
        val offline = BillingOrderChecker.toErrorResponse(RuntimeException("no network"))
        assertEquals(-10001, offline.code)
        val beans = BillingOrderChecker.handleVipPerformResult(purchases, offline)
        assertEquals(listOf(ProductIds.weeklySubscriptionV1), beans.map { it.id })
        assertTrue(beans[0].isValid)
    }

    @Test
    fun theServersOrdersDecideWhatIsValid() {
        val purchases = listOf(purchase("GPA.1", ProductIds.annuallySubscriptionV1))
        // Builds a server order for the annual product, using the id as both the order and the
        // original order id. Only GPA.1 is flagged as a trial.
        fun order(id: String, endTime: Long, renewing: Boolean, status: Int) =
            BillingVipPerformResponse.BillingPurchaseInfo().apply {
                orderId = id; originalOrderId = id; productId = ProductIds.annuallySubscriptionV1
                this.endTime = endTime; autoRenewStatus = renewing; orderStatus = status; isTrialPeriod = id == "GPA.1"
            }
        val response = BillingVipPerformResponse().apply {
            success = true
            data = BillingVipPerformResponse.BillingVipPerformInfo().apply {
                // systemDate 1,000 is the moment the orders are judged against. GPA.1 ends at
                // 2,000 and stays valid. GPA.2 ended at 500 and does not renew, so it is dropped.
                // GPA.3 also ended, but because it renews it is kept, marked invalid by its
                // status.
                systemDate = 1_000
                list = listOf(
                    order("GPA.1", 2_000, false, 1), // runs on
                    order("GPA.2", 500, false, 1), // ran out
                    order("GPA.3", 500, true, 4), // renews, but the order is refunded
                )
            }
        }
        val beans = BillingOrderChecker.handleVipPerformResult(purchases, response)
        assertEquals(listOf("GPA.1", "GPA.3"), beans.map { it.orderId })
        assertEquals(listOf(true, false), beans.map { it.isValid })
        assertEquals("t-GPA.1", beans[0].purchaseToken) // state copied from the matching Play purchase
        assertTrue(beans[0].isTrialPeriod)
        // handleVipPerformResult stores its result in BillingManager as well as returning it.
        assertEquals(beans, BillingManager.purchaseBeans)
        // the expiry the paywall names is the latest end among the server's orders
        assertEquals(PurchaseUtils.formatDate(2_000), PurchaseRepository.getSubscribePurchaseTime())
    }

    @Test
    fun pendingOrdersAreKeptUntilRemoved() {
        // Set before any save, so the reporter works through a ClientDataListenerImpl on this
        // test's context.
        BillingClientHolder.dataListener = ClientDataListenerImpl(context)
        val order = purchase("GPA.9", ProductIds.credits100)
        BillingOrderReporter.saveOrder(order.orderId, BillingOrderReporter.toOrderJson(order))
        BillingOrderReporter.saveOrder("GPA.10", null) // an order without its data is never kept
        assertTrue(BillingOrderReporter.hasPendingOrders())
        // Removing an id that was never kept leaves GPA.9 pending; pending ends only when GPA.9
        // itself is removed.
        BillingOrderReporter.removeOrder("GPA.10")
        assertTrue(BillingOrderReporter.hasPendingOrders())
        BillingOrderReporter.removeOrder(order.orderId)
        assertFalse(BillingOrderReporter.hasPendingOrders())
        // revenue goes to the server with its last four digits zeroed
        assertEquals(1_230_000L, BillingOrderReporter.roundRevenueAmount(1_234_567L))
        // Zeroing does not touch an amount this small: 999 comes back unchanged.
        assertEquals(999L, BillingOrderReporter.roundRevenueAmount(999L))
    }

    @Test
    fun aTemplateWithACommodityOfItsOwnIsFreeUntilUsed() {
        // One goods model tied to template tt1 gives that template its own commodity code and
        // time. tt2 has no model, so it stays locked.
        BillingManager.setGoodModels(listOf(GoodsModelResponse.VcmGoodModel().apply {
            commodityCode = "c-tt1"; increaseTime = 7
            content = GoodsModelResponse.ContentData().apply { templateCode = "tt1" }
        }))
        // Loads the used-template list before the first unlock query, as the start does.
        BillingManager.loadUsedTemplates()
        assertTrue(BillingManager.isTemplateUnlockable("tt1"))
        assertFalse(BillingManager.isTemplateUnlockable("tt2"))
        assertEquals("c-tt1", BillingManager.getCommodityCodeByTtid("tt1"))
        assertEquals(7L, BillingManager.getIncreaseTimeByTtid("tt1"))
        BillingManager.markTemplateUsed("tt1")
        // Reloading shows that the used mark outlasts the in-memory state, so tt1 now stays
        // locked.
        BillingManager.loadUsedTemplates() // as at the next start
        assertFalse(BillingManager.isTemplateUnlockable("tt1"))
    }

    @Test
    fun aListedModelCommodityGivesTheCodeVersionAndCreditCost() {
        BillingManager.setGoodModels(emptyList())
        assertEquals(null, BillingManager.getCommodityCodeModel3())
        assertEquals(2, BillingManager.getRightCountModel3()) // nothing listed: the plain credit cost
        BillingManager.setGoodModels(listOf(GoodsModelResponse.VcmGoodModel().apply {
            commodityCode = "c-song"; modelCode = "3"; increaseTime = 4
            content = GoodsModelResponse.ContentData().apply {
                rightList = listOf(GoodsModelResponse.RightData().apply { key = "credit"; value = "8" })
            }
        }))
        // With only a model-3 commodity listed, its credit value "8" is read as the number 8.
        // Model 2 still has no code and keeps its plain cost of 5.
        assertEquals("c-song", BillingManager.getCommodityCodeModel3())
        assertEquals(4L, BillingManager.getIncreaseTimeModel3())
        assertEquals(8, BillingManager.getRightCountModel3())
        assertEquals(null, BillingManager.getCommodityCodeModel2())
        assertEquals(5, BillingManager.getRightCountModel2())
    }
}
