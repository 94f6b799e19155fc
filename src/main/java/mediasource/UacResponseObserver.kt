/*
 * Turns a UAC report response into an attribution result or a failure report. A code of 200 with a
 * campaign name yields a UAC result whose origin is the serialized response data; that result is
 * reported and passed to the manager. A code of 200 without a campaign name reports nothing. Any
 * other code reports the server message as a failure.
 */
package mediasource

import app.analytics3.MediaSourceReporter
import com.google.gson.Gson
import com.dordeno.mobile.platform.mediasource.model.Attribution
import com.dordeno.mobile.platform.mediasource.model.AttributionResult
import com.dordeno.mobile.platform.mediasource.model.From
import com.dordeno.mobile.platform.report.api.model.ReportUACResponse
import app.event.MediaSourceManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UacResponseObserver(private val uacReporter: UacReporter) : Observer<ReportUACResponse> {
    public override fun onSubscribe(d: Disposable) {}
    public override fun onNext(response: ReportUACResponse) {
        if (response.code == 200) {
            val adEvent = response.data?.adEvent
            if (adEvent?.campaignName != null) {
                val origin = Gson().toJson(response.data)
                val result = AttributionResult()
                result.attribution = Attribution.UAC
                result.campaign = response.data.adEvent.campaignName
                result.deepLinkConfigVO = response.data.deepLinkConfigVO
                result.from = From.UAC
                result.origin = origin
                MediaSourceReporter.reportOriginalInfo(true, From.UAC, origin)
                MediaSourceManager.getInstance().onResult(result)
            }
        } else {
            MediaSourceReporter.reportOriginalInfo(false, From.UAC, response.message)
        }
    }

    public override fun onError(e: Throwable) {
        // A transport error reports the exception class and message with a retry count of 0, then
        // restarts the reporter through start().
        MediaSourceReporter.reportOriginalInfoWithRetry(false, From.UAC, e.javaClass.simpleName + "-" + e.message, 0)
        uacReporter.start()
    }

    public override fun onComplete() {}
}
