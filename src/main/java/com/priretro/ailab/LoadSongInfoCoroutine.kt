/*
 * Resolves a song's details from PlaybackQueue by file id. On the main dispatcher it then shows
 * the duration and passes the song to the adapter's first page as MusicPlayFragment and its second
 * page as LyricsFragment.
 */
package com.priretro.ailab

import app.lyrics.LyricsFragment
import app.lyrics.MusicPlayFragment
import com.valmenix.zoo.base.template.db.SongInfo
import app.playback.PlaybackQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadSongInfoCoroutine(
    private val info: SongInfo,
    private val activity: MusicPlayActivity
) {
    suspend fun run() {
        val songInfo = PlaybackQueue.resolveSong(info.fileId.toString())
        withContext(Dispatchers.Main) {
            // A song that does not resolve shows a duration of zero.
            activity.tvDuration.text = activity.timestampToMSS(activity, songInfo?.duration ?: 0L)
            if (activity.adapter?.getItem(0) != null) {
                val fragment = activity.adapter?.getItem(0) as MusicPlayFragment
                fragment.bindSongInfo(songInfo)
            }
            if (activity.adapter?.getItem(1) != null) {
                val fragment = activity.adapter?.getItem(1) as LyricsFragment
                fragment.setupLyricsData(songInfo)
            }
        }
    }
}
