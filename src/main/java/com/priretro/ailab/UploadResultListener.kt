/*
 * Upload listener that, on success, stores remoteInfo with the activity's big URL, or with an
 * empty string when sourceText is null or empty; failures are ignored.
 */
package com.priretro.ailab

class UploadResultListener(
    private val sourceText: String?,
    private val activity: MusicPlayActivity,
    private val remoteInfo: String
) : MusicPlayActivity.UploadListener {

    override fun onSuccess() {
        if (sourceText == null || sourceText.isEmpty()) {
            activity.updateRemoteInfo(remoteInfo, "")
        } else {
            activity.updateRemoteInfo(remoteInfo, activity.mBigUrl)
        }
    }

    override fun onFailed() = Unit
}
