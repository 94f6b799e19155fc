/*
 * Shows a full-screen dialog with a transparent background that displays the given title and text.
 * The confirm button calls onDismiss and then closes the dialog, while cancel only closes it. So
 * onDismiss runs only on confirm, never on cancel or any other dismissal.
 */
package app.permission

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.valmenix.module_base.R

class PermissionTipsDialog(
    context: Context,
    val title: String,
    val content: String,
    val onDismiss: () -> Unit = {}
) : Dialog(context) {

    init {
        setContentView(R.layout.base_permissions_tips_dialog)

        window?.let {
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.attributes = it.attributes.apply {
                gravity = Gravity.CENTER
            }
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }

        // The !! calls require the layout to contain all four views, and a missing id throws
        // during construction.
        findViewById<TextView>(R.id.tvPermissionsTitle)!!.text = this.title
        findViewById<TextView>(R.id.tvPermissionsTips)!!.text = this.content
        findViewById<TextView>(R.id.tvPermissionsConfirm)!!.setOnClickListener {
            onDismiss()
            dismiss()
        }
        findViewById<TextView>(R.id.tvPermissionsCancel)!!.setOnClickListener {
            dismiss()
        }
    }
}
