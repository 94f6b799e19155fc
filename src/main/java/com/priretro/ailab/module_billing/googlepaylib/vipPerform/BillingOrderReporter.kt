/*
 * Keeps Google Play purchases awaiting server reporting in an in-memory map that is mirrored to
 * SharedPreferences as Gson JSON, and replays them later. saveOrder and removeOrder change the map
 * and then rewrite the whole map to preferences. reportPendingOrders gets the advertising id,
 * rebuilds a Purchase from each stored value and runs reportOrder for it. reportOrder uploads the
 * order, consumes the purchase if the upload succeeded, waits 200 ms, queries the device credits
 * and stores them. The shared reporting flag stops overlapping runs, and hasPendingOrders reads
 * that same flag.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform

import android.content.Context
import android.content.SharedPreferences
import app.global.AppEnv
import billingapi.BillingErrorTransformer
import app.billing.BillingManager
import app.billing2.BillingManager2
import app.billing2.PurchaseUtils
import client.BillingClientHolder
import com.priretro.ailab.module_billing.googlepaylib.listener.ConsumeReportListener
import com.android.billingclient.api.Purchase
import com.appsflyer.AppsFlyerLib
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.database.AppDatabases
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject
import sku.SkuDetail

/**
 * @Description: Billing 订单上报
 */
object BillingOrderReporter {
    const val PREFS_NAME = "Billing_Order_Report_SP"
    const val ORDER_MAP_KEY = "order_map"

    /**
     * Set by reportPendingOrders and cleared when the advertising id is empty or the report stream
     * errors or completes; it is not volatile.
     */
    private var reporting = false

