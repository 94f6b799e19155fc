/*
 * Checks the paywall texts that PriceFormatter.buildSubscriptionDetail builds from subscription
 * ProductDetails, and the day counts PeriodParser reads from store period strings.
 * listedSubscriptions asks the billing client for the given subscription ids under Robolectric. It
 * idles the main looper after connecting and again after querying so that queued callbacks have
 * run, then wraps each product in a SkuDetail keyed by its id.
 */
package app.pricing

import android.app.Application
import android.os.Looper
import app.billing.ProductIds
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sku.SkuDetail

/** The paywall's price texts from the subscriptions as Play lists them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PriceFormatterTest {

    /**
     * A getter, so every use reads the application of the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun listedSubscriptions(vararg ids: String): Map<String, SkuDetail> {
        val client = BillingClient.newBuilder(context).setListener { _, _ -> }.enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        // Runs what the connection posted to the main looper before the query is made.
        shadowOf(Looper.getMainLooper()).idle()
        // Stays empty if the callback never runs, so a later getValue throws instead of passing
        // silently.
        var listed: List<ProductDetails> = emptyList()
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(BillingClient.ProductType.SUBS).build()
        }).build()) { _, list -> listed = list }
        // Lets the query callback run so listed is filled before it is returned.
        shadowOf(Looper.getMainLooper()).idle()
        // associateBy keeps the last product when two share an id.
        return listed.map { SkuDetail(it) }.associateBy { it.id }
    }

    @Test
    fun trialAndWeeklyPriceTexts() {
        val products = listedSubscriptions(ProductIds.annuallySubscriptionFreeTrial, ProductIds.weeklySubscriptionV1)

        val trial = PriceFormatter.buildSubscriptionDetail(products.getValue(ProductIds.annuallySubscriptionFreeTrial), context = context)
        assertEquals("$0.77", trial.subtitle) // 39.99 a year over 52 weeks
        // The three days come from the trial period, read the way storePeriodsInDays checks "P3D".
        assertEquals(3, trial.days)
        assertEquals("3-day free trial", trial.purchaseToken)
        assertEquals("3 days free, then $39.99", trial.currencyCode)
        assertEquals("Try it now", trial.formattedPrice)

        val weekly = PriceFormatter.buildSubscriptionDetail(products.getValue(ProductIds.weeklySubscriptionV1), context = context)
        assertEquals("$4.99", weekly.subtitle)
        assertEquals("$4.99", weekly.name)
        // The weekly plan has no trial, so days is 0.
        assertEquals(0, weekly.days)
        // Play billing reports prices in micro-units, a million per currency unit: 4.99 ×
        // 1,000,000 = 4,990,000.
        assertEquals(4_990_000L, weekly.timestamp)
    }

    @Test
    fun storePeriodsInDays() {
        assertEquals(3, PeriodParser.parseDays("P3D"))
        assertEquals(7, PeriodParser.parseDays("P1W"))
        // A month and a year map to fixed counts, 30 and 365, not calendar lengths.
        assertEquals(30, PeriodParser.parseDays("P1M"))
        assertEquals(365, PeriodParser.parseDays("P1Y"))
        // Text that is not a period gives 0 rather than an exception.
        assertEquals(0, PeriodParser.parseDays("weekly"))
    }
}
