/*
 * Tests conversions between song records and media3 MediaItems. A SongEntity converted to an item
 * and back must keep every field, and a media id without a type counts as unset. A discover
 * template turned into a SongInfo must play under its template code. The id built by toMediaId
 * carries both the media type and the song id, which getMediaType and getSongId read back from the
 * item.
 */
package app.media2

import android.app.Application
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.valmenix.zoo.base.template.db.SongEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // until BaseApplication is in the build
class MediaSongTest {

    @Test
    fun songEntityGoesToMediaItemAndBack() {
        val song = SongEntity().apply {
            // toMediaId(3, 42) comes back below as "3#42": type before the '#', song id after it.
            uniqueId = toMediaId(3, 42)
            title = "Night Drive"
            artist = "Ana"
            albumCover = "https://localhost/cover.png"
            uri = "file:///music/night.mp3"
            path = "/music/night.mp3"
            fileName = "night.mp3"
            duration = 183_000L
            fileSize = 4_096L
        }

        val item = song.fromSongEntity()
        assertEquals(3, item.getMediaType())
        assertEquals(42L, item.getSongId())

        // Each extras setter keeps the keys the earlier ones wrote.
        val back = item.toSongEntity()
        // The uniqueId survives the round trip in its "type#id" form.
        assertEquals("3#42", back.uniqueId)
        assertEquals("Night Drive", back.title)
        assertEquals("Ana", back.artist)
        assertEquals("https://localhost/cover.png", back.albumCover)
        assertEquals("file:///music/night.mp3", back.uri)
        assertEquals("/music/night.mp3", back.path)
        assertEquals("night.mp3", back.fileName)
        assertEquals(183_000L, back.duration)
        assertEquals(4_096L, back.fileSize)
    }

    @Test
    fun mediaIdWithoutTypeCountsAsUnset() {
        // "abc" has no '#' part, so no type can be read and the song id falls back to 0.
        val item = SongEntity().apply { uniqueId = "abc" }.fromSongEntity()
        assertTrue(item.isTypeUnset())
        assertEquals(0L, item.getSongId())
    }

    @Test
    fun discoverSongPlaysUnderItsTemplateCode() {
        // As the queue resolves a discover template and the player page turns it into its item.
        val template = QETemplateInfo().apply {
            templateCode = "0x0100000000000042"
            downUrl = "http://127.0.0.1/t.mp3"
            // The template's duration is a string of seconds, while the item's is milliseconds:
            // "30" becomes 30_000.
            duration = "30"
        }
        // Marked as a discover song, the source under which the item's media id is the template
        // code.
        val song = template.toSongInfo().apply { from = "PLAY_FROM_DISCOVER" }

        val item = song.fromSongInfo()
        assertEquals("0x0100000000000042", item.mediaId)
        assertEquals(30_000L, item.mediaMetadata.getDuration())
    }
}
