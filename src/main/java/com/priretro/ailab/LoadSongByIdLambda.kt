/*
 * Looks up a song by the numeric id in the holder and, if one is found, shows it on the pager's
 * second page from the main thread.
 */
package com.priretro.ailab

import com.valmenix.zoo.base.template.db.SongInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import app.playback.PlaybackQueue

suspend fun loadSongById(mediaIdRef: Ref.ObjectRef<Long>, activity: HomeActivity) {
    val songRef = Ref.ObjectRef<SongInfo?>()
    val id = mediaIdRef.element.toString()
    songRef.element = PlaybackQueue.resolveSong(id)
    // When no song matches, nothing on screen changes.
    if (songRef.element == null) return

    withContext(Dispatchers.Main) {
        showSongOnPage(activity, songRef)
    }
}
