/*
 * Shows a centred dialog, inset 20dp on each side and closable by an outside touch, that confirms
 * or cancels a history delete. Each button dismisses the dialog and then reports the choice
 * through EditListener.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.jallarix.support.ktx.DensityUtils
import statusbar.StatusBarHelper

class HistoryDeleteDialog(
    context: Context,
    val mode: Int = 0
) : BaseDialog(context) {

    var deleteButton: TextView? = null
    var cancelButton: TextView? = null
    var listener: EditListener? = null

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getMarginStart(): Int {
        return DensityUtils.dp(20)
    }

    override fun getMarginEnd(): Int {
        return DensityUtils.dp(20)
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_history_delete
    }

    override fun isTouchOutsideCancelable(): Boolean {
        return true
    }

    public override fun initViews() {
        deleteButton = findViewById(R.id.tvDelete)
        cancelButton = findViewById(R.id.tvCancel)
        deleteButton?.setOnClickListener { onDeleteClick(it) }
        cancelButton?.setOnClickListener { onCancelClick(it) }
        // The status bar styling is applied only when the dialog has a window.
        window?.let { StatusBarHelper.applyTo(it) }
        // Mode 1 replaces the title with the link-history tip; any other mode keeps the title from
        // the layout.
        if (mode == 1) {
            findViewById<TextView>(R.id.tvTitle)?.text =
                cancelButton?.resources?.getString(R.string.rythmix_str_link_history_delete_tip)
        }
    }

    /**
     * The dialog is dismissed before the listener runs; with no listener set, a tap only closes
     * the dialog.
     */
    fun onDeleteClick(view: View) {
        dismiss()
        listener?.onConfirm()
    }

    fun onCancelClick(view: View) {
        dismiss()
        listener?.cancel()
    }

    interface EditListener {
        fun onConfirm()
        fun cancel()
    }
}
