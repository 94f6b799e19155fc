/*
 * Download listener that only shows toasts: a save-success message on success, where the file path
 * is ignored, and a download-failed message on failure.
 */
package com.priretro.ailab

import com.valmenix.module_edit.R
import app.media2.ToastUtil

class DownloadResultListener(
    private val activity: MusicPlayActivity
) : MusicPlayActivity.DownloadListener {

    override fun onSuccess(filePath: String) {
        ToastUtil.show(activity.mContext.getString(R.string.rythmix_toast_save_success))
    }

    override fun onFailed() {
        ToastUtil.show(activity.getString(R.string.rythmix_str_download_failed))
    }
}
