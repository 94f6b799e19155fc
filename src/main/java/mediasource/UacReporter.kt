/*
 * Builds a JSON request from device and app details and sends it to the UAC endpoint as a periodic
 * worker. onStart makes the first attempt at once. Each attempt runs on the worker dispatcher,
 * builds the payload with getContentJson and passes the response to UacResponseObserver, which
 * delivers attribution or calls start() again on error. Without an advertising ID the attempt
 * reports a failure and sends nothing.
 */
package mediasource

import app.analytics3.MediaSourceReporter
import android.content.Context
import android.content.pm.PackageManager.GET_META_DATA
import android.os.Build
import android.util.Log
import app.base.PeriodicWorker
import com.dordeno.mobile.platform.mediasource.model.From
import coroutine.AppDispatchers
import app.coroutine2.AppScope
import coroutine.launch
import device.DeviceIds
import java.util.Locale
import org.json.JSONObject
import app.report.ReportApiProxy

class UacReporter(context: Context) : PeriodicWorker(context) {

    override fun onStart() {
        onAttempt()
    }

    override fun onAttempt() {
        launch(AppScope, AppDispatchers.Worker) {
            val contentJsonObj = getContentJson(context)
            val contentJsonStr = contentJsonObj.toString()
            Log.d("XYMediaSource", "contentJsonStr=$contentJsonStr")
            // Null means no advertising ID was available.
            if (null == contentJsonObj) {
                MediaSourceReporter.reportOriginalInfo(false, From.UAC, "request is null")
                return@launch
            }
            ReportApiProxy.uacs2s(contentJsonObj).subscribe(UacResponseObserver(this@UacReporter))
        }
    }

    private fun getContentJson(context: Context): JSONObject? {
        val appVersion = context.packageManager.getPackageInfo(context.packageName, GET_META_DATA).versionName
        val osVersion = Build.VERSION.RELEASE
        val microsStr = currentTimestampMicros.toString()
        // The last six digits of the microsecond count become the fraction. Example: micros
        // 2000456 gives fraction 000456 and timestamp 2.000456.
        val digits = microsStr.length - 6
        val millis = microsStr.substring(digits, microsStr.length)
        // Seconds with a six-digit microsecond fraction
        val timestamp = "${microsStr.toLong() / 1000000}.$millis"

        val advertisingID = DeviceIds.getAdId(context) ?: return null

        return JSONObject().apply {
            put(KEY_OS_VERSION, osVersion)
            // sdkVersion and appVersion both carry the app's versionName.
            put(KEY_SDK_VERSION, appVersion)
            put(KEY_TIMESTAMP, timestamp)
            put(KEY_APP_VERSION, appVersion)
            put(KEY_LOCALE, Locale.getDefault().country)
            put(KEY_DEVICE, Build.MODEL)
            put(KEY_BUILD, "Build/${Build.ID}")
            put(KEY_RDID, advertisingID)
            // 1 when ad tracking is limited, else 0.
            put(KEY_LAT, if (DeviceIds.isAdTrackingLimited(context)) 1 else 0)
        }
    }

    /**
     * Wall-clock milliseconds scaled to microseconds, plus the sub-millisecond microseconds taken
     * from nanoTime. Example: nanoTime 5123456789 truncates to 5123000000 and leaves 456 micros,
     * so millis 2000 gives 2000456.
     */
    private val currentTimestampMicros: Long
        get() {
            val currentTimestampMillis = System.currentTimeMillis()
            val nanosFromStartInMillis = System.nanoTime()
            val nanoTime = nanosFromStartInMillis / 1000000 * 1000000
            val microsFromStartOfCurrentMillis = (nanosFromStartInMillis - nanoTime) / 1000
            return currentTimestampMillis * 1000 + microsFromStartOfCurrentMillis
        }

    companion object {
        const val KEY_OS_VERSION = "osVersion"
        const val KEY_SDK_VERSION = "sdkVersion"
        const val KEY_TIMESTAMP = "timestamp"
        const val KEY_APP_VERSION = "appVersion"
        const val KEY_LOCALE = "locale"
        const val KEY_DEVICE = "device"
        const val KEY_BUILD = "build"
        const val KEY_RDID = "rdid"
        const val KEY_LAT = "lat"
    }
}
