/*
 * Opens SongLibraryFragment in a plain AppCompatActivity and checks its tabs against songs placed
 * in the shared BackendStandIn. Each case clears the backend's songs, waits for the device login
 * that UserSession records, and likes songs through SongApiRepository before the page is shown.
 * showLibrary attaches the fragment synchronously and waits until its view is laid out. listed
 * reads the file ids from a tab's BaseQuickAdapter. Every case destroys its activity at the end.
 */
package songlibrary

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.song.api.SongApiRepository
import app.songcover.MySongCoverFragment
import app.songcover.MySongFragment
import app.songcover.MySongLikeFragment
import backend.BackendStandIn
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.FavoriteSongInfo
import com.valmenix.zoo.base.template.db.SongInfo
import host.await
import host.findShown
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.atomic.AtomicBoolean
import session.UserSession
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The library's liked, songs and covers tabs, each listing its own songs from the server. */
@RunWith(RobolectricTestRunner::class)
class SongLibraryTabsTest {

    /** The library page shown and laid out in an activity. */
    private fun showLibrary(): Pair<ActivityController<AppCompatActivity>, SongLibraryFragment> {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // commitNow makes the fragment present at once, so single() on the next line finds it; any
        // other fragment there would make single() throw.
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, SongLibraryFragment()).commitNow()
        val library = screen.get().supportFragmentManager.fragments.single() as SongLibraryFragment
        // A height above zero means layout has run, which the size checks on the tab targets
        // depend on.
        await("the page laid out") { library.requireView().height > 0 }
        return screen to library
    }

    /** The file ids a tab's list shows. */
    private fun listed(tab: Fragment): List<Long> =
        (tab.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>).data.map {
            // Liked rows are FavoriteSongInfo and other rows SongInfo; any other row type throws a
            // ClassCastException here.
            if (it is FavoriteSongInfo) it.fileId else (it as SongInfo).fileId
        }

    @Test
    fun likedSongsAndCoversTabsListTheirOwnSongs() {
        val backend = BackendStandIn.shared()
        backend.songs.clear()
        // Calls made before this point, so the paging check at the end looks only at this test's
        // calls.
        val asked = backend.calls().size
        // By the assertions below, the AIMusicCover song (8) lands in the covers tab and the other
        // two in the songs tab.
        for ((id, mode) in listOf(7L to "PrireTro", 8L to "AIMusicCover", 9L to "AIImage2Song")) {
            // extendInfo is sent as a JSON string that repeats the taskMode, and the download URL
            // points at a 44-byte file that the backend serves.
            backend.songs.add(JSONObject().put("fileId", id).put("title", "Song $id").put("taskMode", mode)
                .put("extendInfo", JSONObject().put("taskMode", mode).toString())
                .put("downloadUrl", backend.putFile("song-$id.wav", ByteArray(44))))
        }
        // the program's start (BaseApplication) logs the device in; the liked list waits for it
        await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        // the user liked song 9 earlier
        SongApiRepository.collectSong("9").blockingGet()

        val (screen, library) = showLibrary()
        val fm = library.childFragmentManager
        // each tab is a target a person can tap, holding its own word
        for ((tab, word) in listOf(R.id.layoutAll to R.id.tvAll, R.id.layoutLiked to R.id.tvLiked, R.id.layoutSong to R.id.tvSong, R.id.layoutCover to R.id.tvCover)) {
            val target = library.requireView().findViewById<android.view.View>(tab)
            // Each tab must be shown with a nonzero size, or a tap on it could not land.
            assertTrue(target.isShown && target.width > 0 && target.height > 0)
            // The word's parent is the tab itself, so a tap on the word reaches the tab's click
            // handling.
            assertEquals(target, library.requireView().findViewById<android.view.View>(word).parent)
        }

        library.requireView().findViewById<android.view.View>(R.id.layoutLiked).performClick()
        // The list loads asynchronously, so the tab is polled; findShown gives null until the
        // liked tab is the shown one.
        await("the liked song") { findShown(MySongLikeFragment::class.java, fm)?.let { listed(it) == listOf(9L) } == true }
        library.requireView().findViewById<android.view.View>(R.id.layoutSong).performClick()
        // sorted() because the order of songs 7 and 9 is not asserted.
        await("the songs") { findShown(MySongFragment::class.java, fm)?.let { listed(it).sorted() == listOf(7L, 9L) } == true }
        library.requireView().findViewById<android.view.View>(R.id.layoutCover).performClick()
        await("the cover") { findShown(MySongCoverFragment::class.java, fm)?.let { listed(it) == listOf(8L) } == true }
        // each tab's first page is its last, so no tab asks for another
        assertTrue(backend.calls().drop(asked).none {
            it.path in listOf("api/rest/ac/asset/page", "api/rest/ac/collect/page") && it.params.optString("pageNum") != "1"
        })
        // the page's own work (paging, retries) ends with it
        screen.pause().stop().destroy()
    }

    @Test
    fun aLikedSongWithoutExtendInfoIsListed() {
        val backend = BackendStandIn.shared()
        backend.songs.clear()
        // the server sends this song with no extendInfo at all
        backend.songs.add(JSONObject().put("fileId", 11L).put("title", "Song 11").put("taskMode", "PrireTro")
            .put("downloadUrl", backend.putFile("song-11.wav", ByteArray(44))))
        await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        SongApiRepository.collectSong("11").blockingGet()

        val (screen, library) = showLibrary()
        library.requireView().findViewById<android.view.View>(R.id.layoutLiked).performClick()
        await("the liked song") {
            // Only the presence of 11 is checked; the point is that a missing extendInfo does not
            // drop the row.
            findShown(MySongLikeFragment::class.java, library.childFragmentManager)?.let { 11L in listed(it) } == true
        }
        screen.pause().stop().destroy()
    }

    @Test
    fun aLikedPageThatFailsIsAskedForAgain() {
        val backend = BackendStandIn.shared()
        backend.songs.clear()
        await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        // 51 liked songs: the tab asks for them fifty at a time
        for (id in 1L..51L) {
            backend.songs.add(JSONObject().put("fileId", id).put("title", "Song $id").put("taskMode", "PrireTro"))
            SongApiRepository.collectSong("$id").blockingGet()
        }
        // the server fails the second page once
        @Suppress("UNCHECKED_CAST")
        val answers = BackendStandIn::class.java.getDeclaredField("answers").apply { isAccessible = true }
            .get(backend) as Map<String, BackendStandIn.Answer>
        val likedPage = answers.getValue("api/rest/ac/collect/page")
        val failed = AtomicBoolean()
        // compareAndSet lets only the first page-2 request fail; every later request, including
        // the retry, gets the normal answer.
        backend.route("api/rest/ac/collect/page") { call ->
            if (call.params.optString("pageNum") == "2" && failed.compareAndSet(false, true)) throw BackendStandIn.Failure(500, "busy")
            likedPage.answer(call)
        }

        val (screen, library) = showLibrary()
        library.requireView().findViewById<android.view.View>(R.id.layoutLiked).performClick()
        // Set inside the await below, once the liked tab is shown.
        lateinit var liked: Fragment
        await("the first page") {
            findShown(MySongLikeFragment::class.java, library.childFragmentManager)?.also { liked = it }?.let { listed(it).size == 50 } == true
        }
        // Position 50 is one past the last of the 50 rows; scrolling there is what makes the tab
        // ask for page 2.
        liked.requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(50)
        // Song 51 can only appear if the tab asks again after the failed page-2 request.
        await("the second page, asked for again") { 51L in listed(liked) }
        screen.pause().stop().destroy()
    }
}
