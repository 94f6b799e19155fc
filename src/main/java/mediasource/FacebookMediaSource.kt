/*
 * Resolves a Facebook deferred deep link into an attribution result and reports its query to the
 * backend. init first checks that the Facebook app-links class can be loaded. It then either
 * parses a test deep link from VivaSettingLoader settings or starts the Facebook SDK and fetches
 * deferred app link data, and both routes end in handleDeferredResult. deferredQuery and
 * useFallback are shared state. reportSource sends deferredQuery through DrcReportApi, and
 * FacebookSourceReportTask turns a reply carrying a deep link config into a second result for
 * MediaSourceManager.
 */
package mediasource

import app.analytics3.MediaSourceReporter
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import api.DrcReportApi
import com.facebook.FacebookSdk
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import com.dordeno.mobile.platform.mediasource.model.Attribution
import com.dordeno.mobile.platform.mediasource.model.AttributionResult
import com.dordeno.mobile.platform.mediasource.model.From
import com.dordeno.mobile.platform.report.api.model.ReportSourceResponse
import app.event.MediaSourceManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.link3.ShareSourceInfo
import org.json.JSONObject
import app.setting.VivaSettingLoader

object FacebookMediaSource {

    private const val FACEBOOK_SOURCE_NAME = "facebook"

    /**
     * Set only by handleDeferredResult for a pid=FBad link; once non-empty, later
     * handleDeferredResult calls return at once, so only the first accepted link counts.
     */
    var deferredQuery: String? = null

    /**
     * Set when the SDK path fails, returns no link data, or an FBad link is accepted.
     * retryPendingReport acts only when it is true, and reportSource still does nothing while
     * deferredQuery is empty.
     */
    var useFallback = false

    object FacebookSourceReportTask {
        fun onSourceReportSuccess(reportSourceResponse: ReportSourceResponse?) {
            Log.d(
                "XYMediaSource",
                "sourceReport onSuccess reportSourceResponse = ${Gson().toJson(reportSourceResponse)}"
            )
            // Success is reported before the body is checked, so a reply without deepLinkResponse
            // counts as success but yields no result.
            MediaSourceReporter.reportDeeplinkInfo(
                true,
                FACEBOOK_SOURCE_NAME,
                deferredQuery,
                null
            )
            if (reportSourceResponse?.data?.deepLinkResponse == null) return
            val result = AttributionResult().apply {
                attribution = Attribution.Facebook
                from = From.FB
                origin = deferredQuery
                deepLinkConfigVO = reportSourceResponse.data.deepLinkResponse
            }
            MediaSourceManager.instance.onResult(result)
        }

        fun onSourceReportError(e: Throwable) {
            Log.e("XYMediaSource", "sourceReport onError", e)
            MediaSourceReporter.reportDeeplinkInfo(
                false,
                FACEBOOK_SOURCE_NAME,
                deferredQuery,
                e
            )
        }
    }

    fun init(context: Context) {
        Log.v("XYMediaSource", "MediaSourceFB init")
        // Touching AppLinkData's class throws if the Facebook app-links classes cannot be loaded;
        // the SDK path is then skipped and useFallback set.
        try {
            val simpleName = AppLinkData::class.java.simpleName
            Log.d("XYMediaSource", "MediaSourceFB simple = $simpleName")
        } catch (error: Throwable) {
            useFallback = true
            return
        }

        val vivaReleaseModel = VivaSettingLoader.loadModel(context)

        // A configured test deep link replaces the Facebook SDK lookup
        if (vivaReleaseModel?.mediaSource?.facebookDefferDeepLink.isNullOrEmpty().not()) {
            Log.d("XYMediaSource", "MediaSourceFB test mode = ${vivaReleaseModel?.mediaSource?.facebookDefferDeepLink}")
            handleDeferredResult(Uri.parse(vivaReleaseModel?.mediaSource?.facebookDefferDeepLink))
            return
        }

        Log.d("XYMediaSource", "MediaSourceFB release mode")
        initFacebookSdk(context)
    }

    fun initFacebookSdk(context: Context) {
        try {
            // Fetching waits for the SDK initialization callback.
            FacebookSdk.sdkInitialize(context) {
                fetchAppLinkData(context)
            }
        } catch (e: Throwable) {
            useFallback = true
        }
    }

    private fun fetchAppLinkData(appContext: Context) {
        try {
            AppLinkData.fetchDeferredAppLinkData(appContext) { appLinkData ->
                handleAppLinkData(appLinkData)
            }
        } catch (_: Throwable) {
            useFallback = true
        }
    }

    private fun handleAppLinkData(appLinkData: AppLinkData?) {
        // A null link, a null targetUri and a missing encoded query are all treated as no data.
        if (appLinkData?.targetUri?.encodedQuery == null) {
            MediaSourceReporter.reportOriginalInfo(false, From.FB, "fb data null")
            useFallback = true
            return
        }
        handleDeferredResult(appLinkData.targetUri)
    }

    fun retryPendingReport() {
        if (useFallback) {
            reportSource()
        }
    }

    fun handleDeferredResult(targetUri: Uri?) {
        if (deferredQuery.isNullOrEmpty().not()) return
        val encodedQuery = targetUri?.encodedQuery
        Log.d("XYMediaSource", "MediaSourceFB handleDeferredResult getTargetUri=$targetUri")
        val attribution = Attribution.Facebook
        // The share event is sent for every call past the deferredQuery guard, including non-FBad
        // links and null URIs.
        MediaSourceManager.instance.notifyEvent(ShareSourceInfo(attribution.mediaSourceType, targetUri))
        if (!TextUtils.isEmpty(encodedQuery)) {
            MediaSourceReporter.reportOriginalInfo(true, From.FB, encodedQuery)
        } else {
            MediaSourceReporter.reportOriginalInfo(false, From.FB, "fb no ref")
        }
        // Only pid=FBad is accepted; e.g. query "pid=FBad&c=x" becomes deferredQuery
        // "pid=FBad&c=x" and yields a Facebook result.
        if (TextUtils.equals("FBad", targetUri?.getQueryParameter("pid"))) {
            deferredQuery = encodedQuery
            useFallback = true
            val result = AttributionResult().apply {
                this.attribution = attribution
                this.from = From.FB
                this.origin = encodedQuery
            }
            MediaSourceManager.instance.onResult(result)
            // If MediaSourceManager has not reported yet, sending waits for a later reportSource
            // or retryPendingReport call.
            if (MediaSourceManager.reported.get()) {
                reportSource()
            }
        }
    }

    fun reportSource() {
        if (!TextUtils.isEmpty(deferredQuery)) {
            GlobalScope.launch {
                val jsonObject = JSONObject()
                jsonObject.put(FACEBOOK_SOURCE_NAME, deferredQuery ?: "null")
                // deferredQuery is read again inside the coroutine, at send time.
                DrcReportApi.reportSource(FACEBOOK_SOURCE_NAME, deferredQuery)
                    .subscribe(FacebookSourceReportTask::onSourceReportSuccess, FacebookSourceReportTask::onSourceReportError)
            }
        }
    }
}
