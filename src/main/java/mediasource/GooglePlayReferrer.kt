/*
 * Reads the install referrer from the Play install referrer service once at init, decodes it,
 * stores it in referrer and turns it into a share attribution result for MediaSourceManager. A
 * referrer string from the loaded settings model, when present, replaces the one the service
 * returns. Each outcome, success or failure, is reported through MediaSourceReporter with
 * From.GPRefer. dispatchShareAttribution parses the stored referrer and, for share links only,
 * builds the AttributionResult and calls reportSourceIfNeeded. That method uploads the referrer on
 * AppScope once MediaSourceManager.reported is set, and retryReportSource repeats that upload on
 * demand.
 */
package mediasource

import android.content.Context
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.gson.Gson
import com.dordeno.mobile.platform.mediasource.model.Attribution
import com.dordeno.mobile.platform.mediasource.model.AttributionResult
import com.dordeno.mobile.platform.mediasource.model.From
import com.dordeno.mobile.platform.report.api.model.DeepLinkConfigVO

import api.DrcReportApi

import app.analytics3.MediaSourceReporter
import app.coroutine2.AppScope
import app.coroutine2.CoroutineLauncher
import app.event.MediaSourceManager
import app.link3.ShareLinks
import app.link3.ShareSourceInfo
import app.setting.VivaSettingLoader

import org.json.JSONException
import org.json.JSONObject

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlin.jvm.JvmStatic

object GooglePlayReferrer {
    /**
     * Passed as the source key to DrcReportApi.reportSource and to both reportDeeplinkInfo calls.
     */
    const val gpReferKey = "gpRefer"

    /**
     * Decoded referrer shared by all methods here; it is assigned only on an OK response with a
     * non-empty referrer, so the fallback path in init parses whatever value was set earlier, or
     * null.
     */
    var referrer: String? = null

