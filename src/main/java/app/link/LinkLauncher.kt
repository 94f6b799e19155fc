/*
 * Opens external app links and reports analytics events about them. buildLinkUri rebuilds a link
 * with tracking parameters. launchLink or launchLinkWithListener then start an ACTION_VIEW intent
 * and notify the listener held by QuLinkManager.instance. For penetrate report links,
 * launchOrFallback resolves the link's HTTP redirect on a coroutine. When the redirect names a
 * package that isn't installed, Google Play's details page opens instead, and every other outcome
 * falls back to opening the original link.
 */
package app.link

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import app.ixbebex.QuLinkManager
import com.dordeno.mediasource.link.IQuLinkPageListener
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

object LinkLauncher {
    const val LOG_TAG = "ExportLinkWrapper"

    /**
     * The three redirect events are sent with an empty map, while show and click events carry the
     * map from buildEventParams.
     */
    const val EVENT_SHOW = "App_Link_Show"
    const val EVENT_CLICK = "App_Link_Click"
    const val EVENT_REDIRECT_NULL = "App_Link_Url_Redirect_Null"
    const val EVENT_REDIRECT_PKG_NULL = "App_Link_Url_Redirect_PkgName_Null"
    const val EVENT_APP_EXISTED = "App_Link_App_Existed"
    /**
     * Used both to check that Google Play is installed and to pin the store intent to it.
     */
    const val GOOGLE_PLAY_PACKAGE = "com.android.vending"

    fun buildLinkUri(
        link: String,
        adId: String?,
        oaid: String?,
        penetrate: Boolean
    ): Uri? {
        val baseUri = Uri.parse(link)
        val builder = Uri.Builder()
            .scheme(baseUri.scheme)
            .authority(baseUri.authority)
            .path(baseUri.path)

        baseUri.queryParameterNames?.forEach { name ->
            builder.appendQueryParameter(name, baseUri.getQueryParameter(name))
        }

        if (baseUri.getQueryParameter("adid").isNullOrEmpty() && !adId.isNullOrEmpty()) {
            builder.appendQueryParameter("adid", adId)
        }

        if (baseUri.getQueryParameter("oaid").isNullOrEmpty() && !oaid.isNullOrEmpty()) {
            builder.appendQueryParameter("oaid", oaid)
        }

        // Penetrate links never get appKey; other links get it only if they lack it and the http
        // config supplies a non-empty value.
        if (!penetrate && baseUri.getQueryParameter("appKey").isNullOrEmpty()) {
            val appKey = DordeNoHttpCore.getHttpConfig()?.appKey
            if (!appKey.isNullOrEmpty()) {
                builder.appendQueryParameter("appKey", appKey)
            }
        }

        return builder.build()
    }

