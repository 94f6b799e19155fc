package applink

import app.analytics2.AnalyticsParams
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.valmenix.zoo.base.mediasource.MediaSourceProxy
import com.valmenix.zoo.base.support.ApkInfoProvider
import com.valmenix.zoo.base.todo.TODOParamModel
import com.dordeno.mobile.component.utils.JsonUtils
import com.dordeno.mobile.platform.report.api.model.ReportVCMResponse
import com.dordeno.jallarix.common.LogUtilsV2
import com.dordeno.jallarix.common.UserBehaviorLog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import app.report.ReportApiProxy
import app.link3.ShareLinks
import todo.TodoLauncher

/**
 * des: 处理来自AppLink的深层链接
 */
object AppLinkHandler {
    /**
     * Hosts accepted by isApiHostLink; a host matches only when it equals one of these three
     * strings exactly, so a subdomain or a differently cased host does not match.
     */
    const val hostUse = "api-use.service.example"
    const val hostSgp = "api-sgp.service.example"
    const val hostFra = "api-fra.service.example"
    /**
     * Event name for the raw link, which handleAppLink records only when developer functions are
     * off.
     */
    const val eventAppLinkData = "Dev_App_Link_Data"
    /**
     * Keys read from the parsed share extra; the code is read as an integer that defaults to 0
     * when missing, so a link without it fails the greater-than-zero check.
     */
    const val keyTodoCode = "todocode"
    const val keyTodoContent = "todocontent"
    /**
     * 是否是指向API域名的http(s)链接
     */
    fun isApiHostLink(activity: Activity): Boolean {
        // Returns false when there is no Intent or no data; a matching host under any scheme other
        // than http or https also gives false.
        val intent = activity.intent ?: return false
        val data: Uri = intent.data ?: return false
        if (data.scheme == "http" || data.scheme == "https") {
            return data.host == hostUse || data.host == hostSgp || data.host == hostFra
        }
        return false
    }

    /**
     * Only the scheme is compared, case-sensitively; the host and path are not looked at.
     */
    fun isCustomSchemeLink(activity: Activity): Boolean {
        val intent = activity.intent ?: return false
        val data: Uri = intent.data ?: return false
        return data.scheme == "rythmix"
    }

