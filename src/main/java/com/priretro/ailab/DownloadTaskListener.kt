/*
 * Reports one file download to MusicPlayActivity. Progress updates its two progress bars and, when
 * it is showing, its more dialog. Completion and failure both remove the filePath task from
 * DownloadCacheManager, then run their UI work on the activity's lifecycleScope, which ties that
 * work to the activity's lifecycle.
 */
package com.priretro.ailab

import androidx.lifecycle.lifecycleScope
import com.valmenix.module_edit.R
import com.dordeno.mobile.platform.download.DownloadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import download.DownloadError
import downloadcache.DownloadCacheManager
import app.media2.ToastUtil
import java.io.File

internal class DownloadTaskListener(
    private val filePath: String,
    private val activity: MusicPlayActivity,
    private val listener: MusicPlayActivity.DownloadListener?
) : DownloadListener {
    override fun onProgress(downloaded: Long, total: Long) {
        // The percentage comes from float division and is then truncated, so 512 of 2048 bytes
        // gives 25.
        val progress = (1.0f * downloaded / total * 100).toInt()
        activity.progressBar.progress = progress
        activity.progressBarDis.progress = progress
        activity.moreDialog?.let { dialog ->
            if (dialog.isShowing) dialog.updateDownloadProgress(progress)
        }
    }

    override fun onComplete() {
        // The task is removed before the UI coroutines are launched, so the entry is gone even if
        // those coroutines never run.
        DownloadCacheManager.getInstance().removeTask(filePath)

        activity.lifecycleScope.launch(Dispatchers.Main) {
            DismissDownloadCoroutine(activity, listener, filePath)()
        }
        // Let the media library pick up the downloaded file
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val file = File(filePath)
            android.media.MediaScannerConnection.scanFile(activity,
                arrayOf(file.absolutePath), arrayOf("audio/mp3"), null)
        }
        // Sets 100 on completion, whatever value onProgress last reported.
        activity.moreDialog?.let { dialog ->
            if (dialog.isShowing)  dialog.updateDownloadProgress(100)
        }
    }

    override fun onError(downloadError: DownloadError?) {
        DownloadCacheManager.getInstance().removeTask(filePath)
        activity.lifecycleScope.launch(Dispatchers.Main) {
            activity.dismissDownloading(false)

            // A supplied listener takes over the failure handling; without one, a failure toast is
            // shown.
            if (listener != null) {
                listener.onFailed()
            } else {
                ToastUtil.show(
                    activity.getString(R.string.rythmix_str_download_failed))
            }
        }
    }
}
