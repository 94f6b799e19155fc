/*
 * Installs a process-wide uncaught-exception handler that saves a crash report when
 * InstrumentUtility classifies the exception as SDK-related, and uploads reports saved earlier.
 * enable is synchronized on the companion. It first sends stored reports when automatic app-event
 * logging is on, then installs the handler in front of the existing default handler, only once.
 * sendCrashReports loads the saved report files, keeps the valid ones, sorts them with
 * CrashReportComparator and sends at most MAX_REPORTS. CrashReportUploadCallback clears those same
 * reports only when the response reports success.
 */
package crashreport

import android.util.Log
import androidx.annotation.RestrictTo
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentUtility
import org.json.JSONArray
import org.json.JSONException

/**
 * des: 记录崩溃报告，并在启用时上传已保存的崩溃报告
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CrashReporter private constructor(private val previousHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {
    /**
     * The report is saved before delegating, and the earlier handler, when there is one, still
     * runs for every exception, so the app's own crash handling is kept.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        if (InstrumentUtility.isSDKRelatedException(e)) {
            ExceptionAnalyzer.execute(e)
            InstrumentData.Builder.build(e, InstrumentData.Type.CrashReport).save()
        }
        previousHandler?.uncaughtException(t, e)
    }

    class CrashReportUploadCallback(private val reports: List<InstrumentData?>) : GraphRequest.Callback {
        override fun onCompleted(response: GraphResponse) {
            try {
                // A missing or non-boolean success field counts as failure; the JSONException is
                // swallowed and the files stay for a later enable.
                if (response.error == null && response.jsonObject?.getBoolean("success") == true) {
                    for (report in reports) {
                        report!!.clear()
                    }
                }
            } catch (e: JSONException) {
            }
        }
    }

    object CrashReportComparator :
        Comparator<InstrumentData> {
        override fun compare(o1: InstrumentData, o2: InstrumentData): Int {
            return o1.compareTo(o2)
        }
    }


    companion object {
        private const val MAX_REPORTS = 5
        private var instance: CrashReporter? = null
        private val TAG = CrashReporter::class.java.canonicalName

        @JvmStatic
        @Synchronized
        fun enable() {
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                sendCrashReports()
            }

            if (instance != null) {
                Log.w(TAG, "Already enabled!")
                return
            }
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            instance = CrashReporter(previousHandler)
            Thread.setDefaultUncaughtExceptionHandler(instance)
        }

        private fun sendCrashReports() {
            // When data processing is restricted, nothing is loaded or sent, and stored reports
            // stay on disk.
            if (Utility.isDataProcessingRestricted) {
                return
            }

            val reports = InstrumentUtility.listExceptionReportFiles()
                .map { f ->
                    InstrumentData.Builder.load(f)
                }
                .filter { report -> report.isValid }
                .sortedWith(CrashReportComparator);

            val res = JSONArray()
            // Example: with eight valid reports, indices 0 to 4 are sent and the callback gets the
            // same first five, so the other three wait for a later enable.
            for (i in 0 until minOf(reports.size, MAX_REPORTS)) {
                res.put(reports[i])
            }

            InstrumentUtility.sendReports("crash_reports", res, CrashReportUploadCallback(reports.take(MAX_REPORTS)));
        }

    }

}
