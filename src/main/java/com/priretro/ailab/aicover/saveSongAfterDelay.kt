/*
 * Blocks the calling thread for 500 ms. It then switches to the main thread, dismisses the song
 * dialog, saves song into a new selectedSong, sets song mode and refreshes the selection UI.
 */
package com.priretro.ailab.aicover

import com.valmenix.zoo.base.template.db.SongInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveSongAfterDelay(fragment: AiCoverFragment, song: SongInfo) {
    Thread.sleep(500)
    withContext(Dispatchers.Main) {
        fragment.songChooseDialog?.dismiss()
        fragment.selectedSong = SongInfo()
        fragment.selectedSong?.save(song)
        fragment.mode = AiCoverFragment.songMode()
        fragment.refreshSelectionUi()
    }
}