    /**
     * Null or empty names and packages unknown to the package manager both yield false.
     */
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        if (packageName.isNullOrEmpty()) {
            return false
        }
        return try {
            context.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    private fun buildEventParams(source_id: String, content_id: String, url: String): HashMap<String, String> {
        val result = HashMap<String, String>()
        var destApp = url
        // The destination app sits between "report/" and "/penetrate" (or "/change"); on failure the whole url is kept
        try {
            if (Uri.parse(url).path?.contains("/penetrate") == true) {
                destApp = url.substring(url.indexOf("report/") + 7, url.indexOf("/penetrate"))
            } else {
                destApp = url.substring(url.indexOf("report/") + 7, url.indexOf("/change"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        result["from"] = source_id
        result["content_id"] = content_id
        result["destApp"] = destApp
        return result
    }

    fun reportLinkShow(from: String, idOrName: String, baseLink: String) {
        val listener = QuLinkManager.instance.listener
        listener?.onEvent(EVENT_SHOW, buildEventParams(from, idOrName, baseLink))
    }

    /**
     * Always builds with penetrate false and opens the link directly, with no redirect check.
     * Returns the built uri string, or null if building or starting the activity throws.
     */
    fun launchLink(
        activity: Activity,
        baseLink: String,
        adId: String?,
        oaid: String?,
        from: String,
        idOrName: String,
        pkgName: String?
    ): String? {
        return try {
            val uri = buildLinkUri(baseLink, adId, oaid, false) ?: throw Exception("Invalid link")
            Log.d(LOG_TAG, "launchLink = $uri")

            startViewIntent(activity, uri, pkgName, null)

            val listener = QuLinkManager.instance.listener
            // Reached only when the start did not throw; the event parameters are taken from
            // baseLink, not the built uri.
            listener?.onEvent(EVENT_CLICK, buildEventParams(from, idOrName, baseLink))
            uri.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun launchLinkWithListener(
        activity: Activity,
        baseLink: String,
        adId: String?,
        oaid: String?,
        from: String,
        idOrName: String,
        pkgName: String?,
        listener: IQuLinkPageListener?,
        penetrate: Boolean
    ): String? {
        return try {
            val uri =
                buildLinkUri(baseLink, adId, oaid, penetrate) ?: throw Exception("Invalid link")
            Log.d(LOG_TAG, "launchLink = $uri")
            // The redirect path runs on a coroutine, so the click event and the returned string
            // below come before the redirect is resolved.
            launchOrFallback(activity, uri, pkgName, listener)

            val eventListener = QuLinkManager.instance.listener
            eventListener?.onEvent(EVENT_CLICK, buildEventParams(from, idOrName, baseLink))
            uri.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * True only when the path starts with "/api/rest/report" and also contains "penetrate".
     */
    private fun isPenetrateReport(baseLink: Uri?): Boolean {
        return try {
            val path = baseLink?.path
            path?.startsWith("/api/rest/report") == true && path?.contains("penetrate") == true
        } catch (e: Throwable) {
            false
        }
    }

    private fun launchOrFallback(
        activity: Activity,
        baseLink: Uri,
        pkgName: String?,
        listener: IQuLinkPageListener?
    ) {
        try {
            // Without Google Play there is no store to target, so the link opens directly.
            if (isPenetrateReport(baseLink) && isAppInstalled(activity, GOOGLE_PLAY_PACKAGE)) {
                // Follow the report link's redirect to find the target package, then open it in Google Play
                GlobalScope.launch(CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
                    val uri = resolveRedirect(baseLink.toString())
                    Log.d(LOG_TAG, "realUrl =$uri")
                    // Each early return below opens the original link and reports its own event:
                    // no redirect result, no "id" parameter in the redirected url, or the target
                    // app already installed.
                    if (uri == null) {
                        startViewIntent(activity, baseLink, pkgName, listener)
                        val eventListener = QuLinkManager.instance.listener
                        eventListener?.onEvent(EVENT_REDIRECT_NULL, HashMap())
                        return@launch
                    }

                    val packageParams = Uri.parse(uri.toString())?.getQueryParameter("id")
                    if (packageParams.isNullOrEmpty()) {
                        startViewIntent(activity, baseLink, pkgName, listener)
                        val eventListener = QuLinkManager.instance.listener
                        eventListener?.onEvent(EVENT_REDIRECT_PKG_NULL, HashMap())
                        return@launch
                    }

                    if (isAppInstalled(activity, packageParams)) {
                        startViewIntent(activity, baseLink, pkgName, listener)
                        val eventListener = QuLinkManager.instance.listener
                        eventListener?.onEvent(EVENT_APP_EXISTED, HashMap())
                        return@launch
                    }

                    // Fires before the store intent starts, so it is reported even if that start
                    // fails below.
                    listener?.onPageAction()
                    try {
                        val playUri = Uri.parse("market://details?${uri.query}")
                        val intent = Intent(Intent.ACTION_VIEW, playUri).setPackage(GOOGLE_PLAY_PACKAGE)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                startViewIntent(activity, baseLink, pkgName, listener)
            }
        } catch (e: Exception) {
            startViewIntent(activity, baseLink, pkgName, listener)
        }
    }

    /**
     * With pkgName set, the intent targets that app. If no activity there handles it, the intent
     * is retried without a package so the system picks a handler, and a failure of that retry
     * reaches the caller.
     */
    private fun startViewIntent(
        activity: Activity,
        baseLink: Uri,
        pkgName: String?,
        listener: IQuLinkPageListener?
    ) {
        val intent = Intent(Intent.ACTION_VIEW, baseLink)
        pkgName?.let { intent.setPackage(it) }

        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, baseLink))
        }
        // Reached only after one of the starts succeeded.
        listener?.onPageAction()
    }

    /**
     * Sends a GET on the IO dispatcher with a 10 s connect and 5 s read timeout. Returns the
     * connection's url after the response, or null when any step throws, and the connection is
     * always disconnected.
     */
    private suspend fun resolveRedirect(url: String): URL? = withContext(Dispatchers.IO) {
        var httpURLConnection: HttpURLConnection? = null
        var realUrl: URL? = null
        try {
            val requestURL = URL(url)
            httpURLConnection = requestURL.openConnection() as HttpURLConnection
            httpURLConnection.requestMethod = "GET"
            httpURLConnection.readTimeout = 5000
            httpURLConnection.connectTimeout = 10000
            // Reading the response code follows redirects, so url then holds the final address
            httpURLConnection.responseCode
            realUrl = httpURLConnection.url
            Log.d(LOG_TAG, "getHttpURL realUrl =$realUrl")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            httpURLConnection?.disconnect()
        }
        realUrl
    }
}
