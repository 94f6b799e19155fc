package app.link2

import android.app.Activity
import android.text.TextUtils
import app.report.ReportApiProxy
import app.ixbebex.LinkInfo
import app.ixbebex.QuLinkManager
import com.dordeno.mediasource.link.IQuLinkCallback
import com.dordeno.mediasource.link.import_.LinkType
import com.dordeno.mobile.platform.report.api.model.ReportVCMResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

object DeepLinkParser {

    const val LINK_DATA_EVENT = "Dev_App_Link_Data"

    /**
     * JSONException is declared for the JSONObject.put that builds the vcm request.
     */
    @Throws(JSONException::class)
    fun parseDeepLink(activity: Activity, callback: IQuLinkCallback) {
        if (activity.intent == null) return
        // With no intent or no data Uri, the method returns without calling the callback.
        val data = activity.intent.data ?: return

        val extras = HashMap<String, String>()
        extras["link"] = data.toString()
        // The raw link is reported before parsing, so every link with data is logged even if it
        // yields no result.
        QuLinkManager.instance.listener?.onEvent(LINK_DATA_EVENT, extras)

        var todoCode: String? = data.getQueryParameter("todocode")
        if (todoCode == null) {
            todoCode = data.getQueryParameter("todoCode")
        }

        if (!TextUtils.isEmpty(todoCode) && TextUtils.isDigitsOnly(todoCode)) {
            var todoContent: String? = data.getQueryParameter("todocontent")
            if (todoContent == null) {
                todoContent = data.getQueryParameter("todoContent")
            }
            val linkInfo = LinkInfo(LinkType.APP_LINK)
            linkInfo.todoCode = todoCode
            linkInfo.todoContent = todoContent
            callback.onLinkResult(true, linkInfo)
        } else {
            var vcmId: String? = data.getQueryParameter("vcmid")
            if (vcmId == null) {
                vcmId = data.getQueryParameter("vcmId")
            }
            // If neither code form is present, the method returns without invoking the callback.
            if (vcmId == null) return

            val param = JSONObject()
            param.put("vcmId", vcmId)

            // Both subscription and delivery use new threads, so this callback does not run on the
            // main thread, unlike in AdLinkFetcher.
            ReportApiProxy.vcmdeepLink(param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(VcmLinkObserver(callback, vcmId))
        }
    }

    private class VcmLinkObserver(
        private val callback: IQuLinkCallback,
        private val vcmId: String
    ) : Observer<ReportVCMResponse> {

        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: ReportVCMResponse) {
            // Only a response with data produces a callback, and that callback carries the vcmId
            // from the link along with the server's fields.
            if (t.data != null) {
                val linkInfo = LinkInfo(LinkType.APP_LINK)
                linkInfo.vcmId = vcmId
                linkInfo.todoCode = t.data.todocode
                linkInfo.todoContent = t.data.todocontent
                linkInfo.extraStr = t.data.extra
                callback.onLinkResult(true, linkInfo)
            }
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
            callback.onLinkResult(false, null)
        }

        override fun onComplete() {}
    }
}
