package com.priretro.ailab.creation

import android.graphics.Rect
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.playback.PlaybackQueue
import app.player3.MusicPlayViewModel
import app.song.api.SongApiRepository
import backend.BackendStandIn
import com.priretro.ailab.HomeActivity
import com.priretro.ailab.creation.child.DesFragment
import com.valmenix.module_edit.R
import edit.dialog.CreateStartDialog
import org.json.JSONArray
import session.UserSession
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** The core job: a song made from a description, from the create action to the finished song, and the next one. */
@RunWith(RobolectricTestRunner::class)
class CreateSongTest {

    private fun await(what: String, condition: () -> Boolean) = host.await(what, 15_000, condition)

    private fun find(fm: FragmentManager) = host.findShown(DesFragment::class.java, fm)

    @Test
    fun aDescriptionBecomesATaskThatHomePollsUntilItsSongIsListedThenTheNextIsTaken() {
        val backend = BackendStandIn.shared()
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        var des: DesFragment? = null
        await("the description page") { find(home.supportFragmentManager)?.also { des = it } != null }
        val view = des!!.requireView()
        // the device holds 10 credits; a song takes 2
        await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        backend.credits[UserSession.getDeviceUserInfo()!!.deviceId] = 10

        // the input and the create button are on the screen; a style is picked from the list
        for (id in listOf(R.id.editDescribe, R.id.viewCreate)) assertTrue(view.findViewById<android.view.View>(id).getGlobalVisibleRect(Rect()))
        view.findViewById<RecyclerView>(R.id.rvGenre).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        view.findViewById<EditText>(R.id.editDescribe).setText("a slow song about the sea")
        view.findViewById<android.view.View>(R.id.viewCreate).performClick()
        await("the task's commit") { backend.calls("api/rest/cfc/make/v2/async/task/commit").isNotEmpty() }
        val commit = backend.calls("api/rest/cfc/make/v2/async/task/commit").single().params
        assertEquals("PrireTro", commit.getString("taskMode"))
        val event = JSONArray(commit.getString("events")).getJSONObject(0).getJSONObject("ai_song_event")
        assertEquals("a slow song about the sea", event.getString("prompt"))
        assertEquals("Pop", event.getString("tags"))
        // the create-start popup tells that the song is on its way; its button closes it
        await("the create-start popup") { ShadowDialog.getLatestDialog() is CreateStartDialog }
        val popup = ShadowDialog.getLatestDialog() as CreateStartDialog
        popup.findViewById<android.view.View>(R.id.tvBtn)!!.performClick()
        assertFalse(popup.isShowing)

        // home polls the task it was handed until it is done, then asks for the task's song
        val viewModel = ViewModelProvider(home).get(MusicPlayViewModel::class.java)
        val businessId = backend.tasks.values.single { it.getJSONObject("request") === commit }.getString("businessId")
        await("the finished task's song") {
            backend.calls("api/rest/ac/asset/list").any { it.params.optJSONArray("relationCodeList")?.optString(0) == businessId }
        }
        await("the task to leave the polled set") { viewModel.selectedIdsLive.value?.contains(businessId) == false }
        assertEquals(false, viewModel.loadingLive.value)

        val song = SongApiRepository.querySongListByCode(businessId).blockingGet().data!!.single()
        assertEquals("PrireTro", song.taskMode)
        assertArrayEquals(backend.file(song.downloadUrl.substringAfterLast('/')), URL(song.downloadUrl).readBytes())
        // the credits left after the commit reach home's credit view
        val credits = home.findViewById<android.view.View>(R.id.viewCredit).findViewById<TextView>(R.id.tvCredit)
        await("the credits left on home") { credits.text.toString() == "8" }

        // the finished song is listed as a song with the success bar, which clears the task's id,
        // so the description page takes the next song
        await("the success bar") { home.findViewById<android.view.View>(R.id.clAnim).isVisible }
        assertNull(viewModel.pageTitleLive.value)
        // the song, sent with no name, is named from its description
        assertEquals("a slow song about the sea", PlaybackQueue.songList.single { it.relationCode == businessId }.title)
        assertFalse(view.findViewById<android.view.View>(R.id.viewMask).isVisible)
        view.findViewById<EditText>(R.id.editDescribe).setText("a fast song about the hills")
        // the create button takes one tap a second
        await("the second task's commit") {
            view.findViewById<android.view.View>(R.id.viewCreate).performClick()
            backend.calls("api/rest/cfc/make/v2/async/task/commit").size == 2
        }
        screen.pause().stop().destroy()
    }
}
