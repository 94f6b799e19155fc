/*
 * Bridges upload events from the OSS component's FileUploadListener to the activity's
 * IFileUploadListener, so the activity gets success, failure and progress, each tagged with the
 * upload's uniqueKey.
 */
package com.priretro.ailab

import com.dordeno.mobile.component.oss.listener.FileUploadListener

class UploadListenerAdapter(private val listener: MusicPlayActivity.IFileUploadListener) : FileUploadListener {
    /**
     * Forwards each upload callback to onSuccess, onError or onProgress, with the arguments unchanged.
     */
    override fun onUploadSuccess(uniqueKey: String, url: String) {
        listener.onSuccess(uniqueKey, url)
    }

    override fun onUploadFailure(uniqueKey: String, errorCode: Int, errorMsg: String) {
        listener.onError(uniqueKey, errorCode, errorMsg)
    }

    override fun onUploadProgress(uniqueKey: String, progress: Int) {
        listener.onProgress(uniqueKey, progress)
    }
}