    @JvmStatic
    fun init(application: Context?) {
        Log.d("XYMediaSource", "_MediaSourceGPReferer _MediaSourceGoogle init")
        try {
            // Touching the class forces it to load; if the referrer library is absent this throws
            // an Error rather than an Exception, which is why Throwable is caught.
            val simple = InstallReferrerClient::class.java.simpleName
            Log.d("simple", "simple = $simple")
        } catch (th: Throwable) {
            // Install referrer library is not available, fall back to the stored referrer
            dispatchShareAttribution()
            return
        }
        try {
            // startConnection is asynchronous, so init returns before any referrer is known and
            // all handling happens in the listener.
            val referrerClient = InstallReferrerClient.newBuilder(application).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    Log.d("XYMediaSource", "_MediaSourceGPReferer Google onInstallReferrerSetupFinished responseCode = $responseCode")
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            try {
                                val response = referrerClient.installReferrer
                                // The connection is ended here because the return skips the
                                // isReady cleanup at the end of the callback; nothing is reported
                                // for an empty referrer.
                                if (TextUtils.isEmpty(response.installReferrer)) {
                                    referrerClient.endConnection()
                                    return
                                }
                                val vivaSettingModel = VivaSettingLoader.loadModel(application)
                                val settingReferrer = vivaSettingModel?.mediaSource?.gpRefer
                                // Example: if the settings model holds gpRefer "a%3Db", referrer
                                // becomes "a=b" and the service's value is ignored; only a null or
                                // empty setting falls back to the service.
                                referrer = if (settingReferrer.isNullOrEmpty()) {
                                    URLDecoder.decode(response.installReferrer, "utf-8")
                                } else {
                                    URLDecoder.decode(vivaSettingModel?.mediaSource?.gpRefer, "utf-8")
                                }
                                Log.d("XYMediaSource", "_MediaSourceGPReferer Google response.getInstallReferrer() = $referrer")
                                // referrer must already be assigned at this point, because each of
                                // these three calls, dispatchShareAttribution included, reads the
                                // field.
                                MediaSourceManager.getInstance().notifyEvent(ShareSourceInfo(Attribution.Share.mediaSourceType, GooglePlayReferrer.referrer))
                                MediaSourceReporter.reportOriginalInfo(true, From.GPRefer, GooglePlayReferrer.referrer)
                                dispatchShareAttribution()
                            } catch (e: RemoteException) {
                                MediaSourceReporter.reportOriginalInfo(false, From.GPRefer, e.javaClass.simpleName + "-" + e.message)
                            } catch (e: UnsupportedEncodingException) {
                                MediaSourceReporter.reportOriginalInfo(false, From.GPRefer, e.javaClass.simpleName + "-" + e.message)
                            } catch (e: IllegalArgumentException) {
                                MediaSourceReporter.reportOriginalInfo(false, From.GPRefer, e.javaClass.simpleName + "-" + e.message)
                            }
                        }
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> MediaSourceReporter.reportOriginalInfo(false, From.GPRefer, "not supported")
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> MediaSourceReporter.reportOriginalInfo(false, From.GPRefer, "service unavailable")
                        InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> MediaSourceReporter.reportOriginalInfo(false, From.GPRefer, "unknow")
                        else -> MediaSourceReporter.reportOriginalInfo(false, From.GPRefer, "unknow")
                    }
                    // Runs after every response code except the empty-referrer return above.
                    if (referrerClient.isReady) {
                        referrerClient.endConnection()
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                    Log.d("XYMediaSource", "_MediaSourceGPRefererGoogle onInstallReferrerServiceDisconnected")
                }
            })
        } catch (e: Throwable) {
            // Failures creating or connecting the client are reported with a comma separator and
            // not rethrown.
            MediaSourceReporter.reportOriginalInfo(false, From.GPRefer, e.javaClass.simpleName + "," + e.message)
        }
    }

    private fun dispatchShareAttribution() {
        // parseShareQuery receives null when no referrer was obtained; isShareModel on its result
        // decides whether anything below runs.
        val shareQuery = ShareLinks.parseShareQuery(referrer)
        if (shareQuery.isShareModel) {
            reportSourceIfNeeded()
            var todoContent: String? = null
            var todoCode: String? = null
            if (!TextUtils.isEmpty(shareQuery.extra)) {
                try {
                    val extraJson = JSONObject(shareQuery.extra)
                    todoCode = extraJson.optString("todocode")
                    todoContent = extraJson.optString("todocontent")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            val deepLinkConfigVO = DeepLinkConfigVO()
            deepLinkConfigVO.todocode = todoCode
            deepLinkConfigVO.todocontent = todoContent
            deepLinkConfigVO.extra = shareQuery.extra
            val attributionResult = AttributionResult()
            attributionResult.setAttribution(Attribution.Share)
            attributionResult.setCampaign(shareQuery.campaign)
            attributionResult.setAdset(shareQuery.adset)
            attributionResult.setAd(shareQuery.ad)
            attributionResult.setDeepLinkConfigVO(deepLinkConfigVO)
            attributionResult.setFrom(From.GPRefer)
            attributionResult.setOrigin(GooglePlayReferrer.referrer)
            MediaSourceManager.getInstance().onResult(attributionResult)
        }
    }

    fun reportSourceIfNeeded() {
        if (referrer.isNullOrEmpty()) return
        // Nothing is uploaded until MediaSourceManager.reported is true.
        if (!TextUtils.isEmpty(referrer) && MediaSourceManager.reported.get()) {
            CoroutineLauncher.launch(AppScope) {
                // The field is read when the coroutine runs, so a referrer changed after launch is
                // what gets sent.
                val reporter = referrer
                val contentJson = JSONObject()
                contentJson.put(gpReferKey, reporter ?: "null")
                DrcReportApi.reportSource(gpReferKey, reporter).subscribe({ response ->
                    Log.d(
                        "XYMediaSource",
                        "sourceReport onSuccess reportSourceResponse = ${Gson().toJson(response)}"
                    )
                    // Success and error are both reported with the same key and referrer; errors
                    // arrive in the second callback instead of being thrown.
                    MediaSourceReporter.reportDeeplinkInfo(true, gpReferKey, reporter, null)
                }, { throwable ->
                    Log.e("XYMediaSource", "sourceReport onError", throwable)
                    MediaSourceReporter.reportDeeplinkInfo(false, gpReferKey, reporter, throwable)
                })
            }
        }
    }

    /**
     * Applies the same checks as reportSourceIfNeeded, so it sends nothing without a referrer or
     * before reported is set, and each call can start another upload.
     */
    fun retryReportSource() {
        reportSourceIfNeeded()
    }
}
