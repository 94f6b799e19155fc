/*
 * Waits half a second, then applies the song selection through saveSongInfoAction on the main
 * thread.
 */
package com.priretro.ailab.aicover

import com.valmenix.zoo.base.template.db.SongInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AiCoverFragment.delayedSaveAction(fragment: AiCoverFragment, info: SongInfo) {
    // This blocks the thread the coroutine runs on for 500 ms, not just the coroutine.
    Thread.sleep(500)
    withContext(Dispatchers.Main) {
        saveSongInfoAction(fragment, info)
    }
}
