/*
 * On an upload file-type error, shows the error toast, hides the loading indicator, then tells the
 * upload listener, if there is one, that the upload failed.
 */
package com.priretro.ailab

import com.valmenix.module_edit.R
import app.media2.ToastUtil

class FileTypeErrorCoroutine(
    private val activity: MusicPlayActivity,
    private val listener: MusicPlayActivity.UploadListener?
) {
    suspend operator fun invoke() {
        ToastUtil.show(activity.getString(R.string.rythmix_str_filetypeerror))
        activity.dismissLoading()
        listener?.onFailed()
    }
}
