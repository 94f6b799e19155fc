/*
 * Bridges the upload component's FileUploadListener to MusicPlayActivity's IFileUploadListener, so
 * code that implements only the activity's interface can be handed to the component. It holds no
 * state of its own and adds no threading or filtering.
 */
package com.priretro.ailab.aicover

import com.priretro.ailab.MusicPlayActivity
import com.dordeno.mobile.component.oss.listener.FileUploadListener

/**
 * Forwards each upload callback to onSuccess, onError or onProgress, with arguments unchanged.
 */
internal class FileUploadListenerAdapter(
    private val listener: MusicPlayActivity.IFileUploadListener
) : FileUploadListener {

    override fun onUploadSuccess(fileKey: String, url: String) {
        listener.onSuccess(fileKey, url)
    }

    override fun onUploadFailure(fileKey: String, error: Int, errMsg: String) {
        listener.onError(fileKey, error, errMsg)
    }

    override fun onUploadProgress(fileKey: String, progress: Int) {
        listener.onProgress(fileKey, progress)
    }
}
