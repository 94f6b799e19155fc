/*
 * Provides a single entry point for link features and hands each call on to LinkLauncher,
 * DeepLinkParser, AdLinkFetcher or InstallReferrerTracker. The only state it keeps is a listener
 * reference. The resolve methods narrow down from resolveLinkFull: resolveLinkWithListener fixes
 * isReuse to false, and resolveLinkWithExtra also passes a null page listener. resolveLink calls
 * launchLink instead of launchLinkWithListener.
 */
package app.ixbebex

import android.app.Activity
import android.content.Context
import app.link.LinkLauncher
import app.link2.AdLinkFetcher
import app.link2.DeepLinkParser
import app.link2.InstallReferrerTracker
import com.dordeno.mediasource.link.IQuLinkCallback
import com.dordeno.mediasource.link.IQuLinkListener
import com.dordeno.mediasource.link.IQuLinkPageListener
import org.json.JSONException

/**
 * link 功能的单例入口
 */
 class QuLinkManager() {
    /**
     * Anyone can read this, but it can only be set through setLinkListener, and it stays null
     * until that call.
     */
    var listener: IQuLinkListener? = null
        private set

    companion object{
        /**
         * The instance is built on first access under a lock, so callers racing on first use all
         * get the same object.
         */
        val instance: QuLinkManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            QuLinkManager()
        }
    }

    fun setLinkListener(listener: IQuLinkListener) {
        this.listener = listener
    }

    fun initLinkSdk(ctx: Context) {
        // Any Exception from building or starting the tracker is caught and printed, so
        // initialization does not throw it to the caller.
        try {
            InstallReferrerTracker().startReferrerTracking(ctx)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 调用link的外层跳转链接
     */
    fun openLink(from: String, idOrName: String, baseLink: String) {
        // Passes the arguments to LinkLauncher.reportLinkShow unchanged.
        LinkLauncher.reportLinkShow(from, idOrName, baseLink)
    }


    /**
     * 获取deepLink的参数
     */
    @Throws(JSONException::class)
    fun startLinkFlow(act: Activity, callback: IQuLinkCallback) {
        // The @Throws annotation lets Java callers see JSONException. Results reach the caller
        // through the callback, not a return value.
        DeepLinkParser.parseDeepLink(act,callback)
    }

    /**
     * 获取link跳转链接
     */
    fun requestLink(adid: String?, oaid: String?, callback: IQuLinkCallback) {
        // adid and oaid may be null and are forwarded as they are. The outcome is delivered
        // through the callback.
        AdLinkFetcher.fetchChangeLink(adid,oaid,callback)
    }

    /**
     * 完整入参，最全的一版入参
     */
    fun resolveLinkFull(
        activity: Activity,
        baseLink: String,
        adId: String?,
        oaid: String?,
        from: String,
        idOrName: String,
        pkgName: String?,
        iQuLinkPageListener: IQuLinkPageListener?,
        isReuse:Boolean
    ): String? {
        // Returns whatever launchLinkWithListener returns, which may be null.
        return LinkLauncher.launchLinkWithListener(
            activity,
            baseLink,
            adId,
            oaid,
            from,
            idOrName,
            pkgName,
            iQuLinkPageListener,isReuse
        )
    }

    /**
     * 跳转link
     */
    fun resolveLinkWithListener(
        activity: Activity,
        baseLink: String,
        adId: String?,
        oaid: String?,
        from: String,
        idOrName: String,
        pkgName: String?,
        iQuLinkPageListener: IQuLinkPageListener?,
    ) :String?{
        // Behaves like resolveLinkFull, with isReuse always false.
        return resolveLinkFull(activity,baseLink,adId,oaid,from,idOrName,pkgName,iQuLinkPageListener,false)
    }


    fun resolveLinkWithExtra(
        activity: Activity,
        baseLink: String,
        adId: String?,
        oaid: String?,
        from: String,
        idOrName: String,
        pkgName: String?
    ):String?{
        // Behaves like resolveLinkWithListener, with a null page listener.
        return LinkLauncher.launchLinkWithListener(
            activity,
            baseLink,
            adId,
            oaid,
            from,
            idOrName,
            pkgName,null,false
        )
    }

    /**
     * 跳转到link页面
     */
    fun resolveLink(
        activity: Activity,
        baseLink: String,
        adId: String?,
        oaid: String?,
        from: String,
        idOrName: String
    ):String? {
        // Calls launchLink with no pkgName, and passes null as its final argument.
        return LinkLauncher.launchLink(activity, baseLink, adId, oaid, from, idOrName, null)
    }

}
