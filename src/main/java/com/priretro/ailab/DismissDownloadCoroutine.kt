/*
 * Closes the download progress UI, then passes the saved file path to the listener, or shows a
 * save-success toast when no listener is given.
 */
package com.priretro.ailab

import com.valmenix.module_edit.R
import app.media2.ToastUtil

class DismissDownloadCoroutine(
    private val activity: MusicPlayActivity,
    private val listener: MusicPlayActivity.DownloadListener?,
    private val filePath: String
) {
    suspend operator fun invoke() {
        activity.dismissDownloading(true)
        listener?.onSuccess(filePath) ?: ToastUtil.show(activity.mContext.getString(R.string.rythmix_toast_save_success))
    }
}
