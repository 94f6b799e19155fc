/*
 * Looks up a song by its id and routes on its task mode. PrireTroMode opens the template editor
 * through ARouter with request code 24603. AIImage2Song and PrireTro hand the song to one of the
 * tab actions, which switch the home pager.
 */
package com.priretro.ailab

import com.alibaba.android.arouter.launcher.ARouter
import app.playback.PlaybackQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenSongEditorAction(private val songId: Long, private val activity: HomeActivity) {
    suspend operator fun invoke() {
        // The id is passed as a string; a null result matches no branch, so nothing opens.
        val songInfo = PlaybackQueue.resolveSong(songId.toString())
        if (songInfo?.taskMode == "PrireTroMode") {
            ARouter.getInstance().build("/editor/template")
                .withLong("KEY_SONG_ID", songId)
                .navigation(activity, 24603)
        } else if (songInfo?.taskMode == "AIImage2Song") {
            // The invoke runs as a suspend call, possibly off the main thread, so pager and
            // view-model updates are moved onto Dispatchers.Main.
            withContext(Dispatchers.Main) {
                ShowTabTwoAction(activity, songInfo).invoke()
            }
        } else if (songInfo?.taskMode == "PrireTro") {
            // Any PrireTro mode other than generate_music_custom falls back to tab zero.
            if (songInfo?.mode == "generate_music_custom") {
                withContext(Dispatchers.Main) {
                    ShowTabOneAction(activity, songInfo).invoke()
                }
            } else {
                withContext(Dispatchers.Main) {
                    ShowTabZeroAction(activity, songInfo).invoke()
                }
            }
        }
    }
}
