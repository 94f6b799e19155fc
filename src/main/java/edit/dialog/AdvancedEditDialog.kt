/*
 * Shows a bottom-anchored dialog for editing a name and toggling a vocal switch, and reports both
 * only when the confirm option is tapped. The constructor inflates the layout, fills the name
 * field, sets the switch and wires every listener, while NameLengthWatcher keeps the "n/30"
 * counter in step with edits and cuts text whose length exceeds 30. When vocalEnabled is false the
 * switch is pinned on: its initial state is forced checked and any attempt to uncheck it is
 * reverted with a toast. Taps on the title, the switch, the confirm option or anywhere outside the
 * field clear focus and hide the soft keyboard through hideKeyboard.
 */
package edit.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.media2.ToastUtil
import app.playback.PlaybackQueue
import com.google.android.material.switchmaterial.SwitchMaterial
import com.valmenix.module_edit.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * 高级编辑弹窗
 *
 * @param name 初始名称
 * @param vocalEnabled 为 false 时人声开关不可关闭
 * @param switchChecked 人声开关的初始状态
 * @param onDismiss 点击确认后回调名称和人声开关状态
 */
class AdvancedEditDialog(
    private val name: String?,
    private val vocalEnabled: Boolean,
    private val switchChecked: Boolean,
    context: Context,
    private val onDismiss: (name: String, vocalSwitchIsOpen: Boolean) -> Unit
) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_advanced_layout)
        window?.apply {
            // 统一设置 layout 参数
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Gravity BOTTOM, written back through attributes, pins the full-width dialog to the
            // bottom edge of the screen.
            val params = attributes.apply {
                gravity = Gravity.BOTTOM
            }
            attributes = params

            setBackgroundDrawableResource(android.R.color.transparent)
        }

        val back = findViewById<AppCompatImageView>(R.id.ivBack)
        back.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // This local EditText shadows the name property, so the constructor argument is reached
        // only as this.name; a null argument keeps the layout's own text.
        val name = findViewById<EditText>(R.id.editName)
        this.name?.let {
            name.setText(it)
        }

        val switch = findViewById<SwitchMaterial>(R.id.switchVocal)

        if (!vocalEnabled) {
            switch.isChecked = true
        } else {
            switch.isChecked = switchChecked
        }

        val nameLength = findViewById<TextView>(R.id.tvNameLength)
        // The counter is seeded here because the text set above came before the watcher was
        // attached, so the watcher never saw it.
        nameLength.text = "${PlaybackQueue.lengthOf(name.text?.trim().toString())}/30"
        name.addTextChangedListener(NameLengthWatcher(name, nameLength))

        switch.setOnCheckedChangeListener { buttonView, isChecked ->
            name.clearFocus()
            hideKeyboard()
            if (!vocalEnabled) {
                if (!isChecked) {
                    ToastUtil.show(context.getString(R.string.rythmix_str_closeVocal_fail))
                    // Re-checking fires this listener again with isChecked true, which skips the
                    // toast, so the revert does not loop.
                    switch.isChecked = true
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }

        val title = findViewById<TextView>(R.id.tvTitle)
        title.setOnClickListener {
            name.clearFocus()
            hideKeyboard()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        val option = findViewById<TextView>(R.id.tvOptionBtn)
        option.setOnClickListener {
            name.clearFocus()
            hideKeyboard()
            // The name is passed untrimmed, and the callback runs before dismiss().
            onDismiss(name.text.toString(), switch.isChecked)
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 点击其他区域, 关闭输入法
        window?.decorView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // getGlobalVisibleRect gives screen coordinates, which match rawX and rawY rather
                // than the view-relative x and y.
                val rect = Rect().also {
                    name.getGlobalVisibleRect(it) // EditText 在屏幕上的可见位置区域
                }
                if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    name.clearFocus()
                    hideKeyboard()
                }
            }
            // Returning false leaves the touch unconsumed, so child views still receive it.
            false
        }
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's window token hides the keyboard for the whole dialog window, whichever
        // view holds focus.
        val currentFocus = window?.decorView?.rootView?.windowToken
        imm.hideSoftInputFromWindow(currentFocus, 0)
    }
}

private class NameLengthWatcher(
    private val nameEdit: EditText,
    private val lengthView: TextView
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, fromBefore: Int, count: Int) {
    }

    /**
     * Length is measured on trimmed text but truncation works on the raw text; setText fires this
     * callback again, and the early return leaves the counter to be updated on that second pass.
     */
    override fun afterTextChanged(s: Editable?) {
        val length = PlaybackQueue.lengthOf(s?.trim().toString()) // edit 后的文本长度
        if (length > 30) {
            val safeStr = PlaybackQueue.truncateText(
                s.toString(),
                30
            )
            nameEdit.setText(safeStr)
            nameEdit.setSelection(safeStr.length)
            return
        }
        lengthView.text = "${length}/30"
    }
}
