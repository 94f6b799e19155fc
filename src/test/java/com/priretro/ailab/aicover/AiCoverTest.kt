/*
 * Runs the AI cover flow end to end against the shared backend. Each test opens home on the AI
 * cover tab and picks a voice row. It then supplies the source song from the library dialog, the
 * file picker or an analysed link, and goes through createAndAwaitTheCoverSong. That helper spots
 * the new make/async commit by counting calls before the tap and checks the commit's source bytes
 * and timbre URL. It then waits for a library song whose relationCode equals the task's
 * businessId. The backend persists across tests, so lookups take the latest call or match on
 * request content; the delete test removes the seeded voice, and coverPage seeds it again when it
 * is absent.
 */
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
import backend.TemplatePaths
import com.google.android.material.tabs.TabLayout
import com.priretro.ailab.HomeActivity
import com.priretro.ailab.dialog.HistoryDeleteDialog
import com.priretro.ailab.dialog.LinkAnalysisDialog
import com.priretro.ailab.dialog.SongChooseDialog
import com.priretro.ailab.dialog.SongDeleteDialog
import com.priretro.ailab.dialog.SongMoreDialog
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
 * The AI cover job: a song sung with the user's own voice or a voice template, from the AI cover tab
 * to the library; the song from the library, from a file, or from a link that the server analyses.
 */
@RunWith(RobolectricTestRunner::class)
class AiCoverTest {

    /**
     * One backend object serves every test, so its counts and lists may still hold entries from
     * earlier tests.
     */
    private val backend = BackendStandIn.shared()

    /**
     * Gives every wait in this class a 30 second limit.
     */
    private fun await(what: String, condition: () -> Boolean) = host.await(what, 30_000, condition)

    /**
     * Home on the AI cover tab, with the voice in row [voice] chosen: the user's voice is listed
     * after the add tile, the voice templates after the user's voices.
     */
    private fun coverPage(voice: Int = 1): Triple<ActivityController<HomeActivity>, HomeActivity, View> {
        // putFile returns the URL under which the backend serves these bytes, and the seeded song
        // points at it.
        val voiceUrl = backend.putFile("my-voice.mp3", "the user's voice".toByteArray())
        // The type 6 song is seeded only when none exists. The shared backend may still hold it
        // from an earlier test, or may lack it after the delete test has removed fileId 70.
        if (backend.songs.none { it.optInt("type") == 6 }) {
            backend.songs.add(JSONObject().put("fileId", 70).put("type", 6).put("title", "My voice").put("downloadUrl", voiceUrl))
        }
        // setup() takes the activity through create, start and resume before the tab is selected.
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        var cover: AiCoverFragment? = null
        await("the AI cover page") { host.findShown(AiCoverFragment::class.java, home.supportFragmentManager)?.also { cover = it } != null }
        val view = cover!!.requireView()
        val voices = view.findViewById<RecyclerView>(R.id.recyclerView)
        // the list is scrolled to the voice's column
        await("the voice list") {
            // Scrolling happens inside the condition so that it is retried on every check, because
            // the row gets a view holder only once it has been laid out.
            voices.scrollToPosition(voice)
            voices.findViewHolderForAdapterPosition(voice) != null
        }
        // Row 0 is the add tile, so voice 1 is the seeded user voice and higher rows are
        // templates.
        val row = voices.findViewHolderForAdapterPosition(voice) as VoiceChooseAdapter.VoiceViewHolder
        (if (row.layoutCustom.visibility == View.VISIBLE) row.layoutCustom else row.layoutVoice).performClick()
        return Triple(screen, home, view)
    }

