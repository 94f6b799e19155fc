package com.appsflyer.internal

import android.app.Activity
import android.net.Uri

class AFf1qSDK : AFf1tSDK {
    private var AFInAppEventParameterName: String? = null

    private fun AFInAppEventParameterName(activity: Activity?): String? {
        val uri: Uri? = AFb1oSDK.AFKeystoreWrapper(activity)
        val uriStr = uri?.toString() ?: ""
        if (values(uriStr)) {
            return null
        }
        return uriStr
    }

    /**
     * Hands out the stored value once and clears it; a null or empty value falls back to reading
     * the activity.
     */
    override  fun valueOf(activity: Activity?): String? {
        val outerActivityDeepLinkUrl = AFInAppEventParameterName
        AFInAppEventParameterName = null
        return if (outerActivityDeepLinkUrl.isNullOrEmpty()) AFInAppEventParameterName(activity) else outerActivityDeepLinkUrl
    }

    override fun values(activity: Activity) {
        // Keeps the first non-empty value; later calls leave it unchanged.
        if (AFInAppEventParameterName.isNullOrEmpty()) {
            AFInAppEventParameterName = AFInAppEventParameterName(activity)
        }
    }

    private fun values(uri: String): Boolean = uri.startsWith("android-app://")

    override fun AFInAppEventType(activity: Activity?): String {
        val uri: Uri? = AFb1oSDK.AFKeystoreWrapper(activity)
        return uri?.toString() ?: ""
    }
}
