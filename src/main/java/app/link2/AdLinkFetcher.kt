/*
 * Asks the report API for a replacement deep link and turns the answer into a CHANGE LinkInfo for
 * the caller's IQuLinkCallback. The request runs on the IO scheduler, and ChangeLinkObserver
 * receives the result on the Android main thread, so the callback runs on the UI thread.
 */
package app.link2

import app.report.ReportApiProxy
import com.dordeno.mediasource.link.IQuLinkCallback
import com.dordeno.mobile.platform.report.api.model.ChangeLinkResponse
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import app.ixbebex.LinkInfo
import com.dordeno.mediasource.link.import_.LinkType

object AdLinkFetcher {

    fun fetchChangeLink(adid: String?, oaid: String?, callback: IQuLinkCallback) {
        val param = JSONObject()
        // An absent id is left out of the request body rather than sent as null, so with both ids
        // null the body is an empty JSON object.
        if (adid != null) param.put("adid", adid)
        if (oaid != null) param.put("oaid", oaid)

        ReportApiProxy.changeDeepLink(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ChangeLinkObserver(callback))
    }

    private class ChangeLinkObserver(
        private val callback: IQuLinkCallback
    ) : Observer<ChangeLinkResponse> {

        /**
         * The Disposable is not kept, so this request cannot be cancelled from here.
         */
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(result: ChangeLinkResponse) {
            // A response reporting success without data is treated as a failure, just like
            // success=false.
            if (result.success && result.data != null) {
                val linkInfo = LinkInfo(LinkType.CHANGE)
                linkInfo.todoCode = result.data.todocode
                linkInfo.todoContent = result.data.todocontent
                linkInfo.extraStr = result.data.extra
                callback.onLinkResult(true, linkInfo)
            } else {
                callback.onLinkResult(false, null)
            }
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
            // Errors are reported the same way as an unsuccessful response, so callers see only
            // one failure form.
            callback.onLinkResult(false, null)
        }

        override fun onComplete() {}
    }
}
