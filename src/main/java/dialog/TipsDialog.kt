package dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog

/**
 * Tells the user that making the voice went wrong; closing it runs the close action.
 */
class TipsDialog(context: Context) : BaseDialog(context) {

    private var closeAction: (() -> Unit)? = null

    fun setOnCloseAction(action: (() -> Unit)?) {
        closeAction = action
    }

    override fun getLayoutRes(): Int = R.layout.dialog_tips

    override fun getGravity(): Int = Gravity.CENTER

    override fun initViews() {
        findViewById<TextView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
            closeAction?.invoke()
        }
    }
}
