/*
 * Builds one ExoPlayer when the service is created, wraps it in a MediaSession that is handed to
 * every controller that connects, and releases both when the service is destroyed, after which no
 * session is offered.
 */
package me.wcy.music.service

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * The music playback service: one ExoPlayer in a MediaSession. BaseApplication connects a
 * MediaController to it and hands that to PlayerHolder.
 */
class MusicMediaService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // Passing true with the attributes lets the player handle audio focus itself, and the
        // noisy setting pauses playback when output becomes noisy, such as headphones being
        // unplugged.
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                true
            )
            .setHandleAudioBecomingNoisy(true)
            .build()
        mediaSession = MediaSession.Builder(this, player).build()
    }

    /**
     * The same session goes to every controller, whatever controllerInfo holds.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        // Releasing the session does not free its player, so the player is released first.
        mediaSession?.run {
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }
}
