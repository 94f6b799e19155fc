package com.priretro.ailab

import com.dordeno.mobile.component.oss.listener.FileUploadListener

class UploadListenerAdapter(private val listener: MusicPlayActivity.IFileUploadListener) : FileUploadListener {
    /**
     * Forwards a to onSuccess, b to onError and c to onProgress, with the arguments unchanged.
     */
    override fun a(uniqueKey: String, url: String) {
        listener.onSuccess(uniqueKey, url)
    }

    override fun b(uniqueKey: String, errorCode: Int, errorMsg: String) {
        listener.onError(uniqueKey, errorCode, errorMsg)
    }

    override fun c(uniqueKey: String, progress: Int) {
        listener.onProgress(uniqueKey, progress)
    }
}
