/*
 * Receives completion callbacks for one download identified by key. On completion or error it
 * drops the task from the download cache manager and forwards the result to the optional activity
 * listener on the main thread.
 */
package com.priretro.ailab.creation.child

import androidx.lifecycle.lifecycleScope
import com.priretro.ailab.MusicPlayActivity
import com.dordeno.mobile.platform.download.DownloadListener
import download.DownloadError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import downloadcache.DownloadCacheManager

internal class LyricDownloadListener(
    private val key: String,
    private val fragment: LyricFragment,
    private val listener: MusicPlayActivity.DownloadListener?
) : DownloadListener {
    /**
     * Progress updates are ignored.
     */
    override fun onProgress(current: Long, total: Long) {
    }

    override fun onComplete() {
        DownloadCacheManager.getInstance().removeTask(key)
        // Runs in the fragment's lifecycleScope, so the callback is skipped once that scope is
        // cancelled.
        fragment.lifecycleScope.launch(Dispatchers.Main) { listener?.onSuccess(key) }
    }

    override fun onError(error: DownloadError?) {
        DownloadCacheManager.getInstance().removeTask(key)
        // Failure passes no error details to the listener.
        fragment.lifecycleScope.launch(Dispatchers.Main) { listener?.onFailed() }
    }
}
