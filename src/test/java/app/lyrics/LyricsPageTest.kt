package app.lyrics

import host.await
import android.app.Application
import android.widget.EditText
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

/** The lyrics page in the running program: the playing song's lyrics downloaded and shown, a like sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LyricsPageTest {

    @Test
    fun showsThePlayingSongsLyricsFromItsFileAndLikesIt() {
        val backend = BackendStandIn.shared()
        val song = SongInfo().apply {
            fileId = 31
            title = "Song 31"
            downloadUrl = backend.putFile("song-31.wav", ByteArray(44))
            lyricUrl = backend.putFile("lyrics-31.json", """{"lyrics":[{"text":"Hi\n"},{"text":"there"}]}""".toByteArray())
        }
        PlaybackQueue.replaceSongsForMode(PlaybackQueue.MODE_ALL, listOf(song))
        PlayerHost.start()

        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, LyricsFragment()).commitNow()
        val page = activity.supportFragmentManager.fragments.single()
        ViewModelProvider(activity)[MusicPlayViewModel::class.java]
            .playMediaAndRefreshList("31", false, true, "PLAY_FROM_SONG_SELF", playMode = PlaybackQueue.MODE_ALL)
        val lyrics = page.requireView().findViewById<EditText>(R.id.tvLyrics)
        await("the lyrics") { lyrics.text.toString() == "Hi\nthere" }

        page.requireView().findViewById<android.view.View>(R.id.ivCollect).performClick()
        await("the like") { PlaybackQueue.currentSongInfo?.collected == true }
        assertEquals("31", backend.calls("api/rest/ac/collect/add").last().params.getString("collectId"))
        // the page's own work (paging, retries) ends with it
        screen.pause().stop().destroy()
    }
}
