/*
 * Drives LyricsFragment inside a bare AppCompatActivity with the real PlaybackQueue, PlayerHost
 * and MusicPlayViewModel, with song and lyrics files served by the shared backend. Each test
 * queues songs with replaceSongsForMode and starts PlayerHost. It then attaches the fragment and
 * asks the activity-scoped view model to play a file id, after which the page downloads the song's
 * lyricUrl and fills tvLyrics. One test then likes the song through ivCollect and checks the
 * collect/add call. The other switches to a song whose lyrics file is not JSON and checks that the
 * old text is cleared.
 */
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
        // fileId 31 is the id later played as the string "31" and expected back as collectId.
        val song = SongInfo().apply {
            fileId = 31
            title = "Song 31"
            // A 44-byte all-zero file gives the song something to download.
            downloadUrl = backend.putFile("song-31.wav", ByteArray(44))
            // The raw string keeps \n as a JSON escape, so the first text ends in a real newline;
            // the two texts joined give "Hi\nthere".
            lyricUrl = backend.putFile("lyrics-31.json", """{"lyrics":[{"text":"Hi\n"},{"text":"there"}]}""".toByteArray())
        }
        // Queued under MODE_ALL, the same mode passed to playMediaAndRefreshList below.
        PlaybackQueue.replaceSongsForMode(PlaybackQueue.MODE_ALL, listOf(song))
        PlayerHost.start()

        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        // commitNow attaches the fragment synchronously, so its view exists before the fragment is
        // fetched.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, LyricsFragment()).commitNow()
        val page = activity.supportFragmentManager.fragments.single()
        // The view model comes from the activity's store, the scope the fragment can share, and
        // plays "31" as one of the user's own songs.
        ViewModelProvider(activity)[MusicPlayViewModel::class.java]
            .playMediaAndRefreshList("31", false, true, "PLAY_FROM_SONG_SELF", playMode = PlaybackQueue.MODE_ALL)
        val lyrics = page.requireView().findViewById<EditText>(R.id.tvLyrics)
        // Lyrics arrive after an asynchronous download, so the test waits on the text instead of
        // asserting at once.
        await("the lyrics") { lyrics.text.toString() == "Hi\nthere" }

        page.requireView().findViewById<android.view.View>(R.id.ivCollect).performClick()
        // The like counts once the queue's current song is marked collected; then the last
        // collect/add call must name the song's id.
        await("the like") { PlaybackQueue.currentSongInfo?.collected == true }
        assertEquals("31", backend.calls("api/rest/ac/collect/add").last().params.getString("collectId"))
        // the page's own work (paging, retries) ends with it
        screen.pause().stop().destroy()
    }

    @Test
    fun aSongWhoseLyricsFileIsNotJsonShowsNoLyricsInPlaceOfTheSongBefore() {
        val backend = BackendStandIn.shared()
        val first = SongInfo().apply {
            fileId = 51
            title = "Song 51"
            downloadUrl = backend.putFile("song-51.wav", ByteArray(44))
            lyricUrl = backend.putFile("lyrics-51.json", """{"lyrics":[{"text":"First words"}]}""".toByteArray())
        }
        val second = SongInfo().apply {
            fileId = 52
            title = "Song 52"
            downloadUrl = backend.putFile("song-52.wav", ByteArray(44))
            // Not JSON, so reading this song's lyrics fails.
            lyricUrl = backend.putFile("lyrics-52.json", "plain words, no JSON".toByteArray())
        }
        PlaybackQueue.replaceSongsForMode(PlaybackQueue.MODE_ALL, listOf(first, second))
        PlayerHost.start()

        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, LyricsFragment()).commitNow()
        val lyrics = activity.supportFragmentManager.fragments.single().requireView().findViewById<EditText>(R.id.tvLyrics)
        val viewModel = ViewModelProvider(activity)[MusicPlayViewModel::class.java]
        viewModel.playMediaAndRefreshList("51", false, true, "PLAY_FROM_SONG_SELF", playMode = PlaybackQueue.MODE_ALL)
        await("the first song's lyrics") { lyrics.text.toString() == "First words" }

        // the second song's lyrics can't be read: the first song's don't stay on its page
        viewModel.playMediaAndRefreshList("52", false, true, "PLAY_FROM_SONG_SELF", playMode = PlaybackQueue.MODE_ALL)
        // Waiting for empty text shows that the failed read clears the field instead of leaving
        // Song 51's lyrics.
        await("the first song's lyrics gone") { lyrics.text.isEmpty() }
        screen.pause().stop().destroy()
    }
}
