/*
 * Shared helpers for the Play billing flow. They match Play purchases to server purchase info by
 * order id, convert purchases to PurchaseBean objects, and check sku ids against lists from
 * BillingManager2's listener. They also fetch the advertising id on the io scheduler and start
 * background consumption through PurchaseSyncLambda and PurchaseObserver. Finally, they store a
 * formatted purchase date, or that date moved forward by the plan's period, in
 * SubscribePreferences under one shared key.
 */
package app.billing2

import android.annotation.SuppressLint
import android.text.TextUtils
import com.priretro.ailab.module_billing.googlepaylib.bean.PurchaseBean
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingVipPerformResponse
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.valmenix.zoo.base.support.ApkInfoProvider
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import app.settings.SubscribePreferences
import client.BillingClientHolder

internal object PurchaseUtils {

    /**
     * Cache for the advertising id. Once it holds a non-empty value, advertisingId returns it
     * without another lookup.
     */
    var googleAndroidId: String? = null

    @JvmStatic
    fun copyPurchaseState(
        purchases: List<Purchase>,
        purchaseInfo: BillingVipPerformResponse.BillingPurchaseInfo,
        bean: PurchaseBean
    ) {
        for (purchase in purchases) {
            val purchaseOrderId = purchase.orderId
            // The first purchase whose order id equals either the original or the current order id
            // of purchaseInfo wins. Its token, state and acknowledgement are copied into bean and
            // the method returns; if nothing matches, bean is left unchanged.
            if (TextUtils.equals(
                    purchaseOrderId,
                    purchaseInfo.originalOrderId
                ) || TextUtils.equals(purchaseOrderId, purchaseInfo.orderId)
            ) {
                bean.purchaseToken = purchase.purchaseToken
                bean.purchaseState = purchase.purchaseState
                bean.isAcknowledged = purchase.isAcknowledged
                return
            }
        }
    }

    @JvmStatic
    fun parseZoneIndex(zone: String): Int {
        // An empty zone, or any name other than hz, us, meast or in (matched ignoring case), keeps
        // the default index 1. For example, "US" gives 2 and "eu" gives 1.
        var index = 1
        if (!TextUtils.isEmpty(zone)) {
            if (zone.equals("hz", ignoreCase = true)) {
                index = 0
            } else if (zone.equals("us", ignoreCase = true)) {
                index = 2
            } else if (zone.equals("meast", ignoreCase = true)) {
                index = 3
            } else if (zone.equals("in", ignoreCase = true)) {
                index = 4
            }
        }
        return index
    }

    @JvmStatic
    @get:SuppressLint("HardwareIds")
    val advertisingId: Single<String>
        get() {
            // The cached id is used when present. Otherwise the lookup runs on subscribe, on the
            // io scheduler set below, because getAdvertisingIdInfo blocks and must not run on the
            // main thread.
            val result: Single<String> = if (!TextUtils.isEmpty(googleAndroidId)) {
                Single.just(googleAndroidId!!)
            } else Single.create { e ->
                val dataListener = BillingClientHolder.dataListener
                val context = dataListener?.context?.applicationContext
                // If there is no data listener or context, the id is null, so the !! below throws
                // and the Single fails with that exception.
                googleAndroidId = context?.run {
                    AdvertisingIdClient.getAdvertisingIdInfo(this).id
                }
                e.onSuccess(googleAndroidId!!)
            }
            return result.subscribeOn(Schedulers.io())
        }

    @JvmStatic
    fun isInPrimarySkuList(skuId: String): Boolean {
            // Returns true only when the listener exists and its subscription sku ids contain
            // skuId. A missing listener or a missing list gives false.
            val listener =  BillingManager2.skuIdsListener
            val primarySkuArray = listener?.getSubsSkuIds()
            return primarySkuArray?.contains(skuId) == true
        }

    @JvmStatic
    fun isInSecondarySkuList(skuId: String): Boolean {
            val listener =  BillingManager2.skuIdsListener
            // The list checked here is whatever getPurchaseTokens returns. As above, a missing
            // listener or a missing list gives false.
            val secondarySkuList = listener?.getPurchaseTokens()
            return secondarySkuList?.contains(skuId) == true
        }

    @JvmStatic
    fun toPurchaseBeans(purchases: List<Purchase>): List<PurchaseBean> {
            val beans = ArrayList<PurchaseBean>()
            for (purchase in purchases) {
                if (purchase == null) {
                    continue
                }
                val bean = PurchaseBean()
                // Only the first product id is kept, so a purchase covering several products
                // becomes one bean named after the first product.
                bean.id = purchase.products[0]
                bean.isValid = true
                bean.isAutoRenewing = purchase.isAutoRenewing
                bean.purchaseToken = purchase.purchaseToken
                bean.purchaseState = purchase.purchaseState
                bean.isAcknowledged = purchase.isAcknowledged
                bean.orderId = purchase.orderId
                beans.add(bean)
            }
            return beans
        }

    fun syncPurchases(purchases: List<Purchase>) {
        // An empty list does nothing. Otherwise the list is consumed on the io scheduler, and the
        // true result is passed to PurchaseObserver.
        if (purchases.isEmpty()) {
            return
        }
        Observable.just(purchases)
            .subscribeOn(Schedulers.io())
            .map(PurchaseSyncLambda(purchases))
            .subscribe(PurchaseObserver())
    }

    fun recordPurchaseTime(time: Long) {
        val timeStr: String?
        timeStr = if (ApkInfoProvider.getInstance().isOpenDevelopFunction) {
            formatDateTime(time)
        } else {
            formatDate(time)
        }
        // This uses the same key as recordSubscriptionTime, so whichever method runs last sets the
        // stored value.
        SubscribePreferences.setString("subscribe_purchase_time", timeStr)
    }

    @SuppressLint("SimpleDateFormat")
    fun recordSubscriptionTime(time: Long, skuId: String) {
        val date: Date = Date()
        val sdf: SimpleDateFormat
        sdf = if (ApkInfoProvider.getInstance().isOpenDevelopFunction) {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        } else {
            SimpleDateFormat("yyyy-MM-dd")
        }
        date.time = time
        val cal = Calendar.getInstance()
        cal.time = date
        // The weekly sku adds 7 days, and the annual and yearly skus add one year. Any other sku
        // stores the purchase date unchanged. For example, a weekly purchase on day 28 of a 31-day
        // month is stored as day 4 of the next month.
        when (skuId) {
            "319_weekly_subscription_v1" -> {
                //一周以后
                cal.add(Calendar.DAY_OF_MONTH, 7)
            }

            "319_annually_subscription_v1", "unlimited_export_yearly" ->{
                //一年以后
                cal.add(Calendar.YEAR, 1)
            }
        }

        val ret = sdf.format(cal.time)
        SubscribePreferences.setString("subscribe_purchase_time", ret)
    }

    fun formatDateTime(time: Long): String? {
        // A new SimpleDateFormat is created on each call, so no instance is shared between
        // threads. If formatting throws, the raw millisecond value is returned as text.
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.format(Date(time))
        } catch (e: Exception) {
            time.toString()
        }

    }

    fun formatDate(time: Long): String? {
        // This has the same fallback as formatDateTime: on failure, the millisecond count is
        // returned as a string.
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            sdf.format(Date(time))
        } catch (e: Exception) {
            time.toString()
        }

    }

}
