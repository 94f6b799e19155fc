/*
 * Handles a short-link result from the share dialog: the copy icon is reset first, then the link
 * is either copied to the clipboard or a failure toast is shown.
 */
package com.priretro.ailab

import com.priretro.ailab.dialog.MusicShareDialog
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.ShortUrlResponseInfo
import app.media2.ToastUtil

class CopyShortUrlHandler(
    private val dialog: MusicShareDialog,
    private val activity: MusicPlayActivity
) : (ShortUrlResponseInfo) -> Unit {

    override fun invoke(info: ShortUrlResponseInfo) {
        handleShortUrl(info)
    }

    fun handleShortUrl(info: ShortUrlResponseInfo) {
        dialog.updateCopyIcon(false)
        // Both a success flag and non-null data are required; a success whose shortUrl is null
        // copies nothing and shows no toast.
        if (info.success && info.data != null) {
            info.data?.shortUrl?.let { activity.copyToClipboard(it) }
        } else {
            activity.dismissLoading()
            ToastUtil.showMessage(activity.getString(R.string.rythmix_str_copy_link_failed))
        }
    }
}
