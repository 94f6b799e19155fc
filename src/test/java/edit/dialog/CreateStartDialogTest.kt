/*
 * Shows CreateStartDialog on a bare activity with AppPrefs ready. It checks that the notification
 * switch row is visible and starts on, that a tap turns it off, and that confirm closes the dialog
 * and leaves it marked confirmed.
 */
package edit.dialog

import android.app.Application
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.kv.AppPrefs
import com.valmenix.module_edit.R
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
class CreateStartDialogTest {

    @Test
    fun notificationToggleFlipsAndConfirmDismisses() {
        val activity = Robolectric.setupActivity(AppCompatActivity::class.java)
        AppPrefs.init(activity.application) // as BaseApplication.onCreate does
        var confirmedWhenDismissed: Boolean? = null
        // lateinit lets the dismiss callback, built inside the constructor call, read
        // dialog.confirmed at the moment it runs.
        lateinit var dialog: CreateStartDialog
        dialog = CreateStartDialog(activity, "Making it", null) { confirmedWhenDismissed = dialog.confirmed }
        dialog.show()
        assertEquals(View.VISIBLE, dialog.findViewById<LinearLayout>(R.id.layoutSwitch)!!.visibility)
        assertTrue(dialog.switchOn)
        dialog.switchIcon!!.performClick()
        assertFalse(dialog.switchOn)

        dialog.confirmButton!!.performClick()
        // the callback runs before the dialog counts as confirmed
        assertEquals(false, confirmedWhenDismissed)
        assertTrue(dialog.confirmed)
        assertFalse(dialog.isShowing)
    }
}
