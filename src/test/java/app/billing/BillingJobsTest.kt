/*
 * Drives the billing facade end to end under Robolectric. StandInPlayStore takes the place of the
 * Play Billing client, and the shared BackendStandIn takes the place of the server. Before each
 * test, setUp wires the application, databases, HTTP host and routing in the order the start uses.
 * It then clears the store and the facade's product and purchase lists, registers a
 * RecordingListener, and waits until the client has reported ready and at least one purchase
 * fetch. The tests then act and check the results in several ways: they compare backend call
 * counts before and after, open paywall activities through the tables generated from @Route, and
 * read the credit database on another thread.
 */
package app.billing

import android.app.Activity
import android.app.Application
import app.billing2.BillingManager2
import app.billing2.PurchaseUtils
import app.database.AppDatabases
import backend.BackendStandIn
import host.BackendHttp
import host.await
import com.dordeno.mobile.platform.route.RouteCallback
import com.dordeno.mobile.platform.route.RouteConfig
import route.RouteManagerApi
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig
import com.dordeno.mobile.platform.httpcore.provider.HttpParams
import com.priretro.ailab.module_billing.googlepaylib.listener.ConsumeReportListener
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderReporter
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingPerFormApi
import app.global.AppEnv
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInPlayStore
import com.valmenix.zoo.base.device.IBillingService
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import android.content.Intent
import android.view.View
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import com.valmenix.zoo.base.widget.view.LoopScrollAvatar
import org.robolectric.annotation.GraphicsMode
import android.widget.RadioButton
import android.widget.TextView
import app.kv.AppPrefs
import com.priretro.ailab.module_billing.googlepaylib.activity.BillingFirst2MusicActivity
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.priretro.ailab.module_billing.R
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.activity.BillingPaymentActivity
import billingapi.BillingErrorTransformer
import org.json.JSONArray
import org.json.JSONObject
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

