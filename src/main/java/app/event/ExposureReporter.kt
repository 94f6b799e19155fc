/*
 * Sends exposure events for incoming links and attribution callbacks to a reporting API.
 * reportLink and the AppsFlyer, Branch and Firebase entry points each build a string map holding
 * an origin plus either a from tag or parsed link fields, then pass it to reportExposure.
 * reportExposure runs in a GlobalScope coroutine. It adds the advertising id and OAID when
 * MediaSourceManager.enabled is set, flattens the map with buildQueryString into eventDesc, and
 * subscribes to ReportApiProxy.expose, only logging the outcome. Most failures are printed or
 * dropped rather than returned to callers.
 */
package app.event

import device.DeviceIds
import app.device3.OaidHelper
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.dordeno.mobile.platform.mediasource.model.From
import com.dordeno.mobile.platform.report.api.model.ExposeRespone
import app.report.ReportApiProxy
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import app.link3.ShareLinkCodec
import java.net.URLEncoder
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit

object ExposureReporter {
    const val TAG = "MediaSourceExposure"
    const val EVENT_NAME = "EXPOSURE_APP_LINK_CLICK"

    @JvmStatic
    fun reportLink(url: String) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        // Returns at once; parsing runs in this coroutine and the send runs in a second one that
        // reportExposure launches. Because destApp and origin are always set, the map is never
        // empty, even when link parsing fails.
        GlobalScope.launch {
            val params = parseLinkParams(url)
            params["destApp"] = extractSource(url)
            params["origin"] = url
            try {
                reportExposure(params)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun reportExposure(paramsMap: HashMap<String, String>) {
        // An empty map sends nothing.
        if (paramsMap.isEmpty()) {
            return
        }
        GlobalScope.launch {
            // The ids are fetched one after the other on the IO dispatcher, so the send can wait
            // up to the OAID polling limit in fetchOaid.
            if (MediaSourceManager.enabled) {
                paramsMap["adid"] = fetchAdId()
                paramsMap["oaid"] = fetchOaid()
            }
            val desc = buildQueryString(paramsMap)
            try {
                val jsonObject = JSONObject()
                jsonObject.put("eventName", EVENT_NAME)
                jsonObject.put("eventDesc", desc)
                Log.d(TAG, "jsonObject = $jsonObject")
                // The Disposable is not kept, so the request cannot be cancelled from here; errors
                // only reach the log.
                ReportApiProxy.expose(jsonObject).subscribe(object : Observer<ExposeRespone> {
                    override fun onError(e: Throwable) {
                        Log.d(TAG, "[expose]", e)
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(exposeRespone: ExposeRespone) {
                        Log.d(TAG, "[expose] onNext")
                    }

                    override fun onComplete() {}
                })
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun reportAppsFlyer(map: Map<String, Any?>?) {
        if (map == null || !MediaSourceManager.getInstance().isReady) {
            return
        }
        try {
            // A missing af_status becomes "", which is not "Organic", so it is reported. "organic"
            // in any letter case is skipped because the match ignores case.
            val status = if (map["af_status"] != null) map["af_status"].toString() else ""
            if (!"Organic".equals(status, true)) {
                val paramsMap = HashMap<String, String>()
                paramsMap["from"] = From.AppFlyer.toString()
                try {
                    // If serialization fails, origin is left out and the event still goes out with
                    // only from.
                    paramsMap["origin"] = Gson().toJson(map)
                } catch (ignore: Exception) {
                }
                reportExposure(paramsMap)
            }
        } catch (ignore: Throwable) {
        }
    }

    @JvmStatic
    fun reportBranchLink(linkProperties: JSONObject) {
        // Unlike reportLink, this path and the AppsFlyer and Firebase paths send nothing until the
        // manager reports isReady.
        if (!MediaSourceManager.getInstance().isReady) {
            return
        }
        try {
            val paramsMap = HashMap<String, String>()
            paramsMap["from"] = From.B.toString()
            paramsMap["origin"] = linkProperties.toString()
            reportExposure(paramsMap)
        } catch (ignore: Exception) {
        }
    }

    @JvmStatic
    fun reportFirebaseLink(originLink: Uri) {
        if (!MediaSourceManager.getInstance().isReady) {
            return
        }
        try {
            val paramsMap = HashMap<String, String>()
            paramsMap["from"] = From.firebase.toString()
            paramsMap["origin"] = originLink.toString()
            reportExposure(paramsMap)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Encodes each key and value with URLEncoder and joins the pairs as key=value, separated by
     * commas, in HashMap iteration order, which is unspecified. For example, {from=B, origin=a b}
     * gives "from=B,origin=a+b" or the reverse order. A null value is written as "null". If
     * encoding throws, that part is skipped but "=" is still written.
     */
    fun buildQueryString(paramsMap: HashMap<String, String>): String {
        val queryBuilder = StringBuilder()
        if (paramsMap.isEmpty()) {
            return queryBuilder.toString()
        }
        var i = 0
        for (key in paramsMap.keys) {
            try {
                queryBuilder.append(URLEncoder.encode(key, "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            queryBuilder.append("=")
            try {
                queryBuilder.append(URLEncoder.encode(paramsMap[key] ?: "null", "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            // Counting entries keeps a comma off the last pair.
            if (i < paramsMap.size - 1) {
                queryBuilder.append(",")
            }
            i++
        }
        return queryBuilder.toString()
    }

    private fun parseLinkParams(url: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (TextUtils.isEmpty(url)) {
            return params
        }
        try {
            // The fields are stored in order, so an exception partway through keeps the fields
            // already put.
            val result = ShareLinkCodec.parseReferrerUrl(url)
            params["mediaSource"] = result.mediaSource
            params["campaign"] = result.campaign
            params["adset"] = result.adset
            params["ad"] = result.ad
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return params
    }

    // Report links carry the app between "report/" and "/penetrate"; otherwise the first host label is used.
    private fun extractSource(url: String): String {
        if (TextUtils.isEmpty(url)) {
            return url
        }
        try {
            val uri = Uri.parse(url)
            val startReportIndex = "/api/rest/report/"
            return if (uri?.path?.startsWith(startReportIndex) == true) {
                val startIndex = url.indexOf("report/") + "report/".length
                val endIndex = url.indexOf("/penetrate")
                url.substring(startIndex, endIndex)
            } else {
                val host = uri?.host
                host!!.substring(0, host.indexOf('.'))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return url
    }

    /**
     * retry re-subscribes the whole chain, so each of up to 101 attempts waits 50 ms, about 5
     * seconds in all, before falling back to "".
     */
    private suspend fun fetchOaid(): String {
        return withContext(Dispatchers.IO) {
            val oaid = try {
                // An empty OAID maps to null, which fails the Single and triggers another retry.
                Single.just(true)
                        .delay(50, TimeUnit.MILLISECONDS)
                        .map<String> {
                            OaidHelper.getOaid().takeIf { !TextUtils.isEmpty(it) }
                        }
                        .retry(100)
                        .onErrorReturn { "" }
                        .await()
            } catch (e: Exception) {
                ""
            }

            oaid
        }
    }

    private suspend fun fetchAdId(): String {
        return withContext(Dispatchers.IO){
            try {
                // On an exception the fallback is the text "null", whereas fetchOaid falls back to
                // "".
                DeviceIds.getAdId(DordeNoHttpCore.getHttpContext())
            } catch (e: Exception) {
                "null"
            }
        }
    }
}
