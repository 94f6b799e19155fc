/*
 * Shows a centred dialog, inset 20dp on each side, with "later" and "yes" buttons; each button
 * dismisses the dialog and then reports the choice through DialogListener.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.jallarix.support.ktx.DensityUtils

class GoodScoreDialog(context: Context) : BaseDialog(context) {

    var laterButton: TextView? = null
    var yesButton: TextView? = null
    var listener: DialogListener? = null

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
        return R.layout.dialog_layout_good_score
    }

    override fun initViews() {
        laterButton = findViewById(R.id.tvLater)
        yesButton = findViewById(R.id.tvYes)
        laterButton?.setOnClickListener { onLaterClick(it) }
        yesButton?.setOnClickListener { onYesClick(it) }
    }

    /**
     * The dialog is dismissed before the listener is called, so the callback runs while the dialog
     * is already closing; with no listener set, a tap just closes it.
     */
    fun onLaterClick(view: View) {
        dismiss()
        listener?.onLater()
    }

    fun onYesClick(view: View) {
        dismiss()
        listener?.onYes()
    }

    interface DialogListener {
        fun onYes()
        fun onLater()
    }
}
