/*
 * Exercises PlaybackQueue's shared state together with the template database. The cases cover
 * adding songs to the front or back, stepping to the previous song with wraparound, and finding a
 * song's last index. They also cover merging newly made songs into a mode's list and resolving an
 * id from the queue or from the templates. setUp initialises the databases and empties the queue
 * and current song, because the queue is a singleton that keeps state between tests.
 */
package app.playback

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.database.AppDatabases
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.valmenix.zoo.base.template.db.SongInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaybackQueueTest {
    private fun song(id: Long) = SongInfo().apply { fileId = id; title = "song $id" }

    @Before
    fun setUp() {
        AppDatabases.initDatabases(ApplicationProvider.getApplicationContext())
        PlaybackQueue.replaceAllSongs(emptyList())
        PlaybackQueue.clearCurrentSong()
    }

    @Test
    fun previousSongWrapsAndNewSongsGoToTheFrontOnlyWhenPlayedNow() {
        val a = song(1); val b = song(2); val c = song(3)
        // With the play-now flag false, a and b are appended in order.
        PlaybackQueue.addSongsToLists(listOf(a, b), false, "mode_all")
        // With it true, c goes to the front: 3, 1, 2.
        PlaybackQueue.addSongsToLists(listOf(c), true, "mode_all")
        assertEquals(listOf(3L, 1L, 2L), PlaybackQueue.allSongs.map { it.fileId })

        // With no current song there is nothing to step back from.
        assertNull(PlaybackQueue.getPreviousSong())
        PlaybackQueue.updateCurrentSong(a)
        // a is at index 1, so the previous song is index 0, c.
        assertSame(c, PlaybackQueue.getPreviousSong())
        PlaybackQueue.updateCurrentSong(c)
        // c is at index 0, so the previous song wraps to the last entry, b.
        assertSame(b, PlaybackQueue.getPreviousSong())

        // Ids are matched as strings of fileId; an unknown id and null both give -1.
        assertEquals(2, PlaybackQueue.lastIndexOfSong("2"))
        assertEquals(-1, PlaybackQueue.lastIndexOfSong("9"))
        assertEquals(-1, PlaybackQueue.lastIndexOfSong(null))
    }

    @Test
    fun madeSongsMergeOnceEachNewOnesFirstKnownOnesUpdatedInPlace() {
        // song 1 came with the all tab; the songs tab was not loaded yet
        val known = song(1)
        PlaybackQueue.replaceAllSongs(listOf(known))
        PlaybackQueue.replaceSongsForMode(PlaybackQueue.MODE_SONG, emptyList())
        // The last made song shares id 1 with the known one but carries new values.
        val made = listOf(song(2), song(3), song(1).apply { title = "renamed"; lyrTimelineFileUrl = "http://x/t.json"; makeInstrumental = true })
        PlaybackQueue.mergeSongsIntoMode(made, PlaybackQueue.MODE_SONG)
        // New songs 2 and 3 go in front, and song 1 keeps one place after them.
        assertEquals(listOf(2L, 3L, 1L), PlaybackQueue.allSongs.map { it.fileId })
        // assertSame: the known object itself is kept and its fields overwritten, so anything
        // holding it sees the update.
        assertSame(known, PlaybackQueue.allSongs.last())
        assertEquals("renamed", known.title)
        assertEquals("http://x/t.json", known.lyrTimelineFileUrl)
        assertTrue(known.makeInstrumental)
        assertEquals(listOf(1L, 2L, 3L), PlaybackQueue.songList.map { it.fileId })
    }

    @Test
    fun resolveSongPrefersTheQueueThenTheTemplates() {
        val template = QETemplateInfo().apply { templateCode = "0x5A"; groupCode = "g1"; titleFromTemplate = "Template song"; duration = "120" }
        // The insert runs on its own thread and is joined before the lookups, keeping database
        // work off the test thread.
        Thread { AppDatabases.getTemplateDatabase().templateInfoDao().insertTemplate(template) }.apply { start(); join() }
        PlaybackQueue.replaceAllSongs(listOf(song(5)))

        // A queued song is the user's own; anything else is looked up among the templates.
        assertEquals("PLAY_FROM_SONG_SELF", runBlocking { PlaybackQueue.resolveSong("5") }?.from)
        val found = runBlocking { PlaybackQueue.resolveSong("0x5A", "g1") }
        assertEquals("PLAY_FROM_DISCOVER", found?.from)
        assertEquals("Template song", found?.title)
        // The template matches only together with its group code; another group finds nothing.
        assertNull(runBlocking { PlaybackQueue.resolveSong("0x5A", "other group") })
    }
}
