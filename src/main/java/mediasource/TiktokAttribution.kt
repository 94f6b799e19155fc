/*
 * Only the first call decides whether conversion data describes a non-organic TikTok install; that
 * call records it and forwards it to the media source manager and the backend.
 * handleConversionData reads the campaign fields, applies the test override from the loaded
 * setting model, builds origin, delivers a first AttributionResult and then calls reportSource.
 * reportSource sends origin to DrcReportApi only when origin is non-empty and
 * MediaSourceManager.reported is set. On success a second result carrying the deep link config may
 * follow. origin is the state these steps share.
 */
package mediasource

import app.analytics3.MediaSourceReporter
import android.text.TextUtils
import android.util.Log
import api.DrcReportApi
import com.google.gson.Gson
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.dordeno.mobile.platform.mediasource.WorkState
import com.dordeno.mobile.platform.mediasource.model.Attribution
import com.dordeno.mobile.platform.mediasource.model.AttributionResult
import com.dordeno.mobile.platform.mediasource.model.From
import com.dordeno.mobile.platform.report.api.model.ReportSourceResponse
import com.dordeno.mobile.platform.viva_setting.VivaSettingModel
import app.coroutine2.AppScope
import coroutine.launch
import app.event.MediaSourceManager
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import app.setting.VivaSettingLoader

object TiktokAttribution {
    /**
     * Attribution payload for the backend: the configured test value in test mode, otherwise the
     * campaign JSON. It is volatile because the coroutine and the report callbacks read it after
     * handleConversionData writes it.
     */
    @Volatile
    var origin: String? = null
    /**
     * Set on the first handleConversionData call, so later calls stop right after the new-user
     * report, even when that first call returned false early.
     */
    private val reportSent = AtomicBoolean(false)

    @JvmStatic
    fun handleConversionData(conversionData: Map<String, Any>?): Boolean {
        // Runs on every call, before the once-only gate.
        MediaSourceReporter.reportAfNewUser(conversionData)
        if (reportSent.getAndSet(true)) {
            return false
        }
        if (conversionData == null) {
            return false
        }
        if (MediaSourceManager.state !== WorkState.Working) {
            return false
        }
        var channel = ""
        var afStatus = ""
        var mediaSource = ""
        var campaign = ""
        var campaignId = ""
        var adset = ""
        var adsetId = ""
        var ad = ""
        var adId = ""
        var isTestMode = false
        var model: VivaSettingModel? = null
        // runCatching and onFailure are inline, so the returns inside them leave
        // handleConversionData itself; any failure while reading fields or loading settings ends
        // the call with false.
        runCatching {
            afStatus = conversionData["af_status"]?.toString() ?: ""
            mediaSource = conversionData["media_source"]?.toString() ?: ""
            campaign = conversionData["campaign"]?.toString() ?: ""
            campaignId = conversionData["campaign_id"]?.toString() ?: ""
            adset = conversionData["af_adset"]?.toString() ?: ""
            adsetId = conversionData["af_adset_id"]?.toString() ?: ""
            channel = conversionData["af_channel"]?.toString() ?: ""
            ad = conversionData["af_ad"]?.toString() ?: ""
            adId = conversionData["af_ad_id"]?.toString() ?: ""
            model = VivaSettingLoader.loadModel(DordeNoHttpCore.getHttpContext())
            model?.mediaSource?.let {
                isTestMode = !TextUtils.isEmpty(it.tikTok)
            }
        }.onFailure { return false }

        runCatching {
            // A configured TikTok test value forces a non-organic TikTok install
            if (isTestMode) {
                afStatus = "Non-organic"
                mediaSource = "bytedanceglobal_int"
            }
            Log.d(TAG, "isTestMode=$isTestMode")
            // Example: afStatus Non-organic with mediaSource bytedanceglobal_int gives true;
            // afStatus Organic gives false whatever the source.
            val isTikTok = !"Organic".equals(afStatus, ignoreCase = true) && "bytedanceglobal_int".equals(mediaSource, ignoreCase = true)
            if (!isTikTok) {
                return false
            }
            // An earlier reportSource already set this flag, so the install still counts as TikTok
            // but nothing is delivered or sent again.
            if (MediaSourceManager.getInstance().prefs.isTiktokReported()) {
                return true
            }
            // A failure here is swallowed and leaves origin unchanged, and the reporting below
            // still runs.
            runCatching {
                val json = JSONObject()
                json.put("campaign", campaign)
                json.put("campaignId", campaignId)
                json.put("adset", adset)
                json.put("adsetId", adsetId)
                json.put("channel", channel)
                json.put("adname", ad)
                json.put("adId", adId)
                // Example: in test mode origin is the configured tikTok string; otherwise it is
                // JSON such as campaign c1 … adId 7, with missing fields as empty strings.
                origin = if (isTestMode) {
                    model!!.mediaSource.tikTok
                } else {
                    json.toString()
                }
            }
            val from = From.Tiktok
            MediaSourceReporter.reportOriginalInfo(true, from, origin)
            val attributionResult = AttributionResult()
            attributionResult.attribution = Attribution.TikTok
            attributionResult.from = from
            attributionResult.campaign = campaign
            attributionResult.adset = adset
            attributionResult.ad = ad
            attributionResult.origin = origin
            // This is the first of possibly two results for this install, since onReportSuccess
            // may deliver another one with deep link config.
            MediaSourceManager.getInstance().onResult(attributionResult)
            reportSource()
            return true
        }.onFailure { return false }

        return false
    }

    /**
     * Does nothing unless origin is non-empty and the manager's reported flag is set; retryReport
     * runs the same check again.
     */
    fun reportSource() {
        if (!TextUtils.isEmpty(origin) && MediaSourceManager.reported.get()) {
            launch(AppScope) {
                // The flag is written before the request goes out, so it stays set whether the
                // request succeeds or fails.
                MediaSourceManager.getInstance().prefs.setTiktokReported(true)
                DrcReportApi.reportSource("tiktok", origin).subscribe({
                    onReportSuccess(it)
                }, {
                    onReportError(it)
                })
            }
        }
    }

    /**
     * Calls reportSource unchanged, so it sends only if the gate now passes.
     */
    fun retryReport() {
        reportSource()
    }

    /**
     * Logs the response and records a successful deep link report. When the response carries a
     * deep link, it delivers a second TikTok result holding that config with the same origin.
     */
    private fun onReportSuccess(reportSourceResponse: ReportSourceResponse?) {
        Log.d("XYMediaSource", "_MediaSourceTiktok sourceReport onSuccess reportSourceResponse = " + Gson().toJson(reportSourceResponse))
        MediaSourceReporter.reportDeeplinkInfo(true, "tiktok", origin, null)
        val deepLinkResponse = reportSourceResponse?.data?.deepLinkResponse
        if (deepLinkResponse != null) {
            val attributionResult = AttributionResult()
            attributionResult.attribution = Attribution.TikTok
            attributionResult.deepLinkConfigVO = deepLinkResponse
            attributionResult.from = From.Tiktok
            attributionResult.origin = origin
            MediaSourceManager.getInstance().onResult(attributionResult)
        }
    }

    /**
     * Records the failed report with its error; no retry starts here and the prefs flag stays set.
     */
    private fun onReportError(e: Throwable) {
        Log.e("XYMediaSource", "sourceReport onError", e)
        MediaSourceReporter.reportDeeplinkInfo(false, "tiktok", origin, e)
    }

    const val SOURCE = "tiktok"
    const val TAG = "_MediaSourceTiktok"
}