    /**
     * Taps create once the chosen song enables it: the cover task names the song's audio (which
     * holds [song]) and the user's voice (none for a voice template); home polls the task and keeps
     * its song in the library.
     */
    private fun createAndAwaitTheCoverSong(view: View, song: ByteArray, voice: String? = backend.url() + "/files/my-voice.mp3"): SongInfo {
        // The count is taken before the tap, so the wait below only passes on a commit made by
        // this helper.
        val commits = backend.calls("api/rest/cfc/simple/make/async").size
        val create = view.findViewById<View>(R.id.viewCreate)
        await("the create button") { create.isEnabled }
        create.performClick()

        await("the cover task") { backend.calls("api/rest/cfc/simple/make/async").size > commits }
        val commit = backend.calls("api/rest/cfc/simple/make/async").last().params
        assertEquals("AIMusicCover", commit.getString("taskMode"))
        val source = commit.getJSONObject("modeContext").getString("sourceAudioUrl")
        // Fetches the source URL and compares its bytes, which proves the commit names the chosen
        // song's audio whatever form the URL takes.
        assertArrayEquals(song, URL(source).readBytes())
        // optString with a null fallback returns null when the commit has no timbreUrl, which is
        // the expected case for a voice template.
        assertEquals(voice, commit.getJSONObject("modeContext").optString("timbreUrl", null))

        // Matches the stored request against this commit, so that tasks left by earlier tests are
        // never picked.
        val businessId = backend.asyncTasks.values.single { it.getJSONObject("request").toString() == commit.toString() }.getString("businessId")
        var saved: SongInfo? = null
        await("the cover song in the library") {
            // Queries the DAO on a separate thread and joins it, because Room by default refuses
            // queries on the main thread, which is the thread the test runs on.
            thread { saved = AppDatabases.songDatabase.songInfoDao().getSongList().firstOrNull { it.relationCode == businessId } }.join()
            saved != null
        }
        assertEquals("AIMusicCover", saved!!.taskMode)
        // The saved song's own URL must serve the same bytes as the source song.
        assertArrayEquals(song, URL(saved!!.downloadUrl).readBytes())
        return saved!!
    }

