/*
 * Collects device identifiers in the background, posts them with DrcReportApi.reportHw and turns
 * the server's answer into an attribution result for MediaSourceManager. As a PeriodicWorker,
 * onStart does work only while the companion flag enabled is true, and onAttempt does the
 * collection and upload. A failed upload is reported with From.HUAWEI and calls start() again,
 * while a success reports the returned data and hands an AttributionResult to onResult.
 */
package mediasource

import android.content.Context
import android.text.TextUtils
import android.util.Log

import app.analytics3.MediaSourceReporter
import app.base.PeriodicWorker
import coroutine.AppDispatchers
import app.coroutine2.AppScope
import app.coroutine2.CoroutineLauncher
import app.device3.FingerprintHelper
import app.event.MediaSourceManager
import api.DrcReportApi
import device.DeviceIds
import device.SdkBridge

import com.google.gson.Gson
import com.dordeno.mobile.platform.mediasource.model.Attribution
import com.dordeno.mobile.platform.mediasource.model.AttributionResult
import com.dordeno.mobile.platform.mediasource.model.From
import com.dordeno.mobile.platform.report.api.model.ReportSourceResponse

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.rx2.await

import org.json.JSONObject

import java.util.concurrent.TimeUnit

/**
 * 华为的设备信息搜集
 *
 */
class HuaweiReferrerSource(context: Context) : PeriodicWorker(context) {
    companion object {
        /**
         * Shared by all instances; while false, onStart skips the attempt, but a direct onAttempt
         * call still runs.
         */
        var enabled = false
    }

    override fun onStart() {
        if (enabled) {
            onAttempt()
        }
    }

    override fun onAttempt() {
        CoroutineLauncher.launch(AppScope, AppDispatchers.background()) {
            val contentJson = JSONObject()
            val gaid = DeviceIds.getAdId(context)
            // The gaid key is left out entirely when the ad id is null or empty.
            if (!gaid.isNullOrEmpty()) {
                contentJson.put("gaid", gaid)
            }
            val oaid = try {
                // Polls the SDK for the oaid: each try waits 50 ms, and an empty value maps to
                // null, which RxJava 2 rejects with an error that triggers a resubscribe. With
                // retry(100) that is at most 101 tries, about 5 s, after which onErrorReturn
                // yields an empty string; null comes only from the catch below.
                Single.just(true).delay(50, TimeUnit.MILLISECONDS)
                    .map {
                        val oaid = SdkBridge.getOaid()
                        if (TextUtils.isEmpty(oaid)) null else oaid
                    }
                    .retry(100)
                    .onErrorReturn { "" }
                    .await()
            } catch (e: Exception) {
                null
            }
            // org.json's put with a null value removes the key, so a null oaid omits the field
            // while "" is sent as an empty value.
            contentJson.put("oaid", oaid)
            contentJson.put("uuid", FingerprintHelper.getFingerprint(context))
            contentJson.put("androidId", DeviceIds.getAndroidId(context))
            Log.d("XYMediaSource", "contentJsonStr=$contentJson")
            DrcReportApi.reportHw(contentJson)
                .subscribe(object : SingleObserver<ReportSourceResponse> {
                    override fun onError(e: Throwable) {
                        MediaSourceReporter.reportOriginalInfoWithRetry(
                            false,
                            From.HUAWEI,
                            e.javaClass.simpleName + "-" + e.message,
                            0
                        )
                        // The failure report carries a retry count of 0, then the worker is
                        // started again.
                        this@HuaweiReferrerSource.start()
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(response: ReportSourceResponse) {
                        val result = AttributionResult()
                        result.setAttribution(Attribution.HUAWEI)
                        result.setFrom(From.HUAWEI)
                        // Stays the literal "null" when the response has no data, so the success
                        // report still carries a value while the result gets no origin or
                        // deep-link config.
                        var json = "null"
                        response.data?.let {
                            json = Gson().toJson(response.data!!)
                            result.setDeepLinkConfigVO(response.data!!.deepLinkResponse)
                            result.setOrigin(json)
                        }
                        MediaSourceReporter.reportOriginalInfo(true, From.HUAWEI, json)
                        MediaSourceManager.getInstance().onResult(result)
                    }
                })
        }
    }
}
