/*
 * Builds a JSON body of device identifiers and posts it to the third-party link report. If the
 * response carries a campaign, it becomes an attribution result for MediaSourceManager. onStart
 * launches onAttempt. onAttempt runs on the IO dispatcher and calls scheduleTick when the request
 * fails. After an attributed response it stores key and origin in fields, which reportSource sends
 * at once and resendSource can send again later. Both outcomes of that send are passed to
 * MediaSourceReporter.
 */
package mediasource

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import api.DrcReportApi
import app.analytics3.MediaSourceReporter
import app.base.PeriodicWorker
import app.device3.FingerprintHelper
import app.event.MediaSourceManager
import com.google.gson.Gson
import com.dordeno.mobile.platform.mediasource.model.Attribution
import com.dordeno.mobile.platform.mediasource.model.AttributionResult
import com.dordeno.mobile.platform.mediasource.model.From
import com.dordeno.mobile.platform.report.api.model.ReportSourceResponse
import com.dordeno.mobile.platform.report.api.model.ReportThirdtResponse
import device.DeviceIds
import device.SdkBridge
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class MediaSourceServer(context: Context) : PeriodicWorker(context) {
    val tag = "MediaSourceServer"
    /**
     * link.type is compared with these two values to choose the attribution; any other type
     * matches neither.
     */
    val douyinType = 0
    val kuaishouType = 2
    /**
     * Set only after an attributed response, so until then resendSource finds both null and sends
     * nothing.
     */
    private var key: String? = null
    private var origin: String? = null

    override fun onStart() {
        GlobalScope.launch {
            Log.d("XYMediaSource", "$tag init")
            onAttempt()
        }
    }

    override fun onAttempt() {
        GlobalScope.launch(Dispatchers.IO) {
            val body = JSONObject()
            val androidId = DeviceIds.getAndroidIdMd5(context)
            // The Android ID hash is added only when non-empty, while the fingerprint below is
            // always added.
            if (androidId.isNotEmpty()) {
                body.put("androidId", androidId)
            }
            body.put("uuid", FingerprintHelper.getFingerprint(context))
            val adId = DeviceIds.getAdId(context)
            if (!adId.isNullOrEmpty()) {
                body.put("gpid", adId)
            }
            var oaid: String? = null
            try {
                // RxJava 2 rejects a null from map, so an empty OAID becomes an error and
                // retry reruns the 50 ms delay, up to 101 attempts (about 5 s); if all fail, oaid
                // becomes "" rather than null.
                oaid = Single.just(true)
                    .delay(50, TimeUnit.MILLISECONDS)
                    .map { SdkBridge.getOaid().takeIf { info -> !TextUtils.isEmpty(info) } }
                    .retry(100)
                    .onErrorReturn { "" }
                    .await()
            } catch (e: Exception) {
                // oaid stays null when the lookup fails
            }
            // An empty string from the retry fallback still passes this check, so the body can
            // carry an empty oaid.
            oaid?.let { body.put("oaid", it) }
            body.put("appSystem", "Android")
            body.put("appSystemVersion", Build.VERSION.RELEASE)
            body.put("deviceName", "${Build.BRAND} ${Build.MODEL}")
            var reportThirdResponse: ReportThirdtResponse? = null
            try {
                // doOnEvent logs only when a response arrives; an error skips the log and goes to
                // the catch block.
                reportThirdResponse = DrcReportApi.reportThirdLink(body)
                    .doOnEvent { res, _ ->
                        if (res != null) {
                            Log.d(
                                "XYMediaSource",
                                tag + " response = " + Gson().toJson(res)
                            )
                        }
                    }
                    .observeOn(Schedulers.io())
                    .await()
            } catch (e: Exception) {
                Log.e("XYMediaSource", "$tag error = ", e)
                // The failure detail joins the exception class and message, for example
                // "IOException-timeout".
                MediaSourceReporter.reportOriginalInfoWithRetry(
                    false, From.Third,
                    "${e.javaClass.simpleName}-${e.message}", 0
                )
                // After a failure, another attempt is scheduled, and this pass ends here.
                scheduleTick(2000)
                return@launch
            }
            val link = reportThirdResponse?.data
            // the raw response data is kept as the origin
            val origin = if (link == null) null else Gson().toJson(link)
            MediaSourceReporter.reportOriginalInfo(true, From.Third, origin)
            // a non-empty campaign means the install was attributed
            if (link != null && !TextUtils.isEmpty(link.campaign)) {
                val result = AttributionResult().apply { from = From.Third }
                result.deepLinkConfigVO = reportThirdResponse?.data?.deepLinkConfigVO
                result.origin = origin
                // If the type matches neither value, attribution stays unset and key keeps its
                // earlier value, which is null on a first pass, so reportSource skips.
                if (link.type == douyinType) {
                    result.attribution = Attribution.DouYin
                    key = "douyin"
                } else if (link.type == kuaishouType) {
                    result.attribution = Attribution.KuaiShou
                    key = "kuaishou"
                }
                // The field must be set before reportSource runs, because reportSource checks the
                // field as well as its parameter.
                this@MediaSourceServer.origin = origin
                reportSource(key, origin)
                // The result is delivered even when reportSource sent nothing.
                MediaSourceManager.getInstance().onResult(result)
            }
        }
    }

    /**
     * Resends the stored pair; the same conditions in reportSource still apply.
     */
    fun resendSource() {
        reportSource(key, origin)
    }

    private fun reportSource(key: String?, origin: String?) {
        // All four checks must pass, for example key "douyin", a non-empty origin JSON in both the
        // parameter and the field, and MediaSourceManager.reported set; otherwise nothing is sent
        // or logged.
        if (!key.isNullOrEmpty() && !origin.isNullOrEmpty() && !TextUtils.isEmpty(this@MediaSourceServer.origin) && MediaSourceManager.reported.get()) {
            GlobalScope.launch {
                JSONObject().put(key, origin)
                // Success and error both pass key and origin on, so the reporter records which
                // source each outcome belongs to.
                DrcReportApi.reportSource(key, origin).subscribe(
                    { resp -> onSourceReportSuccess(key, origin, resp) },
                    { e -> onSourceReportError(key, origin, e) })
            }
        }
    }

    private fun onSourceReportSuccess(
        key: String,
        origin: String,
        reportSourceResponse: ReportSourceResponse
    ) {
        Log.d(
            "XYMediaSource",
            "sourceReport onSuccess reportSourceResponse = " + Gson().toJson(reportSourceResponse)
        )
        // A null error argument marks the deeplink report as successful.
        MediaSourceReporter.reportDeeplinkInfo(true, key, origin, null)
    }

    private fun onSourceReportError(key: String, origin: String, e: Throwable) {
        Log.e("XYMediaSource", "sourceReport onError", e)
        // The throwable is forwarded so the failed report keeps its cause.
        MediaSourceReporter.reportDeeplinkInfo(false, key, origin, e)
    }
}
