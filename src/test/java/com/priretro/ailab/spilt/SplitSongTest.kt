/*
 * Follows the stem split across its screens. The test seeds the shared backend with a song file
 * and record, opens the player through the router and taps split and then create. It checks the
 * async task request, lets the wait screen poll the task into the result screen, plays the
 * background stem and saves both stems to Music/Rythmix. Each screen is built by hand from the
 * intent its predecessor started, taken in launch order by nextScreen. PlaybackQueue is static
 * shared state, so tearDown empties it after every test.
 */
package com.priretro.ailab.spilt

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import app.playback.PlaybackQueue
import backend.BackendStandIn
import com.alibaba.android.arouter.launcher.ARouter
import com.priretro.ailab.MusicPlayActivity
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import host.Routes
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** The stem split: from the player's split entry to the stems played and saved. */
@RunWith(RobolectricTestRunner::class)
class SplitSongTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clears the queue and the current song so the next test does not start with Sea Song still
     * loaded.
     */
    @After
    fun tearDown() {
        PlaybackQueue.allSongs.clear()
        PlaybackQueue.clearCurrentSong()
    }

    private fun await(what: String, condition: () -> Boolean) = host.await(what, 20_000, condition)

    /**
     * nextStartedActivity removes the intent it returns, so successive calls yield screens in the
     * order they were launched. The wait covers screens that start asynchronously.
     */
    private fun nextScreen(): Intent {
        var next: Intent? = null
        await("the next screen") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun aSongIsSplitIntoStemsThatTheResultScreenPlaysAndSaves() {
        val backend = BackendStandIn.shared()
        // Byte i holds i % 100 (byte 250 is 50, for example), so the content is not all zeros and
        // the byte comparisons below are meaningful.
        val audio = ByteArray(3000) { (it % 100).toByte() }
        val url = backend.putFile("song-51.mp3", audio)
        // The backend record has the same fileId and relationCode as the local song, so the split
        // can match the two.
        backend.songs.add(JSONObject().put("fileId", 51).put("relationCode", "r51").put("title", "Sea Song")
            .put("downloadUrl", url).put("extendInfo", "{}"))
        val song = SongInfo().apply { fileId = 51; relationCode = "r51"; title = "Sea Song"; downloadUrl = url }
        PlaybackQueue.allSongs.add(song)
        PlaybackQueue.currentSongInfo = song
        // The router is restarted before navigating, and the player screen it opens is collected
        // through nextScreen.
        Routes.restart(app)
        ARouter.getInstance().build("/editor/player").navigation()
        val player = Robolectric.buildActivity(MusicPlayActivity::class.java, nextScreen()).setup().get()

        player.findViewById<View>(R.id.layoutSplit).performClick()
        val start = nextScreen()
        assertEquals(MusicSpiltActivity::class.java.name, start.component!!.className)
        val split = Robolectric.buildActivity(MusicSpiltActivity::class.java, start).setup().get()
        await("the song's title") { split.findViewById<TextView>(R.id.tvTitle).text.toString() == "Sea Song" }
        split.findViewById<View>(R.id.layoutCreate).performClick()

        val wait = nextScreen()
        // single() also checks that create committed exactly one split task. Its params carry the
        // song's file URL and fileId 51.
        val commit = backend.calls("api/rest/cfc/simple/make/async").single().params
        assertEquals("AIMusicSplit", commit.getString("taskMode"))
        assertEquals(url, commit.getJSONObject("modeContext").getString("audioUrl"))
        assertEquals(51L, commit.getLong("fileId"))
        assertEquals(MusicSpiltWaitActivity::class.java.name, wait.component!!.className)
        // The wait screen's KEY_TASK_ID must name the backend task whose stored request is exactly
        // the committed params.
        assertEquals(commit.toString(), backend.asyncTasks[wait.getStringExtra("KEY_TASK_ID")]!!.getJSONObject("request").toString())
        val waitScreen = Robolectric.buildActivity(MusicSpiltWaitActivity::class.java, wait).setup().get()

        // the wait screen polls the task until it is done, then takes the song's stems
        val resultIntent = nextScreen()
        // The song id travels as the string "51", not as a number.
        assertEquals("51", resultIntent.getStringExtra("KEY_SONG_ID"))
        // The stems come back in the order 11 then 12. Index 0 is the voice stem and index 1 the
        // background stem, as the saved file names below confirm.
        assertEquals(listOf("11", "12"), song.prepares.map { it.type })
        val voice = song.prepares[0].fileUrl
        val background = song.prepares[1].fileUrl
        // The backend stores files by the URL's last path segment, so the voice stem's file must
        // equal the original audio.
        assertArrayEquals(audio, backend.file(voice.substringAfterLast('/')))

        val screen = Robolectric.buildActivity(MusicSpiltResultActivity::class.java, resultIntent).setup()
        val result = screen.get()
        await("the title") { result.findViewById<TextView>(R.id.tvTitle).text.toString() == "Sea Song" }
        result.findViewById<View>(R.id.ivPlayBg).performClick()
        // The result screen's player is read from its private field "player" to see what the tap
        // queued.
        val exo = ReflectionHelpers.getField<ExoPlayer>(result, "player")
        assertEquals(background, exo.currentMediaItem!!.localConfiguration!!.uri.toString())

        result.findViewById<View>(R.id.layoutSave).performClick()
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Rythmix")
        // The save runs asynchronously, so the test waits until both files exist with content
        // before comparing their bytes.
        await("both stems saved") { File(dir, "Sea Song_vocal.wav").length() > 0 && File(dir, "Sea Song_bg.wav").length() > 0 }
        assertArrayEquals(audio, File(dir, "Sea Song_vocal.wav").readBytes())
        assertArrayEquals(backend.file(background.substringAfterLast('/')), File(dir, "Sea Song_bg.wav").readBytes())
        // both handed to the media library
        await("the media scan") { ShadowMediaScannerConnection.getSavedPaths().size == 2 }
        assertEquals(setOf(File(dir, "Sea Song_vocal.wav").path, File(dir, "Sea Song_bg.wav").path), ShadowMediaScannerConnection.getSavedPaths())
        screen.pause().stop().destroy()

        // back closes the result screen with no result; the wait screen behind it goes too
        shadowOf(waitScreen).receiveResult(resultIntent, Activity.RESULT_CANCELED, null)
        assertTrue(waitScreen.isFinishing)
    }
}