    private fun launchTodo(
        activity: Activity,
        todoParamModel: TODOParamModel,
        isAppInited: Boolean
    ) {
        try {
            AnalyticsParams.channel = todoParamModel.mTODOCode.toString()
            AnalyticsParams.campaign = todoParamModel.mJsonParam
            TodoLauncher().launch(activity as FragmentActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toJsonString(todoParamModel: TODOParamModel): String {
        return try {
            JSONObject().toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 处理Applink Intent 数据
     */
    fun handleAppLink(activity: Activity, isAppInited: Boolean) {
        if (null == activity.intent) {
            return
        }
        // Logging runs before the data check, so an Intent without data still reaches
        // reportSchemeIntercept, which skips null data itself.
        reportSchemeIntercept(activity.intent)

        val uri = activity.intent.data ?: return
        // In developer builds the link goes only to the debug log; otherwise it is sent as a
        // key-value event under eventAppLinkData.
        if (ApkInfoProvider.getInstance().isOpenDevelopFunction) {
            LogUtilsV2.d("handleAppLinkData = $uri")
        } else {
            val applinkMap = HashMap<String, String>()
            applinkMap["link"] = uri.toString()
            UserBehaviorLog.onKVEvent(eventAppLinkData, applinkMap)
        }
        val shareQuery = ShareLinks.parseShareLink(uri.toString())
        val extra = shareQuery.extra
        val todoParamModel = TODOParamModel()
        todoParamModel.mTODOCode = JsonUtils.getInt(extra, keyTodoCode, 0)
        todoParamModel.mJsonParam = JsonUtils.getString(extra, keyTodoContent)
        LogUtilsV2.d(
            "AppLinkTest : todoCode = " + todoParamModel.mTODOCode
                    + ", isAppInited = "
                    + isAppInited
                    + ", TextUtils.isDigitsOnly(todoCode) = "
        )


        return if (null != extra && todoParamModel.mTODOCode > 0 && !TextUtils.isEmpty(
                todoParamModel.mJsonParam
            )
        ) {
            // 具备Todo参数
            launchTodo(activity, todoParamModel, isAppInited)
        } else {
            // 从Query中取出Code
            val vcmid = uri.getQueryParameter("vcmid")
            // Without a vcmid query parameter nothing is left to resolve, and the link is ignored.
            if (null == vcmid) {
                return
            }
            val root = JSONObject()
            root.put("vcmId", vcmid)
            // The request and its result both run on new threads, so VcmResponseObserver uses the
            // activity off the main thread; request errors end in the observer's empty onError.
            ReportApiProxy.vcmdeepLink(root)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(VcmResponseObserver(activity))
        }
    }

    /**
     * 处理Applink Intent 数据
     */
    fun handleReferrerLink(activity: Activity, isAppInited: Boolean) {
        if (null == activity.intent) {
            return
        }
        reportSchemeIntercept(activity.intent)
        val uri = activity.intent.data ?: return

        val referrer = uri.getQueryParameter("referrer")

        val shareQuery = ShareLinks.parseShareQuery(referrer)

        val extra = shareQuery.extra
        val todoParamModel = TODOParamModel()
        todoParamModel.mTODOCode = JsonUtils.getInt(extra, keyTodoCode, 0)
        todoParamModel.mJsonParam = JsonUtils.getString(extra, keyTodoContent)

        if (null != extra && todoParamModel.mTODOCode > 0 && !TextUtils.isEmpty(todoParamModel.mJsonParam)) {
            // 具备Todo参数
            launchTodo(activity, todoParamModel, isAppInited)
        }
    }


    /**
     * Builds one flat map for the Dev_Scheme_Intercept event, holding the full URI, host, path,
     * scheme and each query parameter under a params_ prefix. For a repeated parameter only its
     * first value is kept, because getQueryParameter returns the first.
     */
    private fun reportSchemeIntercept(intent: Intent) {
        val uri = intent.data
        if (uri != null) {
            val applinkMap = HashMap<String, String?>()
            applinkMap["uri"] = uri.toString()
            applinkMap["host"] = uri.host
            applinkMap["path"] = uri.path
            applinkMap["scheme"] = uri.scheme
            val queryParameterNames = uri.queryParameterNames
            if (queryParameterNames != null) {
                for (key in queryParameterNames) {
                    applinkMap["params_$key"] = uri.getQueryParameter(key)
                }
            }
            UserBehaviorLog.onKVEvent("Dev_Scheme_Intercept", applinkMap)
        }
    }

    /**
     * Handles the VCM response; subscription, errors and completion are all ignored, so a failed
     * request has no effect here.
     */
    private class VcmResponseObserver(
        private val activity: Activity
    ) : Observer<ReportVCMResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(reportVCMResponse: ReportVCMResponse) {
            val data = reportVCMResponse.data
            if (null != data) {
                applyTodoInfo(data, activity)
            }
        }

        override fun onError(e: Throwable) {}
        override fun onComplete() {}
    }

    private fun applyTodoInfo(
        data: ReportVCMResponse.Data,
        activity: Activity
    ): Boolean {
        if (TextUtils.isEmpty(data.todocode) && TextUtils.isEmpty(data.extra)) {
            return false
        }
        MediaSourceProxy.deepLinkCode = data.todocode
        MediaSourceProxy.deepLinkContent = data.todocontent
        MediaSourceProxy.deepLinkExtra = data.extra
        if (ApkInfoProvider.getInstance().isOpenDevelopFunction) {
            LogUtilsV2.d(
                "setTodoInfo => todoCode = "
                        + MediaSourceProxy.deepLinkCode
                        + ", todoContent = "
                        + MediaSourceProxy.deepLinkContent
                        + ", extraStr = "
                        + MediaSourceProxy.deepLinkExtra
            )
        }

        TodoLauncher().launch(activity as FragmentActivity)
        return true
    }
}
