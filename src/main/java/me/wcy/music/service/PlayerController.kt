/*
 * Commands act on a queue of MediaItems and the current song. State is read through LiveData for
 * the current song and playlist, and through StateFlows for play state, mode, position and index.
 */
package me.wcy.music.service

import androidx.lifecycle.LiveData
import androidx.media3.common.MediaItem
import app.player.PlayState
import app.playmode.PlayMode
import kotlinx.coroutines.flow.StateFlow

/**
 * The playback commands and observable state that pages use; app.player.MusicPlayer implements it
 * over the session's media3 Player.
 */
interface PlayerController {
    fun togglePlay()

    fun addSong(song: MediaItem)

    fun playSong(mediaId: String)

    fun setPlayMode(mode: PlayMode)

    fun insertSong(song: MediaItem?, play: Boolean)

    fun playPrevious()

    fun seekTo(position: Int)

    fun replaceAll(playlist: List<MediaItem>, song: MediaItem?, autoPlay: Boolean?)

    fun next()

    fun removeSong(song: MediaItem, autoPlay: Boolean)

    fun stop()

    fun pause()

    fun clearQueue()

    /**
     * Unlike these LiveData getters, each StateFlow always holds a current value, so callers can
     * read it directly without waiting for an update.
     */
    fun currentSongLiveData(): LiveData<MediaItem?>

    fun playStateFlow(): StateFlow<PlayState>

    fun playModeFlow(): StateFlow<PlayMode>

    fun playlistLiveData(): LiveData<List<MediaItem>>

    fun positionFlow(): StateFlow<Long>

    fun currentIndexFlow(): StateFlow<Int>

    fun playbackDiscontinuity(): Int
}
