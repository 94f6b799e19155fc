/*
 * Passes the upload component's success, failure and progress callbacks straight to a
 * MusicPlayActivity.IFileUploadListener, with the same key and arguments, and keeps no state of
 * its own.
 */
package com.priretro.ailab.creation.child

import com.priretro.ailab.MusicPlayActivity
import com.dordeno.mobile.component.oss.listener.FileUploadListener

/**
 * Forwards upload callbacks to a [MusicPlayActivity.IFileUploadListener].
 */
class FileUploadAdapter(private val listener: MusicPlayActivity.IFileUploadListener) : FileUploadListener {
    
    override fun onUploadSuccess(uniqueKey: String, url: String) {
        listener.onSuccess(uniqueKey, url)
    }
    
    /**
     * A failure becomes onError, with its code and message unchanged.
     */
    override fun onUploadFailure(uniqueKey: String, errorCode: Int, errorMsg: String) {
        listener.onError(uniqueKey, errorCode, errorMsg)
    }
    
    override fun onUploadProgress(uniqueKey: String, progress: Int) {
        listener.onProgress(uniqueKey, progress)
    }
}
