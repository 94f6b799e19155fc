package com.priretro.ailab.dialog

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import app.kv.AppPrefs
import app.kv.PrefKeys
import app.playback.PlaybackQueue
import backend.BackendStandIn
import com.priretro.ailab.MusicPlayActivity
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.ExportTipDialog
import com.valmenix.zoo.base.template.db.SongInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** The player's share popup: a short link copied, the audio handed to another app, the video's export tip. */
@RunWith(RobolectricTestRunner::class)
class ShareDialogsTest {

    private val backend = BackendStandIn.shared()

    @After
    fun tearDown() {
        PlaybackQueue.allSongs.clear()
        PlaybackQueue.clearCurrentSong()
    }

    @Test
    fun theShareChoicesCopyALinkShareTheAudioAndTellOnceAboutTheVideoExport() {
        // as on a device, the public Music folder lies under the external storage root (which the file provider serves)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        val audio = "the shared song".toByteArray()
        val song = SongInfo().apply {
            fileId = 81; title = "Shared"; description = "calm"; duration = 3_000
            downloadUrl = backend.putFile("shared-song.mp3", audio)
        }
        PlaybackQueue.allSongs.add(song)
        PlaybackQueue.currentSongInfo = song
        val player = Robolectric.buildActivity(MusicPlayActivity::class.java).setup().get()
        player.findViewById<View>(R.id.ivShare).performClick()
        val share = ShadowDialog.getLatestDialog() as MusicShareDialog

        // the link: a short one that the backend resolves to the song's file, on the clipboard
        share.findViewById<View>(R.id.layoutCopy)!!.performClick()
        val clipboard = player.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        host.await("the copied link") { clipboard.primaryClip?.getItemAt(0)?.text?.startsWith(backend.url() + "/s/") == true }
        assertEquals(song.downloadUrl, backend.shortLinks[clipboard.primaryClip!!.getItemAt(0).text.toString()])

        // the audio: downloaded, then offered to other apps
        share.findViewById<View>(R.id.layoutShareAudio)!!.performClick()
        var chooser: Intent? = null
        host.await("the share chooser") { shadowOf(player).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("audio/*", send.type)
        val stream = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(player.contentResolver.openInputStream(stream)!!.use { it.readBytes() }.contentEquals(audio))

        // the video: the export tip shows until the user confirms it, then no more
        share.findViewById<View>(R.id.layoutShareVideo)!!.performClick()
        val tip = ShadowDialog.getShownDialogs().filterIsInstance<ExportTipDialog>().single()
        tip.findViewById<View>(R.id.tvSure)!!.performClick()
        assertFalse(tip.isShowing)
        assertTrue(AppPrefs.getBoolean(PrefKeys.exportTipShow, false))
        share.findViewById<View>(R.id.layoutShareVideo)!!.performClick()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is ExportTipDialog })
    }
}
