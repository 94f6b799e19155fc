/*
 * Connects to the Play install referrer service once, reads the referrer details after setup
 * succeeds, and forwards them as the Dev_Event_GP_Referrer_2 event to QuLinkManager's listener.
 * The connection is ended after every setup result: a non-OK code, a successful read or a thrown
 * exception. referrerClient is assigned before startConnection so the setup callback can read from
 * it.
 */
package app.link2

import android.content.Context
import app.ixbebex.QuLinkManager
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import java.util.HashMap

class InstallReferrerTracker {

    /**
     * This is set in startReferrerTracking before the connection starts. Reading it before the
     * first call throws UninitializedPropertyAccessException.
     */
    private lateinit var referrerClient: InstallReferrerClient

    fun startReferrerTracking(ctx: Context) {
        val client = InstallReferrerClient.newBuilder(ctx).build()
        referrerClient = client
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Any non-OK code, such as SERVICE_UNAVAILABLE or FEATURE_NOT_SUPPORTED, closes
                // the connection without sending an event.
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                    client.endConnection()
                    return
                }

                try {
                    // Fetching the details can throw RemoteException, which the catch below logs.
                    val response = referrerClient.installReferrer
                    val referrer = response.installReferrer
                    // Both timestamps are in seconds and are sent as decimal strings.
                    val clickTime = response.referrerClickTimestampSeconds
                    val installTime = response.installBeginTimestampSeconds
                    val googlePlayInstantParam = response.googlePlayInstantParam
                    val googlePlayInstantParamStr = response.googlePlayInstantParam
                    val installVersion = response.installVersion

                    val listener = QuLinkManager.instance.listener
                    // Without a registered listener, the details are read and then discarded.
                    if (listener != null) {
                        val params = HashMap<String, String>()
                        params["referrerUrl"] = referrer
                        params["referrerClickTime"] = clickTime.toString()
                        params["appInstallTime"] = installTime.toString()
                        params["instantExperienceLaunched"] = googlePlayInstantParam.toString()
                        params["googlePlayInstantParam"] = googlePlayInstantParamStr.toString()
                        params["installVersion"] = installVersion
                        listener.onEvent("Dev_Event_GP_Referrer_2", params)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Ending the connection in finally keeps the tracker one-shot whether or not
                    // the read threw.
                    client.endConnection()
                }
            }

            // A dropped connection is ignored and is not retried.
            override fun onInstallReferrerServiceDisconnected() {}
        })
    }
}
