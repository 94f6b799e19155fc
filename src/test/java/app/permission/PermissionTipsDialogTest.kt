/*
 * Shows a PermissionTipsDialog on the application context and checks that its title and tips views
 * show the two strings passed in. It then checks that the confirm view runs the callback exactly
 * once and closes the dialog.
 */
package app.permission

import android.app.Application
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.valmenix.module_base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionTipsDialogTest {
    @Test
    fun showsTheTipsAndConfirmRunsTheCallback() {
        // A counter instead of a flag also catches a callback run more than once.
        var confirmed = 0
        val dialog = PermissionTipsDialog(ApplicationProvider.getApplicationContext(), "Storage", "To read your songs") {
            confirmed++
        }
        dialog.show()
        assertEquals("Storage", dialog.findViewById<TextView>(R.id.tvPermissionsTitle)!!.text.toString())
        assertEquals("To read your songs", dialog.findViewById<TextView>(R.id.tvPermissionsTips)!!.text.toString())

        dialog.findViewById<TextView>(R.id.tvPermissionsConfirm)!!.performClick()
        assertEquals(1, confirmed)
        assertFalse(dialog.isShowing)
    }
}
