/*
 * Turns link properties from a deep-link callback into a TikTok attribution when the advertising
 * partner is a TikTok name, then reports the collected origin string to the backend.
 * handleLinkProperties runs its attribution logic at most once per process, and only while
 * MediaSourceManager.state is Working. It reads campaign fields, with fallback keys, builds
 * origin, passes a result to MediaSourceManager and calls reportSource. reportSource sends origin
 * once MediaSourceManager.reported is set and marks the B flag in prefs. TikTokSourceReportTask
 * forwards a returned deep link config as a second result. origin is volatile because it is
 * written by the caller and read in coroutine and Rx callbacks.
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
import app.event.MediaSourceManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.setting.VivaSettingLoader

object TikTokMediaSource {

    private const val TIKTOK_SOURCE_NAME = "tiktokB"
    private const val TIKTOK_BUSINESS_NAME = "TikTok For Business"
    private const val TIKTOK_ADS_NAME = "a_tiktok_ads"

    /**
     * getAndSet lets only the first handleLinkProperties call proceed, even when that call then
     * stops because state is not Working.
     */
    private val initialized = AtomicBoolean(false)
    private const val TAG = "MediaSourceB"

    @Volatile
    var origin: String? = null

    object TikTokSourceReportTask {
        fun onSourceReportSuccess(reportSourceResponse: ReportSourceResponse?) {
            Log.d(
                "XYMediaSource",
                "$TAG sourceReport onSuccess reportSourceResponse = ${Gson().toJson(reportSourceResponse)}"
            )
            MediaSourceReporter.reportDeeplinkInfo(
                true,
                TIKTOK_SOURCE_NAME,
                origin,
                null
            )
            if (reportSourceResponse?.data?.deepLinkResponse == null) return
            val result = AttributionResult().apply {
                attribution = Attribution.TikTok
                deepLinkConfigVO = reportSourceResponse.data.deepLinkResponse
                from = From.Tiktok
                origin = TikTokMediaSource.origin
            }
            MediaSourceManager.instance.onResult(result)
        }

        fun onSourceReportError(e: Throwable) {
            Log.e("XYMediaSource", "sourceReport onError", e)
            MediaSourceReporter.reportDeeplinkInfo(
                false,
                TIKTOK_SOURCE_NAME,
                origin,
                e
            )
        }
    }

    @JvmStatic
    fun handleLinkProperties(linkProperties: JSONObject) {
        // Reported on every call, before the once-only guard.
        MediaSourceReporter.reportBNewUser(linkProperties)
        if (initialized.getAndSet(true)) return
        if (MediaSourceManager.state != WorkState.Working) return

        try {
            Log.d("XYMediaSource", "linkProperties = $linkProperties")
            // Falls back to the literal "$3p" key when "~advertising_partner_name" is missing or
            // empty.
            var partner_name = if (linkProperties.has("~advertising_partner_name"))
                linkProperties.getString("~advertising_partner_name") else ""
            if (TextUtils.isEmpty(partner_name)) {
                partner_name =
                    if (linkProperties.has("\$3p")) linkProperties.getString("\$3p") else ""
            }

            val campaign = if (linkProperties.has("~campaign"))
                linkProperties.getString("~campaign") else ""
            val campaignId = if (linkProperties.has("~campaign_id"))
                linkProperties.getString("~campaign_id") else ""
            val adset = if (linkProperties.has("~ad_set_name"))
                linkProperties.getString("~ad_set_name") else ""
            val channel = if (linkProperties.has("~channel"))
                linkProperties.getString("~channel") else ""
            var adname = if (linkProperties.has("~ad_name"))
                linkProperties.getString("~ad_name") else ""
            // An empty "~ad_name" falls back to "~creative_name".
            if (TextUtils.isEmpty(adname)) {
                adname =
                    if (linkProperties.has("~creative_name")) linkProperties.getString("~creative_name") else ""
            }

            // A configured test value forces the TikTok attribution path
            val vivaReleaseModel = VivaSettingLoader.loadModel(DordeNoHttpCore.getHttpContext())
            // A non-empty tikTok setting forces the partner to TIKTOK_BUSINESS_NAME, so the TikTok
            // branch runs whatever the link says.
            val isTestMode = vivaReleaseModel?.mediaSource != null &&
                    !TextUtils.isEmpty(vivaReleaseModel.mediaSource.tikTok)
            if (isTestMode) {
                partner_name = TIKTOK_BUSINESS_NAME
            }

            Log.d(TAG, "isTestMode=$isTestMode")

            // Case-insensitive: "tiktok for business" or "A_TIKTOK_ADS" both match.
            if (TIKTOK_BUSINESS_NAME.equals(partner_name, true) ||
                TIKTOK_ADS_NAME.equals(partner_name, true)
            ) {
                // The B flag is set by reportSource, so an already-sent report stops a new
                // attribution here.
                if (MediaSourceManager.instance.prefs.isBReported()) return

                try {
                    val jsonObject = JSONObject().apply {
                        put("campaign", campaign)
                        put("campaignId", campaignId)
                        put("adset", adset)
                        put("channel", channel)
                        put("adname", adname)
                    }
                    // Test mode uses the configured string as origin; otherwise the five fields as
                    // JSON, e.g.
                    // {"campaign":"c1","campaignId":"","adset":"","channel":"","adname":""}. If
                    // building it throws, origin keeps its earlier value.
                    origin = if (isTestMode) vivaReleaseModel!!.mediaSource.tikTok else jsonObject.toString()
                } catch (_: Throwable) {
                }

                val from = From.Tiktok
                MediaSourceReporter.reportOriginalInfo(true, from, origin)

                val attributionResult = AttributionResult().apply {
                    this.attribution = Attribution.TikTok
                    this.from = from
                    this.campaign = campaign
                    this.adset = adset
                    this.ad = adname
                    // Qualified because inside apply a plain origin would name the
                    // AttributionResult's own property.
                    this.origin = TikTokMediaSource.origin
                }
                MediaSourceManager.instance.onResult(attributionResult)

                Log.d(TAG, "returnAttribution origin = $origin")
                reportSource()
            }
        } catch (_: Exception) {
        }
    }

    fun reportSource() {
        // Both conditions must hold; otherwise nothing is sent, and a later call (e.g.
        // requestReport) is needed.
        if (!TextUtils.isEmpty(origin) && MediaSourceManager.reported.get()) {
            GlobalScope.launch {
                // The flag is set before the request, so it stays set even if the request fails.
                MediaSourceManager.instance.prefs.setBReported(true)
                DrcReportApi.reportSource(TIKTOK_SOURCE_NAME, origin)
                    .subscribe(TikTokSourceReportTask::onSourceReportSuccess, TikTokSourceReportTask::onSourceReportError)
            }
        }
    }

    /**
     * Same effect as reportSource.
     */
    fun requestReport() {
        reportSource()
    }
}
