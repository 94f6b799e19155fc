/*
 * Checks that playMediaAndRefreshList builds the player's queue from the list that matches its
 * play mode: the cover list for MODE_COVER, the favourites for MODE_LIKE, and every song for an
 * empty mode. The test fills PlaybackQueue's three static lists, drives the view model of a
 * Robolectric activity, then polls the controller's LiveData for the queued media ids and the
 * current id. tearDown empties all three lists so no later test sees them.
 */
package app.player3

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.playback.PlaybackQueue
import app.player.PlayerHolder
import com.valmenix.zoo.base.model.FavoriteSongInfo
import com.valmenix.zoo.base.template.db.SongInfo
import host.PlayerHost
import host.await
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A song tapped in a library tab plays within that tab's list, in its order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayQueueByTabTest {

    /**
     * The assertions expect fileId to come back as the media id, so song(3) is matched by "3".
     */
    private fun song(id: Long) = SongInfo().apply { fileId = id; title = "Song $id"; downloadUrl = "file:///song-$id.wav" }

    @After
    fun tearDown() {
        PlaybackQueue.replaceAllSongs(emptyList())
        PlaybackQueue.replaceFavorites(emptyList())
        PlaybackQueue.replaceSongsForMode(PlaybackQueue.MODE_COVER, emptyList())
    }

    @Test
    fun eachTabPlaysItsOwnListAndAnUnknownTabPlaysAllSongs() {
        PlayerHost.start()
        PlaybackQueue.replaceAllSongs(listOf(song(1), song(2), song(3)))
        // The cover order 3, 1 differs from the all-songs order 1, 2, 3, so the resulting queue
        // shows which list was used.
        PlaybackQueue.replaceSongsForMode(PlaybackQueue.MODE_COVER, listOf(song(3), song(1)))
        PlaybackQueue.replaceFavorites(listOf(2L, 1L).map { id -> FavoriteSongInfo().apply { fileId = id; downloadUrl = "file:///song-$id.wav" } })
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity)[MusicPlayViewModel::class.java]
        val controller = PlayerHolder.getController()!!
        // The order of ids and the current id must both match; a null LiveData value never
        // matches.
        fun playing(list: List<String>, current: String) =
            controller.playlistLiveData().value?.map { it.mediaId } == list && controller.currentSongLiveData().value?.mediaId == current

        // Song 1 is second in the cover list, so the expected queue is 3, 1 with 1 playing.
        viewModel.playMediaAndRefreshList("1", false, true, "PLAY_FROM_SONG_SELF", playMode = PlaybackQueue.MODE_COVER)
        await("the covers") { playing(listOf("3", "1"), "1") }
        viewModel.playMediaAndRefreshList("2", false, true, "PLAY_FROM_SONG_SELF", playMode = PlaybackQueue.MODE_LIKE)
        await("the liked songs") { playing(listOf("2", "1"), "2") }
        // An empty mode falls back to the full song list.
        viewModel.playMediaAndRefreshList("3", false, true, "PLAY_FROM_SONG_SELF", playMode = "")
        await("all songs") { playing(listOf("1", "2", "3"), "3") }
    }
}
