package com.priretro.ailab.aicover

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.database.AppDatabases
import backend.BackendStandIn
import com.google.android.material.tabs.TabLayout
import com.priretro.ailab.HomeActivity
import com.priretro.ailab.dialog.SongChooseDialog
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import kotlin.concurrent.thread

/** The AI cover job: a library song sung with the user's own voice, from the AI cover tab to the library. */
@RunWith(RobolectricTestRunner::class)
class AiCoverTest {

    private fun await(what: String, condition: () -> Boolean) = host.await(what, 30_000, condition)

    private fun find(fm: FragmentManager) = host.findShown(AiCoverFragment::class.java, fm)

    @Test
    fun aLibrarySongWithTheUsersVoiceBecomesACoverSongInTheLibrary() {
        val backend = BackendStandIn.shared()
        val songBytes = "the album song".toByteArray()
        val songUrl = backend.putFile("album-song.mp3", songBytes)
        val voiceUrl = backend.putFile("my-voice.mp3", "the user's voice".toByteArray())
        backend.songs.add(JSONObject().put("fileId", 70).put("type", 6).put("title", "My voice").put("downloadUrl", voiceUrl))

        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        thread {
            AppDatabases.songDatabase.songInfoDao().insertSong(SongInfo().apply {
                fileId = 60
                title = "Album song"
                downloadUrl = songUrl
            })
        }.join()
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        var cover: AiCoverFragment? = null
        await("the AI cover page") { find(home.supportFragmentManager)?.also { cover = it } != null }
        val view = cover!!.requireView()

        // the user's voice, listed after the add tile
        val voices = view.findViewById<RecyclerView>(R.id.recyclerView)
        await("the voice list") { voices.findViewHolderForAdapterPosition(1) != null }
        (voices.findViewHolderForAdapterPosition(1) as VoiceChooseAdapter.VoiceViewHolder).layoutCustom.performClick()

        // the song, chosen from the library
        view.findViewById<View>(R.id.ivChooseAlbum).performClick()
        val dialog = ShadowDialog.getLatestDialog() as SongChooseDialog
        val songs = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        await("the library songs") { songs.findViewHolderForAdapterPosition(0) != null }
        songs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val create = view.findViewById<View>(R.id.viewCreate)
        await("the create button") { create.isEnabled }
        create.performClick()

        await("the cover task") { backend.calls("api/rest/cfc/simple/make/async").isNotEmpty() }
        val commit = backend.calls("api/rest/cfc/simple/make/async").single().params
        assertEquals("AIMusicCover", commit.getString("taskMode"))
        assertEquals(songUrl, commit.getJSONObject("modeContext").getString("sourceAudioUrl"))
        assertEquals(voiceUrl, commit.getJSONObject("modeContext").getString("timbreUrl"))

        // home polls the task (running, then done) and keeps its song in the library
        val businessId = backend.asyncTasks.values.single().getString("businessId")
        var saved: SongInfo? = null
        await("the cover song in the library") {
            thread { saved = AppDatabases.songDatabase.songInfoDao().getSongList().firstOrNull { it.relationCode == businessId } }.join()
            saved != null
        }
        assertEquals("AIMusicCover", saved!!.taskMode)
        assertArrayEquals(songBytes, URL(saved!!.downloadUrl).readBytes())
        screen.pause().stop().destroy()
    }
}
