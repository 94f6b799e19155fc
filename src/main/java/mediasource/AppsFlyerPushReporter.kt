/*
 * Polls the report API for AppsFlyer push attribution while the install is still attributed as
 * organic, and passes any media source it finds to MediaSourceManager. onStart runs only when the
 * companion flag enabled is set; it records startTime and launches the first onAttempt on an IO
 * coroutine after two seconds. An error or a non-200 reply schedules another tick two seconds
 * later via scheduleTick. Once isTimedOut reports that 120 seconds have passed since startTime,
 * the failure is reported instead of retried.
 */
package mediasource

import app.analytics3.MediaSourceReporter
import android.content.Context
import app.base.PeriodicWorker
import com.appsflyer.AppsFlyerLib
import com.google.gson.Gson
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.dordeno.mobile.platform.mediasource.model.Attribution
import com.dordeno.mobile.platform.mediasource.model.AttributionResult
import com.dordeno.mobile.platform.mediasource.model.From
import com.dordeno.mobile.platform.report.api.model.AppsFlyerPushResponse
import device.DeviceIds
import app.event.MediaSourceManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.report.ReportApiProxy

class AppsFlyerPushReporter(context: Context) : PeriodicWorker(context) {

    /**
     * isTimedOut measures from this value, which onStart sets; while it is still 0, elapsed time
     * is the whole epoch, so isTimedOut is true at once.
     */
    var startTime = 0L
    /**
     * 120 * 1000 = 120000 ms, the window for retries.
     */
    private val timeoutMillis = 120 * 1000

    override fun onStart() {
        if (!enabled) return
        startTime = System.currentTimeMillis()
        // maxAttempts and attempts belong to PeriodicWorker; attempts is passed along with every
        // report below.
        maxAttempts = 20
        GlobalScope.launch(Dispatchers.IO) {
            delay(2000)
            onAttempt()
        }
    }

    override fun onAttempt() {
        // Only organic installs are re-checked against the AppsFlyer push data
        if (MediaSourceManager.instance.attribution != Attribution.ORGANIC) return

        // The request identifies the device by advertising id and AppsFlyer UID, both taken from
        // the HTTP core context.
        val json = JSONObject()
        val context = DordeNoHttpCore.getHttpContext()
        json.put("advertisingId", DeviceIds.getAdId(context))
        json.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(context))

        ReportApiProxy.getAppsFlyerPushData(json).subscribe(object : Observer<AppsFlyerPushResponse> {
            override fun onSubscribe(d: Disposable) {}
            override fun onComplete() {}

            override fun onError(e: Throwable) {
                if (!isTimedOut()) {
                    scheduleTick(2000)
                } else {
                    // After timeout the failure text joins the exception's simple class name and
                    // message with a hyphen, e.g. "IOException-timeout".
                    MediaSourceReporter.reportOriginalInfoWithRetry(false, From.AFPush, "${e.javaClass.simpleName}-${e.message}", attempts)
                }
            }

            override fun onNext(response: AppsFlyerPushResponse) {
                // A non-200 code is retried like an error; after timeout it is reported with the
                // success flag true and the whole response as JSON.
                if (response.code != 200) {
                    if (!isTimedOut()) {
                        scheduleTick(2000)
                    } else {
                        MediaSourceReporter.reportOriginalInfoWithRetry(true, From.AFPush, Gson().toJson(response), attempts)
                    }
                    return
                }

                // If data or mediaSource is null, this default result is still passed to onResult
                // below.
                val attributionResult = AttributionResult()
                response.data?.mediaSource?.let {
                    attributionResult.attribution = Attribution.fromMediaSource(it)
                    attributionResult.from = From.AFPush
                    attributionResult.origin = Gson().toJson(response)
                    attributionResult.deepLinkConfigVO = response.data.deepLinkConfigVO
                    attributionResult.campaign = response.data.campaign
                    attributionResult.adset = response.data.afAdset
                    attributionResult.ad = response.data.afAd
                }

                // A 200 reply ends polling: no tick is scheduled on this path.
                MediaSourceReporter.reportOriginalInfoWithRetry(true, From.AFPush, Gson().toJson(response), attempts)
                MediaSourceManager.instance.onResult(attributionResult)
            }
        })
    }

    fun isTimedOut(): Boolean {
        return System.currentTimeMillis() - startTime >= timeoutMillis
    }

    companion object {
        /**
         * False until set elsewhere; onStart does nothing while it is false.
         */
        var enabled = false
    }
}
