/*
 * Starts the activity's upload with a listener that updates the remote info once the upload
 * succeeds.
 */
package com.priretro.ailab

class StartUploadCoroutine(
    private val activity: MusicPlayActivity,
    private val sourceText: String?,
    private val remoteInfo: String
) {
    suspend operator fun invoke() {
        activity.startUpload(UploadResultListener(sourceText, activity, remoteInfo))
    }
}