    /** A library song chosen from the dialog. */
    private fun chooseFromTheLibrary(view: View, title: String, url: String) {
        // Inserts the song off the main thread for the same Room reason; join() ensures the row
        // exists before the dialog loads its list.
        thread {
            AppDatabases.songDatabase.songInfoDao().insertSong(SongInfo().apply {
                fileId = 60
                this.title = title
                downloadUrl = url
            })
        }.join()
        view.findViewById<View>(R.id.ivChooseAlbum).performClick()
        // The tap opens the song choose dialog, which is then the latest dialog.
        val dialog = ShadowDialog.getLatestDialog() as SongChooseDialog
        val songs = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        await("the library songs") { songs.findViewHolderForAdapterPosition(0) != null }
        // Taps the first row, which is taken to be the song just inserted.
        songs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun aLibrarySongWithTheUsersVoiceBecomesACoverSongInTheLibrary() {
        val songBytes = "the album song".toByteArray()
        val songUrl = backend.putFile("album-song.mp3", songBytes)
        val (screen, home, view) = coverPage()
        chooseFromTheLibrary(view, "Album song", songUrl)
        createAndAwaitTheCoverSong(view, songBytes)
        // The commit sends the library song's own URL rather than a new upload.
        assertEquals(songUrl, backend.calls("api/rest/cfc/simple/make/async").last().params.getJSONObject("modeContext").getString("sourceAudioUrl"))
        screen.pause().stop().destroy()
    }

    @Test
    fun aVoiceTemplateSendsItsOwnRequestAndItsSongReachesTheLibrary() {
        // a voice template of the template service: what its request holds comes with it
        TemplatePaths.groups.add(JSONObject().put("model", "vcmVoice").put("groupCode", "voices").put("title", "Voices"))
        // templateExtend is a JSON string whose clientRequestParam holds subType and
        // modeContext.timbreCode, and the asserts below expect both values in the commit.
        TemplatePaths.templates.add(JSONObject().put("groupCode", "voices").put("model", "vcmVoice")
            .put("templateCode", "0x0500000000000001").put("titleFromTemplate", "Warm voice").put("showEditFlag", 1)
            .put("downUrl", backend.putFile("warm-voice.mp3", "a sample of the warm voice".toByteArray()))
            .put("templateExtend", JSONObject().put("clientRequestParam", JSONObject().put("subType", "warm")
                .put("modeContext", JSONObject().put("timbreCode", "warm-1"))).toString()))
        val songBytes = "the album song".toByteArray()
        // Row 2 is the first template, coming after the add tile and the seeded voice.
        val (screen, _, view) = coverPage(voice = 2)
        chooseFromTheLibrary(view, "Album song", backend.putFile("album-song.mp3", songBytes))

        // A voice template sends no timbreUrl, so voice is null here.
        createAndAwaitTheCoverSong(view, songBytes, voice = null)
        val commit = backend.calls("api/rest/cfc/simple/make/async").last().params
        assertEquals("warm", commit.getString("subType"))
        assertEquals("warm-1", commit.getJSONObject("modeContext").getString("timbreCode"))
        screen.pause().stop().destroy()
    }

    @Test
    fun aPickedFileIsUploadedAndBecomesACoverSong() {
        val songBytes = "a song from the phone".toByteArray()
        // The file is written to the app's cache dir so that Uri.fromFile can hand the picker
        // result a readable file.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "phone-song.mp3").apply { writeBytes(songBytes) }
        // Storage permissions are granted before the page opens, ahead of the tap that opens the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionConfig.storagePermissions())
        val (screen, home, view) = coverPage()

        // the file picker is opened for a result, and the picked file is named on the page
        view.findViewById<View>(R.id.ivChooseFile).performClick()
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Delivers the file back to home as the picker's OK result.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        await("the picked file") { view.findViewById<TextView>(R.id.tvFileSelect).text.toString() == "phone-song.mp3" }

        // Credits are keyed by device id, and the id exists only after the device login.
        await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        backend.credits[UserSession.getDeviceUserInfo()!!.deviceId] = 6
        // The picked file is sent up for the task, and the helper checks that the source audio
        // holds the same bytes.
        createAndAwaitTheCoverSong(view, songBytes)
        // after the commit the page asks for the device's credits, which home's credit view shows
        await("the credits on home") { home.findViewById<TextView>(R.id.tvCredit).text.toString() == "6" }
        screen.pause().stop().destroy()
    }

    @Test
    fun aLinkTheServerAnalysesBecomesACoverSongAndStaysInTheLinkHistory() {
        val link = "https://video.example/watch?v=42"
        val songBytes = "the song on the page".toByteArray()
        // The backend answers analysis of this link with a title and an audio URL that holds
        // songBytes.
        backend.linkPages[link] = JSONObject().put("title", "Song on a page").put("audioUrl", backend.putFile("page-audio.mp3", songBytes))
        val (screen, home, view) = coverPage()

        // the copied link is pasted into the link dialog and analysed
        val clipboard = home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link))
        view.findViewById<View>(R.id.ivChooseLink).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LinkAnalysisDialog
        // tvPaste fills the dialog from the clipboard set above.
        dialog.findViewById<View>(R.id.tvPaste)!!.performClick()
        dialog.findViewById<View>(R.id.tvDone)!!.performClick()
        // The dialog closes once the analysis has finished.
        await("the analysed link") { !dialog.isShowing }
        assertEquals("Song on a page", view.findViewById<TextView>(R.id.tvFileSelect).text.toString())
        // The analysis is sent as a task/submit call that carries the link as crawler.url.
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
        // Choosing a history row closes the dialog at once and makes that link the chosen song
        // again.
        assertFalse(again.isShowing)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layoutSongChoosed).visibility)
        assertEquals("Song on a page", view.findViewById<TextView>(R.id.tvFileSelect).text.toString())

        // the history is cleared through its delete popup
        view.findViewById<View>(R.id.ivChooseLink).performClick()
        val last = ShadowDialog.getLatestDialog() as LinkAnalysisDialog
        // The clear icon becomes visible only after the history has loaded.
        await("the link history") { last.findViewById<View>(R.id.ivClear)!!.visibility == View.VISIBLE }
        last.findViewById<View>(R.id.ivClear)!!.performClick()
        (ShadowDialog.getLatestDialog() as HistoryDeleteDialog).findViewById<View>(R.id.tvDelete)!!.performClick()
        // The empty view shows right after the confirm tap, while the database delete is awaited
        // below.
        assertEquals(View.VISIBLE, last.findViewById<View>(R.id.layoutEmpty)!!.visibility)
        await("the history gone from the database") {
            // Starting at -1 means a read that never ran cannot pass as an empty history.
            var left = -1
            thread { left = AppDatabases.getLinkAnalysisDatabase().linkInfoDao().getLinkList().size }.join()
            left == 0
        }
        screen.pause().stop().destroy()
    }

    @Test
    fun aVoiceDeletedFromItsMenuLeavesTheServerAndTheList() {
        val (screen, _, view) = coverPage()
        val voices = view.findViewById<RecyclerView>(R.id.recyclerView)
        (voices.findViewHolderForAdapterPosition(1) as VoiceChooseAdapter.VoiceViewHolder).ivEdit.performClick()
        (ShadowDialog.getLatestDialog() as SongMoreDialog).findViewById<View>(R.id.layoutDelete)!!.performClick()
        (ShadowDialog.getLatestDialog() as SongDeleteDialog).findViewById<View>(R.id.tvDelete)!!.performClick()
        // Row 1 is the seeded voice with fileId 70; deleting it goes through the more menu and
        // then a confirm dialog.
        await("the voice gone from the list") { (voices.adapter as VoiceChooseAdapter).data.none { it?.songInfo?.fileId == 70L } }
        // The delete must also remove the voice from the backend's songs, not only from the list.
        assertTrue(backend.songs.none { it.optLong("fileId") == 70L })
        screen.pause().stop().destroy()
    }
}
