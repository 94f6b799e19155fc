/*
 * Resolves the song for a media item's id and, if found, refreshes the play state, song name and
 * cover on the main thread.
 */
package com.priretro.ailab

import androidx.media3.common.MediaItem
import com.valmenix.zoo.base.template.db.SongInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import app.playback.PlaybackQueue

suspend fun loadSongInfo(mediaItem: MediaItem, activity: HomeActivity) {
    val songRef = Ref.ObjectRef<SongInfo?>()

    val id = mediaItem.mediaId
    // When no song matches, the call returns before any UI work.
    val songInfo = PlaybackQueue.resolveSong(id) ?: return

    songRef.element = songInfo

    Thread.sleep(500)
    withContext(Dispatchers.Main) {
        updateSongUi(activity, songRef)
    }
}
