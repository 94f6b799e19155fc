/*
 * Shows the colour picker dialog in a Robolectric activity, touches its colour strip and presses
 * Done, recording each listener callback as text in the order it arrives. The assertions fix that
 * order: the touch yields exactly one onColorSelected entry, and Done then adds one onColorPreview
 * entry with the same colour and removes the fragment.
 */
package app.colorpicker

import android.app.Application
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dordeno.jallarix.editorx.widget.colorpicker.ColorPicker
import com.valmenix.module_base.R
import com.valmenix.zoo.base.widget.colorpicker.IColorChangeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The bottom colour picker: the colour touched is reported, and Done hands it on and closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ColorPickerDialogFragmentTest {

    @Test
    fun theTouchedColourIsReportedAndDoneHandsItOn() {
        val activity = Robolectric.setupActivity(AppCompatActivity::class.java)
        val heard = mutableListOf<String>()
        val picker = ColorPickerDialogFragment().apply {
            selectedColor = Color.BLUE
            colorChangeListener = object : IColorChangeListener {
                override fun onColorChanged(cpviewColor: Int) { heard += "changed $cpviewColor" }
                override fun onColorSelected(colorRgb: Int, fromUser: Boolean) { heard += "selected $colorRgb" }
                override fun onColorPreview(color: Int) { heard += "preview $color" }
            }
        }
        // The main looper is idled after show so the fragment transaction runs and the dialog's
        // views exist before they are looked up.
        picker.show(activity.supportFragmentManager, "color")
        shadowOf(Looper.getMainLooper()).idle()
        val content = picker.requireDialog().findViewById<View>(R.id.layout_expand)!!
        val strip = content.findViewById<ColorPicker>(R.id.cpv_color_picker)
        // The strip starts at the selectedColor set before show.
        assertEquals(Color.BLUE, strip.currentColor)

        val now = SystemClock.uptimeMillis()
        // Only ACTION_DOWN is dispatched, at x 0, so the colour is taken on the down event itself.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 1f, 0))
        // the strip's left end is red
        val touched = strip.currentColor
        assertEquals(Color.RED, touched)
        // single() also fails if onColorChanged or onColorPreview fired on the touch.
        assertEquals("selected $touched", heard.single())
        content.findViewById<View>(R.id.tv_done).performClick()
        // Idling lets the dismissal finish, so isAdded turns false.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("preview $touched", heard[1])
        assertFalse(picker.isAdded)
    }
}
