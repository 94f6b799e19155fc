/*
 * Turns video export callbacks into updates on MusicPlayActivity. Every outcome hides the video
 * loading view and records a result. A saved file is shared or announced with a toast, depending
 * on shouldShare. Progress goes to the video download dialog.
 */
package com.priretro.ailab

import androidx.lifecycle.lifecycleScope
import com.priretro.ailab.exportvideo.VideoExportHelper
import com.valmenix.module_edit.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.media2.ToastUtil

internal class VideoExportListener(
    private val activity: MusicPlayActivity,
    private val shouldShare: Boolean
) : VideoExportHelper.ReqListener {
    override fun onFileSaved(exportFilePath: String) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            activity.dismissVideoLoading()
            activity.recordDownloadResult(true, "")
            if (shouldShare) {
                activity.shareProject(exportFilePath, false)
            } else {
                ToastUtil.show(
                    activity.getString(R.string.rythmix_str_video_download_success))
            }
        }
    }

    override fun onStart() {
        activity.dismissVideoLoading()
        // onStart is recorded as a failure with reason "cancel", in the same way as onError.
        activity.recordDownloadResult(false, "cancel")
    }

    override fun onError(reason: String) {
        activity.dismissVideoLoading()
        activity.recordDownloadResult(false, reason)
        ToastUtil.show(activity.getString(R.string.rythmix_str_download_failed))
    }

    override fun onProgress(progress: Int) {
        // Progress is dropped when no video download dialog exists.
        activity.videoDownloadDialog?.updateProgress(progress)
    }
}
