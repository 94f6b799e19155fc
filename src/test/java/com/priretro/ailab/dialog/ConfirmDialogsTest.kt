/*
 * Exercises four confirmation dialogs in a bare AppCompatActivity. In each test a listener logs
 * which callback ran, the dialog is shown, one button is clicked, and the test checks the log and
 * that the dialog closed. The titles are compared with string resources read from the same
 * activity, so the checks do not depend on the literal wording.
 */
package com.priretro.ailab.dialog

import android.app.Application
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valmenix.module_edit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // until BaseApplication is in the build
class ConfirmDialogsTest {

    /**
     * JUnit creates a new class instance for each test method, so every test gets its own
     * activity.
     */
    private val activity = Robolectric.setupActivity(AppCompatActivity::class.java)

    @Test
    fun voiceDeleteDialogAsksForTheVoiceAndConfirms() {
        val calls = mutableListOf<String>()
        // Built with 1 as the second argument; shown that way, its title must be
        // str_voice_delete_title.
        val dialog = SongDeleteDialog(activity, 1)
        dialog.editListener = object : SongDeleteDialog.EditListener {
            override fun onConfirm() { calls += "confirm" }
            override fun cancel() { calls += "cancel" }
        }
        dialog.show()
        assertEquals(activity.getString(R.string.str_voice_delete_title),
            dialog.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // The delete tap must call onConfirm only and also close the dialog.
        dialog.findViewById<TextView>(R.id.tvDelete)!!.performClick()
        assertEquals(listOf("confirm"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun historyDeleteDialogCancelTellsTheListener() {
        val calls = mutableListOf<String>()
        val dialog = HistoryDeleteDialog(activity, 1)
        dialog.listener = object : HistoryDeleteDialog.EditListener {
            override fun onConfirm() { calls += "confirm" }
            override fun cancel() { calls += "cancel" }
        }
        dialog.show()
        assertEquals(activity.getString(R.string.rythmix_str_link_history_delete_tip),
            dialog.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // Cancel reaches cancel() and never onConfirm.
        dialog.findViewById<TextView>(R.id.tvCancel)!!.performClick()
        assertEquals(listOf("cancel"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rateDialogYesAndLaterReachTheListener() {
        val calls = mutableListOf<String>()
        val listener = object : GoodScoreDialog.DialogListener {
            override fun onYes() { calls += "yes" }
            override fun onLater() { calls += "later" }
        }
        // Two separate dialogs share one listener, so the log order shows yes before later.
        val yes = GoodScoreDialog(activity).also { it.listener = listener; it.show() }
        yes.findViewById<TextView>(R.id.tvYes)!!.performClick()
        val later = GoodScoreDialog(activity).also { it.listener = listener; it.show() }
        later.findViewById<TextView>(R.id.tvLater)!!.performClick()
        assertEquals(listOf("yes", "later"), calls)
        // Both dialogs must be closed after their taps.
        assertFalse(yes.isShowing || later.isShowing)
    }

    @Test
    fun templateDialogStartTellsTheListenerAndCloses() {
        val calls = mutableListOf<String>()
        val dialog = TemplateDialog(activity)
        dialog.listener = object : TemplateDialog.Listener {
            override fun onClose() { calls += "close" }
            override fun onStart() { calls += "start" }
        }
        // This dialog is shown with showFrom, which takes a view; the decor view is passed.
        dialog.showFrom(activity.window.decorView)
        dialog.findViewById<TextView>(R.id.tvDone)!!.performClick()
        // tvDone maps to onStart, not onClose.
        assertEquals(listOf("start"), calls)
        assertFalse(dialog.isShowing)
    }
}
