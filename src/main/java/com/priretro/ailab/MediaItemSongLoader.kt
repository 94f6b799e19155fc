/*
 * Looks up the song behind a media item's id in PlaybackQueue and then, on the main thread,
 * refreshes the split UI, the song view, the play state and the duration text.
 */
package com.priretro.ailab

import android.util.Log
import androidx.media3.common.MediaItem
import app.playback.PlaybackQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MusicPlayActivity.loadMediaItemSong(mediaItem: MediaItem) {
    // Does nothing if the id resolves to no song.
    val songInfo = PlaybackQueue.resolveSong(mediaItem.mediaId) ?: return
    withContext(Dispatchers.Main) {
        Log.d("eeeeee", "play updateUi2:"+System.currentTimeMillis())
        dealSpiltUi(songInfo)
        refreshView(songInfo)
        updatePlayState(viewModel?.playerController?.playStateFlow()?.value)
        tvDuration.setText(timestampToMSS(this@loadMediaItemSong, songInfo.duration))
    }
}