/** The billing jobs through the facade, on the Play Billing stand-in and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingJobsTest {

    /**
     * Keeps what the facade reports so tests can wait on it. ready counts client-ready calls,
     * fetches keeps each fetch's fromBuy flag in order, and results keeps each purchase result as
     * its response code paired with its success flag; the sku and order ids are dropped.
     */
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

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh recorder; setUp
     * adds it to BillingManager and tearDown removes it again.
     */
    private val listener = RecordingListener()
    /**
     * One backend is shared by every test, so tests compare call counts before and after an action
     * instead of absolute counts, and they take out again what they put into it.
     */
    private val backend = BackendStandIn.shared()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppEnv.application = app
        AppDatabases.initDatabases(app)
        BackendHttp.init(app, HttpConfig()) { HttpParams().apply { setDeviceId("device-billing") } }
        PurchaseUtils.googleAndroidId = "ad-1"
        // as the program's start does, so that an order names its zone
        RouteManagerApi.startRouting(RouteConfig().apply { routeHost = "https://rt.example" }, object : RouteCallback {
            override fun onRouteReady(type: RouteCallback.Type) {}
            override fun onRouteError(errorCode: Int) {}
            override fun onEvent(eventName: String, eventMap: HashMap<String, String>) {}
        })
        StandInPlayStore.resetForTest()
        BillingManager2.billingClient = null
        BillingManager.purchaseBeans = emptyList()
        BillingManager.skuDetails = emptyList()
        BillingManager.addListener(listener)
        BillingManager.init(RuntimeEnvironment.getApplication())
        // init connects asynchronously. Waiting for both ready and a first fetch means the
        // start-up restore has completed, so tests see its result rather than racing it.
        await("the billing client") { listener.ready > 0 && listener.fetches.isNotEmpty() }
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
        // the start's restore found nothing
        assertTrue(BillingManager.purchaseBeans.isEmpty())
        assertFalse(BillingManager.isPurchased())
        assertFalse(BillingManager.hasFreeTrial())
    }

    @Test
    fun aPurchaseThatTheTestSetsMakesTheVipCheckPass() {
        // purchaseState 0 is the Play JSON value for a purchased order. The product is the annual
        // free-trial subscription, and the purchase time is now.
        StandInPlayStore.setPurchaseForTest(BillingClient.ProductType.SUBS, Purchase(
            """{"orderId":"GPA.1","productId":"${ProductIds.annuallySubscriptionFreeTrial}",""" +
                """"purchaseTime":${System.currentTimeMillis()},""" +
                """"purchaseState":0,"purchaseToken":"token-1","autoRenewing":true,"acknowledged":true}""", "sig"))
        // Taken before the restore so the check below shows exactly one more VIP check for it.
        val checks = backend.calls(BillingPerFormApi.performVipPath).size
        // Cleared so the wait ends on the fetch that this restore triggers, not on the one left
        // over from setUp.
        listener.fetches.clear()
        BillingManager.restorePurchases(true)
        await("the purchases") { listener.fetches.isNotEmpty() }
        // the server checked the order: a free-trial year that renews
        assertEquals(checks + 1, backend.calls(BillingPerFormApi.performVipPath).size)
        assertTrue(BillingManager.isPurchased())
        assertTrue(BillingManager.hasFreeTrial())
        // what other parts ask through the VIP provider
        val vip = route("/billingservice/billing").destination.getDeclaredConstructor().newInstance() as IBillingService
        assertTrue(vip.isPurchased(true))
        assertTrue(vip.isTrialPeriod())
    }

    @Test
    fun aPendingCreditOrderIsReportedAndItsCreditsLandInTheDatabase() {
        val order = Purchase("""{"orderId":"GPA.7","productId":"${ProductIds.credits100}","purchaseTime":1,""" +
            """"purchaseState":0,"purchaseToken":"token-7"}""", "sig")
        // The order goes both into the store and into the reporter's saved orders, since
        // reportPendingOrders is handed no order and works from the saved ones.
        StandInPlayStore.setPurchaseForTest(BillingClient.ProductType.INAPP, order)
        BillingOrderReporter.saveOrder(order.orderId, BillingOrderReporter.toOrderJson(order))
        val reports = backend.calls(BillingPerFormApi.orderReportPath).size
        // Set by the success callback and polled inside await. The wait ends only when that
        // callback has fired and the database holds this product's 100 credits.
        var done = false
        BillingOrderReporter.reportPendingOrders(object : ConsumeReportListener {
            override fun onConsumeSuccess() { done = true }
            override fun onConsumeFailure() {}
        })
        await("the credits") { done && credits() == 100 }
        assertEquals(reports + 1, backend.calls(BillingPerFormApi.orderReportPath).size)
    }

    @Test
    fun thePaywallShowsTheSubscriptionsAndBuyingEndsUnpaid() {
        val meta = route("/subscription/home")
        assertEquals(BillingPaymentActivity::class.java, meta.destination)
        val intent = Intent(RuntimeEnvironment.getApplication(), meta.destination)
            .putExtra("from", BasePaymentActivity.FROM_FUNCTION)
        // setup() takes the activity through create, start and resume, so its views exist and it
        // begins loading the goods.
        val controller = Robolectric.buildActivity(BillingPaymentActivity::class.java, intent).setup()
        val page = controller.get()
        // Waits for the button text and a selected product, which the page fills in once the goods
        // have loaded.
        await("the goods") { page.findViewById<TextView>(R.id.tvButton).text.isNotEmpty() && page.mCurrentId != null }
        val year = page.findViewById<View>(R.id.goods_annually)
        assertEquals("$39.99/year", year.findViewById<TextView>(R.id.tv_label).text.toString())
        assertEquals("$4.99", page.findViewById<View>(R.id.goodsWeekly).findViewById<TextView>(R.id.tv_real_price).text.toString())
        // The annual subscription is the one selected when the page opens.
        assertEquals(ProductIds.annuallySubscriptionV1, page.mCurrentId?.id)
        // on the default screen (320x470) Continue follows the cards and the terms follow Continue: the page scrolls to them
        val button = page.findViewById<View>(R.id.tvButton)
        // These compare view edges in pixels after layout: the button starts at or below the
        // weekly card's bottom, and the warning tips start at or below the button.
        assertTrue(button.top >= page.findViewById<View>(R.id.goodsWeekly).bottom)
        assertTrue(page.findViewById<View>(R.id.tvWarningTips).top >= button.bottom)
        page.findViewById<View>(R.id.tvButton).performClick()
        await("the cancelled purchase") { listener.results.isNotEmpty() }
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED to false, listener.results[0])
        assertFalse(page.isFinishing)
        assertFalse(BillingManager.isPurchased())
        // A back press after the cancelled purchase finishes the page with RESULT_CANCELED.
        page.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    fun theFirstSongPaywallOffersYearAndWeekAndBuyingEndsUnpaid() {
        AppPrefs.init(RuntimeEnvironment.getApplication()) // as BaseApplication.onCreate does
        // The flag is set true before the page is built, and getBoolean below uses true as its
        // default. Reading false after setup can therefore only come from the page writing it.
        AppPrefs.putBoolean("KEY_FIRST_2_MUSIC_SUB", true)
        assertEquals(BillingFirst2MusicActivity::class.java, route("/subscription/first2Music").destination)
        val controller = Robolectric.buildActivity(BillingFirst2MusicActivity::class.java).setup()
        val page = controller.get()
        assertFalse(AppPrefs.getBoolean("KEY_FIRST_2_MUSIC_SUB", true))
        val year = page.findViewById<View>(R.id.goods_annually)
        val week = page.findViewById<View>(R.id.goodsWeekly)
        assertEquals("$39.99/year", year.findViewById<TextView>(R.id.tv_label).text.toString())
        assertEquals("$4.99", week.findViewById<TextView>(R.id.tv_real_price).text.toString())
        // Clicking the weekly card moves the selection to it, so the purchase below is made for
        // the week.
        week.performClick()
        assertTrue(week.findViewById<RadioButton>(R.id.rbSelect).isChecked)
        page.findViewById<View>(R.id.tvButton).performClick()
        await("the cancelled purchase") { listener.results.isNotEmpty() }
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED to false, listener.results[0])
        assertFalse(page.isFinishing)
        controller.pause().stop().destroy() // its billing listener goes with it
    }

    @Test
    fun theListedCommoditiesGiveASongGenerationItsCommodityAndCost() {
        // Adds one commodity for model code 3, with increaseTime 4 and a credit right whose value
        // is the string "8". The getters below must find these values in what queryGoods returns.
        backend.commodities.put(JSONObject().put("commodityCode", "c-song").put("modelCode", "3").put("increaseTime", 4)
            .put("content", JSONObject().put("rightList", JSONArray().put(JSONObject().put("key", "credit").put("value", "8")))))
        try {
            // blockingGet waits for the single result of the query.
            val goods = BillingErrorTransformer.queryGoods().blockingGet()
            assertTrue(goods.success)
            BillingManager.setGoodModels(goods.data) // as the creation pages do
            assertEquals("c-song", BillingManager.getCommodityCodeModel3())
            assertEquals(4L, BillingManager.getIncreaseTimeModel3())
            assertEquals(8, BillingManager.getRightCountModel3())
        } finally {
            // remove(0) takes out the commodity added above, which is only exact when the list was
            // empty before. Clearing the goods models returns later tests to the defaults.
            backend.commodities.remove(0)
            BillingManager.setGoodModels(emptyList())
        }
    }

    /** What the route tables generated from @Route hold for a path (ARouter itself stays uninitialised). */
    private fun route(path: String): RouteMeta {
        // The generated group class is named after the path's first segment. For
        // "/subscription/home", split gives ["", "subscription", "home"], so index 1 picks
        // "subscription".
        val group = Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$" + path.split("/")[1])
        // loadInto fills a fresh map with every route of the group. The !! throws, failing the
        // test, when the path is not among them.
        return HashMap<String, RouteMeta>().also { (group.getDeclaredConstructor().newInstance() as IRouteGroup).loadInto(it) }[path]!!
    }

    /**
     * Runs the DAO query on a one-off background thread and blocks on get(). The result is null
     * when no credit row exists.
     */
    private fun credits() = Executors.newSingleThreadExecutor()
        .submit(Callable { AppDatabases.getCreditDatabase().creditInfoDao().getFirstCreditInfo()?.creditCount }).get()

    /**
     * NATIVE graphics mode makes Robolectric really draw, so getPixel returns actual colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thePaywallsAvatarStripKeepsItsColoursFromOneLoopToTheNext() {
        val strip = LoopScrollAvatar(RuntimeEnvironment.getApplication())
        // The strip gets a 400 by 50 size before start, so drawing has somewhere to place the
        // avatars.
        strip.layout(0, 0, 400, 50)
        strip.start()
        // Reads the private animator by reflection so the test can set the play time directly
        // instead of waiting in real time.
        val animator = LoopScrollAvatar::class.java.getDeclaredField("animator").apply { isAccessible = true }.get(strip) as ValueAnimator
        fun colourAt(ms: Long): Int {
            animator.currentPlayTime = ms
            val picture = Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888)
            strip.draw(Canvas(picture))
            // Each call draws a fresh bitmap and samples one pixel at x 25, y 25 near the strip's
            // left end.
            return picture.getPixel(25, 25)
        }
        // the strip moves a slot each four seconds: the avatar at its start just before one is the one there just after
        assertEquals(colourAt(3_950), colourAt(4_050))
    }
}
