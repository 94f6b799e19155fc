/*
 * Turns activity upload callbacks into results for an AiCoverFragment UploadListener. On success
 * it passes the url along with the value held in ref. On error it shows a toast, reports failure
 * and resets the fragment's icon on the main thread.
 */
package com.priretro.ailab.aicover

import androidx.lifecycle.lifecycleScope
import com.priretro.ailab.MusicPlayActivity
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.media2.ToastUtil

internal class UploadFileListenerAdapter(
    private val listener: AiCoverFragment.UploadListener?,
    private val ref: Ref.ObjectRef<String>,
    private val fragment: AiCoverFragment
) : MusicPlayActivity.IFileUploadListener {

    override fun onSuccess(fileKey: String?, url: String?) {
        // ref.element is read when the callback fires, so a value set into ref after this adapter
        // is built is the one sent.
        listener?.onSuccess(url, ref.element)
    }

    override fun onError(fileKey: String?, error: Int, errMsg: String?) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            ToastUtil.show(fragment.getString(R.string.rythmix_str_filetypeerror))
            listener?.onFailed()
            // Restores the default icon; throws if mActivity is null.
            Glide.with(fragment.mActivity!!)
                .load(R.drawable.icon_credit_logo)
                .into(fragment.mIvIcon)
        }
    }

    override fun onProgress(fileKey: String?, progress: Int) {
        // no-op
    }
}