    /**
     * Resolved once on first access. If the billing data listener has no context then, this stays
     * null, and saves after that change only the in-memory map.
     */
    private val preferences: SharedPreferences? by lazy {
        BillingClientHolder.dataListener?.context
            ?.applicationContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Loaded once from the stored JSON. If parsing throws an exception, the map starts empty.
     */
    private val orderMap: ConcurrentHashMap<String, String> by lazy {
        try {
            val json = preferences?.getString(ORDER_MAP_KEY, null)
            val type: Type = object : TypeToken<ConcurrentHashMap<String, String>>() {}.type
            Gson().fromJson<ConcurrentHashMap<String, String>>(json, type)
        } catch (e: Exception) {
            ConcurrentHashMap()
        }
    }

    /**
     * 判断是否需要去补单
     */
    fun hasPendingOrders(): Boolean {
        // Returns false while a replay is running, even if orders remain.
        return orderMap.isNotEmpty() && !reporting
    }

    /**
     * Wraps the purchase's raw JSON and signature in one JSON object. Returns null if
     * JSONException is thrown.
     */
    @JvmStatic
    fun toOrderJson(purchase: Purchase): String? {
        return try {
            val jsonObj = JSONObject()
            jsonObj.put("originalJson", purchase.originalJson)
            jsonObj.put("signature", purchase.signature)
            jsonObj.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    fun saveOrder(originalJson: String?, signature: String?) {
        // Null or empty values are ignored, so no half-filled entry is stored.
        if (originalJson.isNullOrEmpty() || signature.isNullOrEmpty()) return

        // Keyed by originalJson, so saving the same purchase twice replaces its entry rather than
        // adding a new one.
        orderMap[originalJson] = signature
        // Writes the whole map each time; apply() persists it asynchronously.
        preferences?.edit()?.putString(ORDER_MAP_KEY, Gson().toJson(orderMap))?.apply()
    }

    fun removeOrder(originalJson: String?) {
        // Only null is ignored here; an empty string is passed on to the remove.
        if (originalJson == null) return

        orderMap.remove(originalJson)
        preferences?.edit()?.putString(ORDER_MAP_KEY, Gson().toJson(orderMap))?.apply()
    }

    /**
     * 上报订单
     */
    private fun reportOrder(
        advertisingId: String,
        purchase: Purchase,
        skuDetail: SkuDetail
    ): Single<Boolean> {

        val orderReportRequest = BillingOrderReportRequest()

        orderReportRequest.payType = 12
        orderReportRequest.idfa = advertisingId

        val order = BillingOrderReportRequest.GPOrder()

        order.originalJson = purchase.originalJson
        order.signature = purchase.signature
        order.currency = skuDetail.currency
        // For example, 4990000 micros is reported as "4990000" and 12345678 as "12340000" (see
        // roundRevenueAmount).
        order.revenue = roundRevenueAmount(skuDetail.priceMicros).toString()

        orderReportRequest.order = order
        orderReportRequest.appsflyerId =
            AppsFlyerLib.getInstance().getAppsFlyerUID(AppEnv.getRequiredApplication())

        val uploadInfoSingle =
            BillingErrorTransformer.uploadOrder(orderReportRequest).subscribeOn(Schedulers.io())

        // Consumes the purchase only when the server reports success. The emitted value is the
        // upload result.
        val consumePurchaseSingle = uploadInfoSingle.map { orderResponse: BillingOrderReportResponse ->
            if (orderResponse.success) BillingManager2.consumePurchase(purchase)
            orderResponse.success
        }

        // Runs after the upload whatever its result. The 200 ms timer delays the credit query.
        val getVipDataSingle = consumePurchaseSingle.flatMap {
            Single.timer(200, TimeUnit.MILLISECONDS).flatMap {
                BillingErrorTransformer.queryCreditDevice()
            }
        }

        // The database and freeTry writes run in a separate coroutine, so the emitted value does
        // not wait for them. The Single emits only the query's success flag.
        return getVipDataSingle.map { response: BillingCreditQueryDeviceResponse ->
            if (response.success) {
                if (response.data.isNotEmpty()) {
                    GlobalScope.launch(Dispatchers.IO) {
                        if (response.data.isNotEmpty()) {
                            response.data.forEach { it ->
                                when (it.key) {
                                    "credit" -> {
                                        // Stores the remaining credit as an Int truncated from
                                        // leftValue.
                                        AppDatabases.getCreditDatabase().creditInfoDao()
                                            .insertCreditInfo(it.leftValue.toInt())
                                    }

                                    "freeTry" -> {
                                        // Keys other than "credit" and "freeTry" are skipped.
                                        BillingManager.freeTryCount = it.leftValue.toInt()
                                    }
                                }
                            }
                        } else {
                            AppDatabases.getCreditDatabase().creditInfoDao().insertCreditInfo(0)
                        }
                    }
                }
            }
            response.success
        }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The listener gets onConsumeSuccess when every order stream completes and onConsumeFailure
     * when any of them errors.
     */
    fun reportPendingOrders(listener: ConsumeReportListener? = null) {
        // Returns early with no callback when there is nothing to send or a run is already active.
        if (orderMap.isEmpty() || reporting) return
        reporting = true

        val obtainAdvertisingInfoSingle = PurchaseUtils.advertisingId

        val openTryReportOrderSingle = obtainAdvertisingInfoSingle.map { advertisingId ->
            if (advertisingId.isEmpty()) {
                reporting = false
                return@map true
            }

            // flatMap subscribes to all orders at once, so uploads may run concurrently and
            // complete in any order.
            val subscribe1ReportOrderObservable: Observable<Boolean> = Observable.fromIterable(
                orderMap.values
            ).flatMap<Boolean> { orderData ->
                try {
                    val jsonObject = JSONObject(orderData)
                    val originalJson =
                        jsonObject.optString("originalJson")
                    val signature = jsonObject.optString("signature")
                    val localPurchase = Purchase(originalJson, signature)
                    val skuDetailList = BillingManager.skuDetails
                    // Takes the last cached SKU detail whose sku matches the purchase's first
                    // product. If none matches, the !! below throws and the catch handles it.
                    val skuDetail = skuDetailList.lastOrNull{it.sku==localPurchase.products[0]}
                    return@flatMap reportOrder(
                        advertisingId,
                        localPurchase,
                        skuDetail!!
                    ).toObservable()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // A parse failure or a missing SKU detail is turned into true, so the other orders
                // still report.
                Observable.just(true)
            }

            subscribe1ReportOrderObservable.subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Boolean) {

                }

                // One failed order errors the whole merged stream; the listener is told once.
                override fun onError(e: Throwable) {
                    reporting = false
                    listener?.onConsumeFailure()
                }

                override fun onComplete() {
                    reporting = false
                    listener?.onConsumeSuccess()
                }
            })
            // Returns before the reports finish; completion is signalled only through the
            // listener.
            return@map true
        }

        openTryReportOrderSingle.subscribe(object : SingleObserver<Boolean> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onSuccess(t: Boolean) {

            }

            override fun onError(e: Throwable) {

            }
        })
    }


    // 截掉末四位数字并以 0 补齐
    fun roundRevenueAmount(amount: Long): Long {
        return try {
            val str = amount.toString()
            // Amounts with fewer than four digits are returned unchanged, e.g. 999 stays 999.
            if (str.length < 4) return amount
            // Drops the last four digits, and the next line appends four zeros: 1234567 becomes
            // "123" and then 1230000.
            val originalAmount = str.substring(0, str.length - 4)
            "${originalAmount}0000".toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            amount
        }
    }
}
