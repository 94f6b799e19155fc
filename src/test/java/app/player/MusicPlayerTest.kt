/*
 * Runs a real ExoPlayer under Robolectric against generated WAV files to check the controller from
 * PlayerHolder. The cases cover play, pause, seek, next, previous and play modes, resuming after a
 * stop, and switching songs within the same list. setUp registers a pass-through raw audio decoder
 * with the shadow codec list so media3 can render the PCM it extracts. Each test builds a player,
 * attaches it with PlayerHolder.attachPlayer before calling getController, and drives the
 * controller. waitUntil polls the player while advancing the paused main-looper clock, and each
 * test releases its player at the end.
 */
package app.player

import android.app.Application
import android.media.MediaFormat
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import app.database.AppDatabases
import app.global.AppEnv
import app.playback.PlaybackQueue
import app.playmode.PlayMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicPlayerTest {
    /**
     * The application context used for AppEnv, the databases, the WAV files' cache directory and
     * the player.
     */
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        AppEnv.application = context
        AppDatabases.initDatabases(context)
        // media3 hands PCM to the platform's raw "decoder"; the host has none, so a pass-through
        // one is registered.
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/raw") }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("OMX.google.raw.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(format).setIsEncoder(false).build())
                .build()
        )
        // Input and output buffers of 64 KiB; the lambda copies each input buffer to the output
        // unchanged, so decoding passes the PCM through.
        ShadowMediaCodec.addDecoder("OMX.google.raw.decoder",
            ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output -> output.put(input) })
    }

    /** A short mono 16-bit WAV file of a tone. */
    private fun wav(name: String, seconds: Int): File {
        // 8000 mono 16-bit samples a second is 16000 bytes a second, so a three-second file holds
        // 48000 data bytes after its 44-byte header.
        val rate = 8000
        val samples = rate * seconds
        val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is the file length minus 8: 44 + 2n - 8 = 36 + 2n for n samples.
        data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        // A 16-byte fmt chunk: PCM format 1, one channel, the rate, byte rate rate × 2, block
        // align 2 and 16 bits per sample.
        data.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16)
        data.put("data".toByteArray()).putInt(samples * 2)
        // A sine stepping 0.1 radians per sample at amplitude 8000, well inside the 16-bit range.
        for (i in 0 until samples) data.putShort((Math.sin(i * 0.1) * 8000).toInt().toShort())
        return File(context.cacheDir, name).apply { writeBytes(data.array()) }
    }

    /** A three-second song of the given id. */
    private fun song(id: String, file: String): MediaItem =
        MediaItem.Builder().setMediaId(id).setUri(wav(file, 3).toURI().toString()).build()

    /** A player attached as the app's own. The host's codec shadow runs in synchronous mode only. */
    private fun attachedPlayer(): ExoPlayer =
        ExoPlayer.Builder(context, DefaultRenderersFactory(context).forceDisableMediaCodecAsynchronousQueueing()).build().also { PlayerHolder.attachPlayer(it) }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // Up to 1000 rounds, each moving the clock 10 ms and sleeping 10 ms, so at least ten
        // seconds of real time pass before giving up.
        repeat(1000) {
            // The host's clock stands still unless moved: the player's playback thread schedules
            // its next work a few milliseconds ahead, so the clock is moved on as real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // Checked right after each clock step, so a condition already met returns without
            // sleeping.
            if (condition()) return
            Thread.sleep(10)
        }
        // The label names the awaited state in the failure message.
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun playsPausesSeeksAndStepsThroughTheQueue() {
        val exoPlayer = attachedPlayer()
        val controller = PlayerHolder.getController()!!
        val first = song("1", "first.wav")
        val second = song("2", "second.wav")

        // The final true lets playback start without a separate play call, as the wait for
        // isPlaying shows.
        controller.replaceAll(listOf(first, second), first, true)
        waitUntil("playing") { exoPlayer.isPlaying }
        // playStateFlow and currentSongLiveData follow the player's own state once it plays.
        assertEquals(PlayState.Playing, controller.playStateFlow().value)
        assertEquals("1", controller.currentSongLiveData().value?.mediaId)

        controller.togglePlay()
        waitUntil("paused") { !exoPlayer.isPlaying }
        assertEquals(PlayState.Paused, controller.playStateFlow().value)

        controller.togglePlay()
        waitUntil("playing again") { exoPlayer.isPlaying }
        controller.seekTo(1500)
        // Checked with >= because playback keeps advancing past 1500 ms after the seek.
        waitUntil("seeked") { exoPlayer.currentPosition >= 1500 }

        controller.next()
        waitUntil("second song") { exoPlayer.currentMediaItem?.mediaId == "2" }
        controller.playPrevious()
        waitUntil("first song again") { exoPlayer.currentMediaItem?.mediaId == "1" }

        // The play mode sets the player's repeat and shuffle and the queue's source type.
        controller.setPlayMode(PlayMode.SingleLoopMode)
        // SingleLoopMode maps to REPEAT_MODE_ONE and also writes its mode value to
        // PlaybackQueue.sourceType.
        assertEquals(Player.REPEAT_MODE_ONE, exoPlayer.repeatMode)
        assertEquals(PlayMode.SingleLoopMode.mode, PlaybackQueue.sourceType)
        controller.setPlayMode(PlayMode.ShuffleMode)
        // ShuffleMode turns on shuffle, and playModeFlow reports the mode just set.
        assertTrue(exoPlayer.shuffleModeEnabled)
        assertEquals(PlayMode.ShuffleMode, controller.playModeFlow().value)
        exoPlayer.release()
    }

    @Test
    fun playsAgainWhenPlayIsPressedAfterAPauseAndAStop() {
        val exoPlayer = attachedPlayer()
        val controller = PlayerHolder.getController()!!
        val first = song("1", "first.wav")

        controller.replaceAll(listOf(first), first, true)
        waitUntil("playing") { exoPlayer.isPlaying }
        controller.togglePlay()
        waitUntil("paused") { !exoPlayer.isPlaying }
        // the player stops (as after an error) and the listener presses play
        controller.stop()
        // In STATE_IDLE an ExoPlayer does not play until it is prepared again, so togglePlay has
        // to restart it from here, not just resume.
        assertEquals(Player.STATE_IDLE, exoPlayer.playbackState)
        controller.togglePlay()
        waitUntil("playing again") { exoPlayer.isPlaying }
        exoPlayer.release()
    }

    @Test
    fun playsAnotherSongPickedFromTheSameList() {
        val exoPlayer = attachedPlayer()
        val controller = PlayerHolder.getController()!!
        val first = song("1", "first.wav")
        val second = song("2", "second.wav")

        controller.replaceAll(listOf(first, second), first, true)
        waitUntil("playing") { exoPlayer.isPlaying }
        // the same list again, now with the second song picked
        controller.replaceAll(listOf(first, second), second, true)
        waitUntil("second song playing") { exoPlayer.currentMediaItem?.mediaId == "2" && exoPlayer.isPlaying }
        exoPlayer.release()
    }
}
