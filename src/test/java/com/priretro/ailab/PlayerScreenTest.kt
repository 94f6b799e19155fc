/*
 * Checks that MusicPlayActivity shows the current song of PlaybackQueue. Each test puts one song
 * in the queue and makes it current, then reaches the screen either through the /editor/player
 * route or by building the activity directly, and waits for the title and description to be filled
 * in. tearDown empties the queue and clears the current song, so the shared queue doesn't carry
 * one test's song into the next.
 */
package com.priretro.ailab

import android.content.Intent
import android.widget.TextView
import app.playback.PlaybackQueue
import com.alibaba.android.arouter.launcher.ARouter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import host.Routes
import host.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The player screen (/editor/player) shows the current song of the queue. */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {

    @After
    fun tearDown() {
        PlaybackQueue.allSongs.clear()
        PlaybackQueue.clearCurrentSong()
    }

    @Test
    fun thePlayerRouteShowsTheCurrentSongsTitleAndLength() {
        val song = SongInfo().apply {
            fileId = 42; title = "Night Drive"; description = "synth, calm"; duration = 125_000
            // The checks read only text views, so nothing here depends on the download URL
            // loading.
            downloadUrl = "http://127.0.0.1/none.mp3"
        }
        PlaybackQueue.allSongs.add(song)
        PlaybackQueue.currentSongInfo = song

        val app = RuntimeEnvironment.getApplication()
        Routes.restart(app)
        ARouter.getInstance().build("/editor/player").navigation()
        var started: Intent? = null
        // The route's activity start is awaited rather than read once, so a start that comes after
        // navigation returns is still caught.
        await("the player screen") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(MusicPlayActivity::class.java.name, started!!.component!!.className)

        // Building the screen from the captured intent keeps whatever extras the route put on it.
        val player = Robolectric.buildActivity(MusicPlayActivity::class.java, started).setup().get()
        await("the song's title") { player.findViewById<TextView>(R.id.tvTitle)?.text?.toString() == "Night Drive" }
        // A duration of 125 000 ms is 125 s, or two minutes and five seconds, shown as 02:05.
        assertEquals("02:05", player.findViewById<TextView>(R.id.tvDuration).text.toString())
        assertEquals("synth, calm", player.findViewById<TextView>(R.id.tvDes).text.toString())
    }

    @Test
    fun theRecreatedPlayerScreenShowsTheCurrentSongInItsRestoredPages() {
        val song = SongInfo().apply {
            fileId = 43; title = "Slow Tide"; description = "ambient"; duration = 90_000
            downloadUrl = "http://127.0.0.1/none.mp3"
        }
        PlaybackQueue.allSongs.add(song)
        PlaybackQueue.currentSongInfo = song
        Routes.restart(RuntimeEnvironment.getApplication())

        val screen = Robolectric.buildActivity(MusicPlayActivity::class.java).setup()
        await("the song's title") { screen.get().findViewById<TextView>(R.id.tvTitle)?.text?.toString() == "Slow Tide" }
        // a rotation: the pager gets back the pages the fragment manager kept
        screen.recreate()
        // The title is awaited again because the recreated activity fills in its views anew after
        // the restore.
        await("the song's title after the rotation") { screen.get().findViewById<TextView>(R.id.tvTitle)?.text?.toString() == "Slow Tide" }
        assertEquals("ambient", screen.get().findViewById<TextView>(R.id.tvDes).text.toString())
    }
}
