/*
 * Shows SongLibraryFragment with PlayerHost started and follows one song from the all tab to the
 * player page and then out through a delete. The backend holds songs 7 and 8. A tap on the first
 * row must make 7 the player controller's current song, set PlaybackQueue's tab to MODE_ALL and
 * start MusicPlayActivity with 7 under mediaKey. The started intent then builds MusicPlayActivity,
 * whose more menu opens SongMoreDialog. Its delete must leave only song 8 in the all tab's list.
 */
package songlibrary

import host.await
import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.playback.PlaybackQueue
import app.player.PlayerHolder
import app.songcover.MySongAllFragment
import backend.BackendStandIn
import com.chad.library.adapter.base.BaseQuickAdapter
import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.dialog.SongMoreDialog
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import host.PlayerHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The library page in the running program: the server's songs listed to the end, a tap plays one, a delete drops it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SongLibraryTest {

    @Test
    fun theAllTabListsTheUsersSongsToTheEndAndATapPlaysOneAndOpensThePlayerWhereADeleteDropsIt() {
        val backend = BackendStandIn.shared()
        backend.songs.clear()
        for (id in listOf(7L, 8L)) {
            backend.songs.add(JSONObject().put("fileId", id).put("title", "Song $id").put("taskMode", "PrireTro")
                .put("downloadUrl", backend.putFile("song-$id.wav", ByteArray(44))))
        }
        // The activities that are started are recorded on this app and read back through
        // shadowOf(app) below.
        val app = PlayerHost.start()

        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SongLibraryFragment()).commitNow()
        val library = activity.supportFragmentManager.fragments.single() as SongLibraryFragment
        // The all tab is added as a child fragment asynchronously, so the test waits until one
        // exists with a view.
        await("the all tab") { library.childFragmentManager.fragments.any { it is MySongAllFragment && it.view != null } }
        val all = library.childFragmentManager.fragments.first { it is MySongAllFragment }
        val list = all.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // both songs show at once: a row is as high as its content
        await("the songs") { (list.adapter as BaseQuickAdapter<*, *>).data.size == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(View.VISIBLE, list.visibility)

        // Row 0 is expected to be song 7, as the awaited mediaId shows.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        await("the tapped song") { PlayerHolder.getController()?.currentSongLiveData()?.value?.mediaId == "7" }
        assertEquals(PlaybackQueue.MODE_ALL, PlaybackQueue.playTab)
        lateinit var started: android.content.Intent
        // nextStartedActivity removes the intent it returns, so it is kept in started on the first
        // non-null result.
        await("the player page") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(MusicPlayActivity::class.java.name, started.component?.className)
        assertEquals("7", started.getStringExtra(PlaybackQueue.mediaKey))
        // a short library shows its whole list, to the load-more footer after its last song
        list.scrollToPosition(2)
        await("the list's footer") { list.findViewHolderForAdapterPosition(2) != null }

        // deleted from the player's more menu, it leaves the all tab
        val player = Robolectric.buildActivity(MusicPlayActivity::class.java, started).setup().get()
        (player.findViewById<View>(R.id.ivNext).parent as ViewGroup).findViewById<View>(R.id.ivMore).performClick()
        await("the more menu") { ShadowDialog.getLatestDialog() is SongMoreDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layoutDelete)!!.performClick()
        // The tab's list is expected to refresh without any further tap, dropping 7 and keeping 8.
        await("the song gone from the all tab") { (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as SongInfo).fileId } == listOf(8L) }
        // the page's own work (paging, retries) ends with it
        screen.pause().stop().destroy()
    }
}
