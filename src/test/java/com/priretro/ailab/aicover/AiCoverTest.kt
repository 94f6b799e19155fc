package com.priretro.ailab.aicover

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.database.AppDatabases
import app.permission.PermissionConfig
import backend.BackendStandIn
import com.google.android.material.tabs.TabLayout
import com.priretro.ailab.HomeActivity
import com.priretro.ailab.dialog.LinkAnalysisDialog
import com.priretro.ailab.dialog.SongChooseDialog
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import session.UserSession
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/**
 * The AI cover job: a song sung with the user's own voice, from the AI cover tab to the library;
 * the song from the library, from a file, or from a link that the server analyses.
 */
@RunWith(RobolectricTestRunner::class)
class AiCoverTest {

    private val backend = BackendStandIn.shared()

    private fun await(what: String, condition: () -> Boolean) = host.await(what, 30_000, condition)

    /** Home on the AI cover tab, with the user's voice (listed after the add tile) chosen. */
    private fun coverPage(): Triple<ActivityController<HomeActivity>, HomeActivity, View> {
        val voiceUrl = backend.putFile("my-voice.mp3", "the user's voice".toByteArray())
        if (backend.songs.none { it.optInt("type") == 6 }) {
            backend.songs.add(JSONObject().put("fileId", 70).put("type", 6).put("title", "My voice").put("downloadUrl", voiceUrl))
        }
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        var cover: AiCoverFragment? = null
        await("the AI cover page") { host.findShown(AiCoverFragment::class.java, home.supportFragmentManager)?.also { cover = it } != null }
        val view = cover!!.requireView()
        val voices = view.findViewById<RecyclerView>(R.id.recyclerView)
        await("the voice list") { voices.findViewHolderForAdapterPosition(1) != null }
        (voices.findViewHolderForAdapterPosition(1) as VoiceChooseAdapter.VoiceViewHolder).layoutCustom.performClick()
        return Triple(screen, home, view)
    }

    /**
     * Taps create once the chosen song enables it: the cover task names the song's audio (which
     * holds [song]) and the user's voice; home polls the task and keeps its song in the library.
     */
    private fun createAndAwaitTheCoverSong(view: View, song: ByteArray): SongInfo {
        val commits = backend.calls("api/rest/cfc/simple/make/async").size
        val create = view.findViewById<View>(R.id.viewCreate)
        await("the create button") { create.isEnabled }
        create.performClick()

        await("the cover task") { backend.calls("api/rest/cfc/simple/make/async").size > commits }
        val commit = backend.calls("api/rest/cfc/simple/make/async").last().params
        assertEquals("AIMusicCover", commit.getString("taskMode"))
        val source = commit.getJSONObject("modeContext").getString("sourceAudioUrl")
        assertArrayEquals(song, URL(source).readBytes())
        assertEquals(backend.url() + "/files/my-voice.mp3", commit.getJSONObject("modeContext").getString("timbreUrl"))

        val businessId = backend.asyncTasks.values.single { it.getJSONObject("request").toString() == commit.toString() }.getString("businessId")
        var saved: SongInfo? = null
        await("the cover song in the library") {
            thread { saved = AppDatabases.songDatabase.songInfoDao().getSongList().firstOrNull { it.relationCode == businessId } }.join()
            saved != null
        }
        assertEquals("AIMusicCover", saved!!.taskMode)
        assertArrayEquals(song, URL(saved!!.downloadUrl).readBytes())
        return saved!!
    }

    @Test
    fun aLibrarySongWithTheUsersVoiceBecomesACoverSongInTheLibrary() {
        val songBytes = "the album song".toByteArray()
        val songUrl = backend.putFile("album-song.mp3", songBytes)
        val (screen, home, view) = coverPage()
        thread {
            AppDatabases.songDatabase.songInfoDao().insertSong(SongInfo().apply {
                fileId = 60
                title = "Album song"
                downloadUrl = songUrl
            })
        }.join()

        // the song, chosen from the library
        view.findViewById<View>(R.id.ivChooseAlbum).performClick()
        val dialog = ShadowDialog.getLatestDialog() as SongChooseDialog
        val songs = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        await("the library songs") { songs.findViewHolderForAdapterPosition(0) != null }
        songs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        createAndAwaitTheCoverSong(view, songBytes)
        assertEquals(songUrl, backend.calls("api/rest/cfc/simple/make/async").last().params.getJSONObject("modeContext").getString("sourceAudioUrl"))
        screen.pause().stop().destroy()
    }

    @Test
    fun aPickedFileIsUploadedAndBecomesACoverSong() {
        val songBytes = "a song from the phone".toByteArray()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "phone-song.mp3").apply { writeBytes(songBytes) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionConfig.storagePermissions())
        val (screen, home, view) = coverPage()

        // the file picker is opened for a result, and the picked file is named on the page
        view.findViewById<View>(R.id.ivChooseFile).performClick()
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        await("the picked file") { view.findViewById<TextView>(R.id.tvFileSelect).text.toString() == "phone-song.mp3" }

        await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        backend.credits[UserSession.getDeviceUserInfo()!!.deviceId] = 6
        createAndAwaitTheCoverSong(view, songBytes)
        // after the commit the page asks for the device's credits, which home's credit view shows
        await("the credits on home") { home.findViewById<TextView>(R.id.tvCredit).text.toString() == "6" }
        screen.pause().stop().destroy()
    }

    @Test
    fun aLinkTheServerAnalysesBecomesACoverSongAndStaysInTheLinkHistory() {
        val link = "https://video.example/watch?v=42"
        val songBytes = "the song on the page".toByteArray()
        backend.linkPages[link] = JSONObject().put("title", "Song on a page").put("audioUrl", backend.putFile("page-audio.mp3", songBytes))
        val (screen, home, view) = coverPage()

        // the copied link is pasted into the link dialog and analysed
        val clipboard = home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link))
        view.findViewById<View>(R.id.ivChooseLink).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LinkAnalysisDialog
        dialog.findViewById<View>(R.id.tvPaste)!!.performClick()
        dialog.findViewById<View>(R.id.tvDone)!!.performClick()
        await("the analysed link") { !dialog.isShowing }
        assertEquals("Song on a page", view.findViewById<TextView>(R.id.tvFileSelect).text.toString())
        assertEquals(link, backend.calls("api/rest/cfc/task/submit").last().params.getJSONObject("crawler").getString("url"))

        createAndAwaitTheCoverSong(view, songBytes)

        // the link stays in the dialog's history, where a tap chooses it again
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.layoutSongChoosed).visibility)
        view.findViewById<View>(R.id.ivChooseLink).performClick()
        val again = ShadowDialog.getLatestDialog() as LinkAnalysisDialog
        val history = again.findViewById<RecyclerView>(R.id.recyclerView)!!
        await("the link history") { history.findViewHolderForAdapterPosition(0) != null }
        val row = history.findViewHolderForAdapterPosition(0) as LinkHistoryAdapter.LinkViewHolder
        assertEquals("Song on a page", row.titleText.text.toString())
        row.itemView.performClick()
        assertFalse(again.isShowing)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layoutSongChoosed).visibility)
        assertEquals("Song on a page", view.findViewById<TextView>(R.id.tvFileSelect).text.toString())
        screen.pause().stop().destroy()
    }
}
