/*
 * Plays the given song through the activity's view model and sets the queue tab and play mode to
 * "mode_all"; a null song or id becomes the string "null".
 */
package com.priretro.ailab

import com.valmenix.zoo.base.template.db.SongInfo
import app.playback.PlaybackQueue

object PlaySongAction {
    internal suspend fun HomeActivity.run(songInfo: SongInfo?) {
        viewModel?.playMediaAndRefreshList(
            (songInfo?.fileId).toString(),
            isUpdateList = true,
            isPerformClick = false,
            playFrom = "PLAY_FROM_SONG_SELF",
        )
        // The queue tab is set before the view model's play mode.
        PlaybackQueue.setPlayTab("mode_all")
        viewModel?.setPlayMode("mode_all")
    }
}
