/*
 * Shows a bottom-anchored dialog with a color picker inside a collapsible panel that opens at half
 * the screen height. Touches on the handle view resize the panel, and on release an animation
 * snaps it fully open or to zero height; reaching zero reports selectedColor and dismisses.
 * Callers should set colorChangeListener and selectedColor before the dialog is created, because
 * createContentView hands both to the picker only once. Cancel and any dismissal report
 * selectedColor through onColorChanged, while done reports the picker's current color through
 * onColorPreview.
 */
package app.colorpicker

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout.LayoutParams
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valmenix.module_base.R
import com.valmenix.zoo.base.widget.colorpicker.IColorChangeListener
import com.dordeno.jallarix.editorx.widget.colorpicker.ColorPicker
import com.jallarix.support.ktx.DensityUtils
import kotlin.math.abs

class ColorPickerDialogFragment : DialogFragment() {

    /**
     * Passed to the picker when the content view is built, so a listener assigned afterwards only
     * gets the cancel, collapse and dismiss calls.
     */
    var colorChangeListener: IColorChangeListener? = null
    /**
     * Starting color for the picker, and the value reported on cancel, collapse and dismissal.
     */
    var selectedColor: Int = 0

    private lateinit var colorPicker: ColorPicker
    private lateinit var cancelText: TextView
    private lateinit var doneText: TextView
    private lateinit var handleView: View
    private lateinit var layoutExpand: LinearLayout
    private lateinit var layoutExpandParams: LayoutParams
    /**
     * Y of the first touch on the handle, in the handle's own coordinates; each move is measured
     * against it.
     */
    private var touchDownY: Float = 0f
    private var dragY: Float = 0f
    /**
     * Maximum panel height, set to half the screen height in createContentView.
     */
    private var expandHeight: Int = 0
    private var expanded: Boolean = false

    // Dragging the handle resizes the panel; releasing snaps it open or closed.
    private fun handleTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                dragY = event.y - touchDownY

                // Moves of 3dp or less leave the height unchanged, so a tap does not resize the
                // panel.
                if (abs(dragY) > DensityUtils.dp(3f)) {
                    // Subtracting dragY makes an upward drag grow the panel, clamped to
                    // 0..expandHeight: with expandHeight 1000 and height 800, dragY -300 gives
                    // 1000 and dragY 900 gives 0.
                    layoutExpandParams.height =
                        if (layoutExpandParams.height - dragY >= expandHeight) expandHeight else (layoutExpandParams.height - dragY).toInt().coerceAtLeast(0)
                    layoutExpand.layoutParams = layoutExpandParams
                }

                expanded = layoutExpandParams.height > expandHeight / 2
            }

            MotionEvent.ACTION_UP -> {
                // With expandHeight 1000, a height of 501 on release animates up to 1000, while
                // 500 collapses to 0.
                expanded = layoutExpandParams.height > expandHeight / 2
                animateExpand(expanded)
            }
        }

        return true
    }

    private fun animateExpand(expand: Boolean) {
        if (expand) {
            animateHeight(layoutExpandParams.height, expandHeight)
        } else {
            animateHeight(layoutExpandParams.height, 0)
        }
    }

    private fun animateHeight(from: Int, to: Int) {
        ValueAnimator.ofInt(from, to).apply {
            addUpdateListener {
                layoutExpandParams.height = animatedValue as Int
                layoutExpand.layoutParams = layoutExpandParams
                // A zero value ends a collapse by reporting selectedColor and closing the dialog.
                if (animatedValue == 0) {
                    colorChangeListener?.onColorChanged(selectedColor)
                    dismiss()
                }
            }
            // Duration in milliseconds.
            duration = 200
            start()
        }
    }

    private fun createContentView(activity: Activity): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_color_picker, null)
        colorPicker = view.findViewById(R.id.cpv_color_picker)
        cancelText = view.findViewById(R.id.tv_cancel)
        doneText = view.findViewById(R.id.tv_done)
        colorPicker.setOnColorChangeListener(colorChangeListener)
        colorPicker.initColor(selectedColor)

        handleView = view.findViewById(R.id.board_top)

        expandHeight = (DensityUtils.screenHeight() / 2)
        layoutExpand = view.findViewById(R.id.layout_expand)
        // The cast requires layout_expand to sit inside a RelativeLayout.
        layoutExpandParams = layoutExpand.layoutParams as LayoutParams
        layoutExpandParams.height = expandHeight
        layoutExpand.layoutParams = layoutExpandParams

        handleView.setOnTouchListener { view, event ->
            handleTouch(view, event)
        }

        cancelText.setOnClickListener {
            colorChangeListener?.onColorChanged(selectedColor)
            dismiss()
        }
        // Done reports the live picker color through onColorPreview, not onColorChanged.
        doneText.setOnClickListener {
            colorChangeListener?.onColorPreview(colorPicker.currentColor)
            dismiss()
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Building the content here sets every lateinit view field before the dialog can receive
        // touches or clicks.
        return AlertDialog.Builder(activity)
            .setView(createContentView(requireActivity()))
            .create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        setupWindow()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun setupWindow() {
        // Has no effect when the dialog does not exist yet.
        val dialog = dialog ?: return
        val window: Window = dialog.window!!
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams

    }

    override fun onStart() {
        super.onStart()
        // Throws if the dialog has no window.
        val window: Window = dialog?.window!!
        val layoutParams = window.attributes
        layoutParams.dimAmount = 0f
        window.attributes = layoutParams

        val windowManager = window.windowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        window.decorView.setPadding(0, 0, 0, 0)
        // A transparent background with no decor padding leaves only the layout's own background
        // showing.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.setCancelable(true)
        dialog?.window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Back presses and outside taps also report selectedColor here.
        dialog?.setOnDismissListener {
            colorChangeListener?.onColorChanged(selectedColor)
            dismiss()
        }
    }
}
