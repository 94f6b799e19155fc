/*
 * Opens AdvancedEditDialog on a bare activity and drives its views. The vocal switch refuses to
 * turn off, and a toast says why. The name field cuts input to 30 characters. Confirm hands the
 * name and the switch state to the callback and closes the dialog.
 */
package edit.dialog

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import com.valmenix.module_edit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The advanced edit popup hands back the name (at most 30 characters) and the vocal switch. */
@RunWith(RobolectricTestRunner::class)
class AdvancedEditDialogTest {

    @Test
    fun aLockedVocalStaysOnAndConfirmHandsBackTheCutName() {
        val activity = Robolectric.setupActivity(AppCompatActivity::class.java)
        var result: Pair<String, Boolean>? = null
        // The callback stores what it receives as a Pair, so one check compares both the name and
        // the switch state.
        val dialog = AdvancedEditDialog("Old name", false, false, activity) { name, vocal -> result = name to vocal }
        dialog.show()
        val switch = dialog.findViewById<SwitchMaterial>(R.id.switchVocal)
        assertTrue(switch.isChecked)
        switch.isChecked = false
        assertTrue(switch.isChecked)
        // Idling the main looper lets the posted toast show before its text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.rythmix_str_closeVocal_fail), ShadowToast.getTextOfLatestToast())

        // 35 characters are typed and 30 are kept, so the counter reads 30/30 and the callback
        // later gets 30 a's.
        dialog.findViewById<EditText>(R.id.editName).setText("a".repeat(35))
        assertEquals("30/30", dialog.findViewById<TextView>(R.id.tvNameLength).text.toString())
        dialog.findViewById<View>(R.id.tvOptionBtn).performClick()
        assertEquals("a".repeat(30) to true, result)
        assertFalse(dialog.isShowing)
    }
}
