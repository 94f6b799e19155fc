/*
 * Reports a file-type error for an upload: it shows a toast, closes the loading indicator and then
 * calls onFailed on the optional listener.
 */
package com.priretro.ailab

import com.valmenix.module_edit.R
import app.media2.ToastUtil

class FileTypeErrorFallbackCoroutine(
    private val activity: MusicPlayActivity,
    private val listener: MusicPlayActivity.UploadListener?
) {
    suspend operator fun invoke() {
        ToastUtil.show(activity.getString(R.string.rythmix_str_filetypeerror))
        activity.dismissLoading()
        listener?.onFailed()
    }
}
