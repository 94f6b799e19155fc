/*
 * Reports an unsupported file type: shows a toast, hides the fragment's loading indicator, then
 * tells the optional upload listener that the upload failed.
 */
package com.priretro.ailab.creation.child

import com.valmenix.module_edit.R
import app.media2.ToastUtil

class FileTypeErrorHandler(
    private val fragment: ImageFragment,
    private val listener: ImageFragment.UploadListener?
) {
    fun handle() {
        ToastUtil.show(fragment.getString(R.string.rythmix_str_filetypeerror))
        fragment.hideLoading()
        listener?.onUploadFailed()
    }
}
