package com.priretro.ailab.aicover

import com.priretro.ailab.MusicPlayActivity
import com.dordeno.mobile.component.oss.listener.FileUploadListener

/**
 * Forwards a to onSuccess, b to onError and c to onProgress, with arguments unchanged.
 */
internal class FileUploadListenerAdapter(
    private val listener: MusicPlayActivity.IFileUploadListener
) : FileUploadListener {

    override fun a(fileKey: String, url: String) {
        listener.onSuccess(fileKey, url)
    }

    override fun b(fileKey: String, error: Int, errMsg: String) {
        listener.onError(fileKey, error, errMsg)
    }

    override fun c(fileKey: String, progress: Int) {
        listener.onProgress(fileKey, progress)
    }
}
