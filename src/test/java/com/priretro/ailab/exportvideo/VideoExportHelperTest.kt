/*
 * Drives VideoExportHelper from a song to a saved video: a normal export, a null description, a
 * song titled "untitled", an export cancelled at its first progress report, a song whose audio
 * file was never written, and the full route from the player page's more menu into the gallery.
 * Every helper reports to one listener that records each callback into the test's fields, and the
 * assertions read only those fields, the files on disk and the shadowed content resolver. Because
 * the plain Application runs here, setUp performs the start-up work the export relies on before
 * any helper is built.
 */
package com.priretro.ailab.exportvideo

import android.app.Application
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.EngineConfig
import app.EngineFacade
import app.database.AppDatabases
import app.global.AppEnv
import app.playback.PlaybackQueue
import app.kv.AppPrefs
import app.prefs.NotificationManagerHelper
import app.project.workspace.ProjectDbManager
import com.dordeno.jallarix.sdk.IEditWorkpathConfigLister
import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.dialog.SongMoreDialog
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.ExportTipDialog
import com.valmenix.zoo.base.template.db.SongInfo
import host.PlayerHost
import host.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import workpath.AppConfig
import java.io.File
import java.io.FileOutputStream

/**
 * Runs with the bare Application instead of the app's own, so nothing is initialised until setUp
 * does it by hand.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoExportHelperTest {
    /**
     * JUnit builds a fresh test instance for each test, so these records start empty every time
     * and never carry over from an earlier export.
     */
    private val progress = mutableListOf<Int>()
    private val errors = mutableListOf<String>()
    private var saved: String? = null
    private var cancelled = 0
    /** An export that the user cancels once its progress shows. */
    private var cancelOnProgress: VideoExportHelper? = null

    /**
     * One listener is shared by every helper that export() builds. When cancelOnProgress is set,
     * the first progress report cancels that export, and later reports call cancelExport again.
     */
    private val listener = object : VideoExportHelper.ReqListener {
        override fun onProgress(progress: Int) {
            this@VideoExportHelperTest.progress += progress
            cancelOnProgress?.cancelExport()
        }
        override fun onStart() { cancelled++ }
        override fun onError(reason: String) { errors += reason }
        override fun onFileSaved(filePath: String) { saved = filePath }
    }

    @Before
    fun setUp() {
        // The order matters: ProjectDbManager reads EngineFacade's config, so it comes after
        // EngineFacade.init. The workpath getters read NotificationManagerHelper's paths, so that
        // helper is initialised first.
        val context = ApplicationProvider.getApplicationContext<Application>()
        // What BaseApplication sets up before the player page can export.
        AppEnv.application = context
        AppPrefs.init(context)
        NotificationManagerHelper.init(context, "rythmix", false)
        EngineFacade.init(context, EngineConfig.EngineConfigBuilder("rythmix").build())
        AppDatabases.initDatabases(context)
        ProjectDbManager.getInstance().init(context, EngineFacade.getVcmConfig().config) { }
        val paths = NotificationManagerHelper.getInstance()
        // Each path getter reads the helper's field when it is called, so the export writes under
        // the same folders that NotificationManagerHelper was set up with.
        AppConfig.workpathConfig = object : IEditWorkpathConfigLister {
            override fun getAppDataPath() = paths.APP_DATA_PATH
            override fun getPrivateRootPath() = paths.APP_PRIVATE_ROOT_PATH
            override fun getCachePath() = paths.APP_CACHE_PATH
            override fun getExportPath() = paths.xyExportPath
            override fun getMediaSavePath() = paths.mediaSavePath
            override fun getMediaStorageRelativePath() = paths.mediaStorageRelativePath
            override fun getAudioSavePath() = paths.audioSavePath
        }
    }

    /**
     * A song as the player page has it: a cover image, and (once saved) its audio under
     * Music/Rythmix.
     */
    private fun song(title: String, description: String, saved: Boolean = true): SongInfo {
        // With saved = false no mp3 is written to Music/Rythmix, which is how the Grey test
        // reaches the error path.
        val music = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Rythmix")
        music.mkdirs()
        if (saved) File(music, "$title.mp3").writeBytes(ByteArray(2048))
        // Every call rewrites the same 64×64 PNG in the cache folder, so the songs in one test all
        // share a single cover file.
        val cover = File(ApplicationProvider.getApplicationContext<Application>().cacheDir, "cover.png")
        FileOutputStream(cover).use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return SongInfo().apply {
            fileId = 7
            this.title = title
            this.description = description
            // 65_000 ms is the figure the success tests look for as "duration=65000" in the saved
            // file.
            duration = 65_000
            downloadUrl = "http://127.0.0.1/song/$title.mp3"
            this.cover = cover.path
        }
    }

    /**
     * A bare FragmentActivity is enough to host the helper. The tests call nothing after
     * reloadProject and then only wait for the listener, so the export runs from there. The helper
     * is returned so the cancel test can keep it.
     */
    private fun export(song: SongInfo): VideoExportHelper {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // As MusicPlayActivity's "download video" starts it, once the song's audio is saved.
        val helper = VideoExportHelper(song, activity)
        helper.listener = listener
        helper.reloadProject()
        return helper
    }

    @Test
    fun songIsExportedAsAVideoWithCoverWatermarkAndTitles() {
        export(song("Blue", "A slow song about the sea"))

        // The wait ends on either outcome, so a failed export stops at once instead of running out
        // the 30 s. Comparing errors with an empty list then prints any error text in the failure.
        await("the exported video", 30_000) { saved != null || errors.isNotEmpty() }
        assertEquals(listOf<String>(), errors)
        // The video runs as long as the song: the picture clip and the music track span it.
        assertTrue(File(saved!!).readText().contains("duration=65000"))
        // and it is saved to the gallery (DCIM/Rythmix), not left in the export folder
        assertTrue(saved, saved!!.contains(Environment.DIRECTORY_DCIM + "/Rythmix/"))
        // The progress list goes into the message so a failure shows every value reported, and the
        // final report must be exactly 100.
        assertTrue(progress.toString(), progress.isNotEmpty() && progress.last() == 100)
        // A finished export isn't recorded as cancelled.
        assertEquals(0, cancelled)
    }

    @Test
    fun songWithNoDescriptionIsStillExportedAsAVideo() {
        // song() takes a non-null description, so it is set to null afterwards to export a song
        // that has none.
        export(song("Violet", "").apply { description = null })

        await("the exported video", 30_000) { saved != null || errors.isNotEmpty() }
        assertEquals(listOf<String>(), errors)
        assertTrue(File(saved!!).readText().contains("duration=65000"))
    }

    @Test
    fun aVideoExportedFromThePlayerLandsInTheGallery() {
        val song = song("Green", "A song from the player")
        // The queue and the current song are set, and the player host is started, before the page
        // is built, so the page opens on Green.
        PlaybackQueue.replaceAllSongs(listOf(song))
        PlaybackQueue.currentSongInfo = song
        PlayerHost.start()
        val player = Robolectric.buildActivity(MusicPlayActivity::class.java).setup().get()
        await("the song's page") { player.findViewById<TextView>(R.id.tvTitle)?.text?.toString() == "Green" }
        // the player's more button (beside next) → download video, and the export tip confirmed
        (player.findViewById<View>(R.id.ivNext).parent as ViewGroup).findViewById<View>(R.id.ivMore).performClick()
        await("the more menu") { ShadowDialog.getLatestDialog() is SongMoreDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layoutDownloadVideo)!!.performClick()
        // Exactly one export tip must be showing, and tvSure confirms it so the download goes
        // ahead.
        ShadowDialog.getShownDialogs().filterIsInstance<ExportTipDialog>().single().findViewById<View>(R.id.tvSure)!!.performClick()

        // the video saved to the gallery (DCIM/Rythmix), and the page says so
        await("the saved video", 30_000) { ShadowToast.getTextOfLatestToast() == player.getString(R.string.rythmix_str_video_download_success) }
        // single() also checks that the shadowed resolver recorded exactly one insert, the
        // video's.
        val video = shadowOf(player.contentResolver).insertStatements.single().contentValues
        assertEquals(Environment.DIRECTORY_DCIM + "/Rythmix", video.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertTrue(video.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Green_video"))
    }

    @Test
    fun untitledSongIsExportedWithItsSavedAudio() {
        // The title "untitled" still names the file untitled.mp3 that song() writes, so the export
        // must find its audio and finish without an error.
        export(song("untitled", "A song with no title yet"))

        await("the exported video", 30_000) { saved != null || errors.isNotEmpty() }
        assertEquals(listOf<String>(), errors)
    }

    @Test
    fun cancelledExportIsRecordedAsCancelledAndLeavesNoVideo() {
        // Storing the helper makes the listener cancel it at its first progress report.
        cancelOnProgress = export(song("Red", "A fast song"))

        // The wait also ends on a save or an error, so an export that ignores the cancel fails the
        // assertions below instead of timing out.
        await("the cancel", 30_000) { cancelled > 0 || saved != null || errors.isNotEmpty() }
        assertEquals(1, cancelled)
        assertEquals(null, saved)
        assertEquals(listOf<String>(), errors)
        // list() returns null when the folder is missing, and orEmpty turns that into an empty
        // array so the check still passes.
        val exported = File(NotificationManagerHelper.getInstance().xyExportPath).list().orEmpty()
        assertTrue(exported.none { it.startsWith("Red_video") })
    }

    @Test
    fun songWhoseAudioIsNotSavedEndsWithAnErrorAndNoVideo() {
        // Without the mp3 on disk the export must report an error.
        export(song("Grey", "", saved = false))

        await("the error", 30_000) { errors.isNotEmpty() }
        assertEquals(null, saved)
        // The error arrives before any progress is reported.
        assertTrue(progress.isEmpty())
    }
}
