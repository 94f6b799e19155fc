/*
 * Drives MusicPlayFragment the same way: a queued song served by the shared backend, PlayerHost
 * started, the fragment attached to a bare activity and play requested through the activity-scoped
 * MusicPlayViewModel. The first test checks that the title and description are shown. It then taps
 * ivCollect on a song already collected and checks that collect/cancel is sent and the flag
 * cleared. The second test removes the fragment right after tapping like. It checks that the
 * result still reaches the queue and the like broadcast, heard by a receiver registered on the
 * application.
 */
package app.lyrics

import host.await
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.playback.PlaybackQueue
import app.player3.MusicPlayViewModel
import backend.BackendStandIn
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import host.PlayerHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The player page in the running program: the playing song shown, a liked song unliked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerPageTest {

    @Test
    fun showsThePlayingSongAndUnlikesIt() {
        val backend = BackendStandIn.shared()
        val song = SongInfo().apply {
            fileId = 41
            title = "Song 41"
            description = "a calm song"
            // Starting collected makes the ivCollect tap an unlike, which is why collect/cancel is
            // checked below.
            collected = true
            downloadUrl = backend.putFile("song-41.wav", ByteArray(44))
        }
        PlaybackQueue.replaceSongsForMode(PlaybackQueue.MODE_ALL, listOf(song))
        PlayerHost.start()

        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MusicPlayFragment()).commitNow()
        val page = activity.supportFragmentManager.fragments.single().requireView()
        ViewModelProvider(activity)[MusicPlayViewModel::class.java]
            .playMediaAndRefreshList("41", false, true, "PLAY_FROM_SONG_SELF", playMode = PlaybackQueue.MODE_ALL)
        // The title arrives asynchronously, so it is awaited; the description is then asserted at
        // once.
        await("the song's title") { page.findViewById<TextView>(R.id.tvTitle).text.toString() == "Song 41" }
        assertEquals("a calm song", page.findViewById<TextView>(R.id.tvDes).text.toString())

        page.findViewById<android.view.View>(R.id.ivCollect).performClick()
        await("the unlike") { PlaybackQueue.currentSongInfo?.collected == false }
        // The last collect/cancel call must name the song's fileId, 41.
        assertEquals(41L, backend.calls("api/rest/ac/collect/cancel").last().params.getLong("collectId"))
        // the page's own work (paging, retries) ends with it
        screen.pause().stop().destroy()
    }

    @Test
    fun aLikeAnsweredAfterThePageIsLeftStillReachesTheLibrary() {
        val backend = BackendStandIn.shared()
        val song = SongInfo().apply {
            fileId = 42
            title = "Song 42"
            downloadUrl = backend.putFile("song-42.wav", ByteArray(44))
        }
        PlaybackQueue.replaceSongsForMode(PlaybackQueue.MODE_ALL, listOf(song))
        // start() returns the application, on which the receiver below is registered.
        val app = PlayerHost.start()
        // the library's liked tab refreshes on this broadcast
        var likeHeard = false
        val library = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                likeHeard = true
            }
        }
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app.
        app.registerReceiver(library, IntentFilter("com.rythmix.broadcast.MY_NOTIFICATION_LIKE"), Context.RECEIVER_NOT_EXPORTED)

        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MusicPlayFragment()).commitNow()
        val page = activity.supportFragmentManager.fragments.single()
        ViewModelProvider(activity)[MusicPlayViewModel::class.java]
            .playMediaAndRefreshList("42", false, true, "PLAY_FROM_SONG_SELF", playMode = PlaybackQueue.MODE_ALL)
        await("the song's title") { page.requireView().findViewById<TextView>(R.id.tvTitle).text.toString() == "Song 42" }

        // Tapping ivCollect on an uncollected song starts the like request.
        page.requireView().findViewById<android.view.View>(R.id.ivCollect).performClick()
        // the page is left before the backend answers the like
        activity.supportFragmentManager.beginTransaction().remove(page).commitNow()
        // The broadcast comes after the fragment is gone, so the like's answer is handled outside
        // the page.
        await("the like heard by the library") { likeHeard }
        // The queue's current song is marked collected even though the page that asked for it no
        // longer exists.
        assertEquals(true, PlaybackQueue.currentSongInfo?.collected)
        // Unregistering keeps the receiver from staying on the application after this test.
        app.unregisterReceiver(library)
        screen.pause().stop().destroy()
    }
}
