/*
 * Drives a cover task whose source URL names a file never uploaded, so the task fails, and checks
 * how the home screen handles it. The task's businessId must first enter the view model's polled
 * set and then leave it. After that, loading has ended, the failure toast is the latest toast, and
 * no library song carries that id. The shared backend records the task and also holds the songs
 * list that the last check reads.
 */
package com.priretro.ailab.aicover

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.player3.MusicPlayViewModel
import backend.BackendStandIn
import com.google.android.material.tabs.TabLayout
import com.priretro.ailab.HomeActivity
import com.valmenix.module_edit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A cover task that fails (its song can't be read) ends the wait on the home screen and adds no song. */
@RunWith(RobolectricTestRunner::class)
class AiCoverFailureTest {

    /**
     * Returns the AI cover fragment once the given manager shows it, and null before the tab has
     * shown it.
     */
    private fun find(fm: FragmentManager) = host.findShown(AiCoverFragment::class.java, fm)

    @Test
    fun aFailedCoverTaskLeavesThePolledSetWithAToastAndNoSong() {
        val backend = BackendStandIn.shared()
        val voiceUrl = backend.putFile("my-voice.mp3", "the user's voice".toByteArray())
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        var cover: AiCoverFragment? = null
        host.await("the AI cover page", 15_000) { find(home.supportFragmentManager)?.also { cover = it } != null }

        // The source URL names a file the backend never received, which is what makes this task
        // fail.
        cover!!.createCoverTask(backend.url() + "/files/never-uploaded.mp3", voiceUrl, "Lost song")
        host.await("the cover task", 15_000) { backend.asyncTasks.isNotEmpty() }
        val viewModel = ViewModelProvider(home).get(MusicPlayViewModel::class.java)
        // single() also asserts that this is the only async task the backend holds at this point.
        val businessId = backend.asyncTasks.values.single().getString("businessId")
        // The polled set must hold exactly this task's id, and nothing else, before the failure is
        // awaited.
        host.await("the task in the polled set", 15_000) { viewModel.selectedGroupIdsLive.value == setOf(businessId) }

        // This wait has a longer limit than the others because the failure only shows up after
        // home has polled the task.
        host.await("the failed task to leave the polled set", 30_000) { viewModel.selectedGroupIdsLive.value.isNullOrEmpty() }
        assertEquals(false, viewModel.loadingLive.value)
        assertEquals(home.getString(R.string.rythmix_creat_fail), ShadowToast.getTextOfLatestToast())
        // No song may carry the failed task's businessId as its relationCode.
        assertTrue(backend.songs.none { it.optString("relationCode") == businessId })
        screen.pause().stop().destroy()
    }
}
