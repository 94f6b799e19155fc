/*
 * Covers three player dialogs in a bare AppCompatActivity: the song more menu in its default and
 * read-only modes, and the song info editor. Calls implements the menu's listener by logging one
 * word per action, so a test can check which actions reached it and in what order, while
 * getSongInfo hands the menu a PrireTro song. The editor test saves twice on one dialog, first
 * unchanged and then with a new name, and reads the reported Triple each time.
 */
package com.priretro.ailab.dialog

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // until BaseApplication is in the build
class PlayerDialogsTest {

    private val activity = Robolectric.setupActivity(AppCompatActivity::class.java)

    /**
     * A fresh song each call; taskMode PrireTro matches what the description create test commits,
     * and with it the default menu shows recreate.
     */
    private fun song() = SongInfo().apply { fileId = 7; title = "Old"; taskMode = "PrireTro" }

    private class Calls(val song: SongInfo) : SongMoreDialog.EditListener {
        val log = mutableListOf<String>()
        override fun onEditName() { log += "name" }
        override fun onEditCover() { log += "cover" }
        override fun onDelete() { log += "delete" }
        override fun onShare() { log += "share" }
        override fun onRecreate() { log += "recreate" }
        override fun onDownloadMusic() { log += "audio" }
        override fun onDownloadVideo() { log += "video" }
        /**
         * Reports the song as not yet downloaded.
         */
        override fun isDownloaded() = false
        override fun getSongInfo() = song
        override fun onRate() { log += "rate" }
    }

    @Test
    fun moreMenuActionsReachThePlayerAndDownloadsShowProgress() {
        val calls = Calls(song())
        // MODE_DEFAULT with true as the third argument; the read-only test passes MODE_READONLY
        // and false.
        val dialog = SongMoreDialog(activity, SongMoreDialog.MODE_DEFAULT, true)
        dialog.listener = calls
        dialog.show()
        // a task the user created can be made again
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.layoutRecreate)!!.visibility)
        dialog.findViewById<View>(R.id.layoutDownloadMusic)!!.performClick()
        // At 40 the progress bar is visible and the dialog stays open.
        dialog.updateDownloadProgress(40)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.progressBar)!!.visibility)
        // At 100 the downloaded mark is visible.
        dialog.updateDownloadProgress(100)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ivDownloaded)!!.visibility)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.layoutDelete)!!.performClick()
        // Only the download and delete taps were logged; progress updates call no listener method.
        assertEquals(listOf("audio", "delete"), calls.log)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun readOnlySongOffersNoEditing() {
        val dialog = SongMoreDialog(activity, SongMoreDialog.MODE_READONLY, false)
        dialog.listener = Calls(song())
        dialog.show()
        // Read-only mode hides rename, delete and recreate.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layoutEditName)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layoutDelete)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layoutRecreate)!!.visibility)
    }

    @Test
    fun editInfoReportsOnlyWhatChanged() {
        // Stays null until onSave runs, so a save that never happened fails the equality check.
        var saved: Triple<Boolean, String?, String?>? = null
        val dialog = SongInfoEditDialog(activity)
        dialog.editListener = object : SongInfoEditDialog.EditListener {
            override fun onCoverClick() = Unit
            override fun onSave(changed: Boolean, newName: String?, newCover: String?) {
                saved = Triple(changed, newName, newCover)
            }
        }
        dialog.show()
        // bindSong after show sets the current name and cover that the edits are compared with.
        dialog.bindSong("Old", "http://cover")
        dialog.findViewById<TextView>(R.id.tvDone)!!.performClick()
        // Nothing changed: changed is false, and name and cover come back as empty strings rather
        // than the old values.
        assertEquals(Triple(false, "", ""), saved)

        dialog.show()
        dialog.findViewById<EditText>(R.id.etName)!!.setText("New")
        dialog.findViewById<TextView>(R.id.tvDone)!!.performClick()
        // Only the name changed: changed is true, the new name is reported and the cover stays
        // empty.
        assertEquals(Triple(true, "New", ""), saved)
    }
}
