package com.priretro.ailab

import android.app.Application
import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.playback.PlaybackQueue
import backend.BackendStandIn
import com.priretro.ailab.dialog.SongInfoEditDialog
import com.priretro.ailab.dialog.SongMoreDialog
import com.priretro.ailab.dialog.SongRateDialog
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import host.PlayerHost
import host.await
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The player's more menu against the backend stand-in: rate the song, rename it, delete it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerSongMenuTest {

    private val backend = BackendStandIn.shared()
    private lateinit var screen: ActivityController<MusicPlayActivity>

    /** The user's song [id] on the server and in the queue, current, with the player page open on it. */
    private fun openPlayerOn(id: Long): MusicPlayActivity {
        backend.songs.add(JSONObject().put("fileId", id).put("title", "Song $id").put("taskMode", "PrireTro"))
        val song = SongInfo().apply { fileId = id; title = "Song $id"; downloadUrl = backend.putFile("song-$id.wav", ByteArray(44)) }
        PlaybackQueue.replaceAllSongs(listOf(song))
        PlaybackQueue.currentSongInfo = song
        PlayerHost.start()
        screen = Robolectric.buildActivity(MusicPlayActivity::class.java).setup()
        val player = screen.get()
        await("the song's page") { player.findViewById<TextView>(R.id.tvTitle)?.text?.toString() == "Song $id" }
        return player
    }

    private fun openMoreMenu(player: MusicPlayActivity): SongMoreDialog {
        // the player's own more button, beside next (the song page has one of its own)
        (player.findViewById<View>(R.id.ivNext).parent as ViewGroup).findViewById<View>(R.id.ivMore).performClick()
        await("the more menu") { ShadowDialog.getLatestDialog() is SongMoreDialog }
        return ShadowDialog.getLatestDialog() as SongMoreDialog
    }

    /** Taps [row] of the more menu and returns the dialog it opens. */
    private inline fun <reified T : Dialog> openFromMenu(player: MusicPlayActivity, row: Int): T {
        openMoreMenu(player).findViewById<View>(row)!!.performClick()
        await("the ${T::class.java.simpleName}") { ShadowDialog.getLatestDialog() is T }
        return ShadowDialog.getLatestDialog() as T
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
        PlaybackQueue.replaceAllSongs(emptyList())
        PlaybackQueue.clearCurrentSong()
    }

    @Test
    fun aRatingGivenInTheRateDialogIsWhatALaterLoadReturns() {
        val player = openPlayerOn(51)
        // an unrated song: the server has no rating, so the rate dialog opens
        val rate = openFromMenu<SongRateDialog>(player, R.id.layoutRate)
        // a finger slid past the last star and lifted: five stars, sent at once
        val stars = rate.findViewById<View>(R.id.layoutStar)!!
        val now = SystemClock.uptimeMillis()
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10_000f, 1f, 0))
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10_000f, 1f, 0))
        await("the thanks") { rate.findViewById<View>(R.id.ivSuccess)!!.visibility == View.VISIBLE }
        assertEquals("5", backend.ratings["5/51"]!!.getString("starRating"))
        assertEquals(5, PlaybackQueue.currentSongInfo!!.rateScore)

        // the timed ask (20 s into the song) loads the same rating and asks no more
        val shown = ShadowDialog.getShownDialogs().size
        player.queryCurSongRateScore(false)
        await("the loaded rating") { player.viewModel?.rateResultLive?.value?.first?.starRating == "5" }
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aRenamedSongIsRenamedOnTheServerAndThePage() {
        val player = openPlayerOn(52)
        val edit = openFromMenu<SongInfoEditDialog>(player, R.id.layoutEditName)
        edit.findViewById<EditText>(R.id.etName)!!.setText("Evening")
        edit.findViewById<View>(R.id.tvDone)!!.performClick()
        await("the new title") { player.findViewById<TextView>(R.id.tvTitle).text.toString() == "Evening" }
        assertEquals("Evening", backend.songs.first { it.getLong("fileId") == 52L }.getString("title"))
    }

    @Test
    fun aDeletedSongLeavesTheServerAndTheQueue() {
        val player = openPlayerOn(53)
        openMoreMenu(player).findViewById<View>(R.id.layoutDelete)!!.performClick()
        await("the page closing") { player.isFinishing }
        assertNull(backend.songs.firstOrNull { it.getLong("fileId") == 53L })
        assertEquals(-1, PlaybackQueue.lastIndexOfSong("53"))
    }
}
