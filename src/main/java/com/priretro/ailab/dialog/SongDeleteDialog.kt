/*
 * Asks the user to confirm a delete in a centered dialog with 20 dp side margins. initViews wires
 * the two buttons: each one dismisses the dialog first and then calls the matching EditListener
 * method, so the listener always runs after dismiss. In mode 1 the title is replaced with the
 * voice-delete string, and any other mode keeps the title from the layout.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.jallarix.support.ktx.DensityUtils
import statusbar.StatusBarHelper

class SongDeleteDialog(context: Context, val mode: Int = 0) : BaseDialog(context) {


    var deleteView: TextView? = null
    var cancelView: TextView? = null

    var editListener: EditListener? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_song_delete
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getMarginStart(): Int {
        return DensityUtils.dpToPx(20)
    }

    override fun getMarginEnd(): Int {
        return DensityUtils.dpToPx(20)
    }

    override fun isTouchOutsideCancelable(): Boolean {
        return true
    }




    override fun initViews() {
        deleteView = findViewById(R.id.tvDelete)
        cancelView = findViewById(R.id.tvCancel)

        // Dismiss comes before onConfirm, so the dialog is already closing when the listener acts.
        // Nothing is called if editListener is null.
        deleteView?.setOnClickListener {
            dismiss()
            this.editListener?.onConfirm()
        }

        cancelView?.setOnClickListener {
            dismiss()
            this.editListener?.cancel()
        }
        window?.let { StatusBarHelper.setupWindow(it) }

        // The string is read through cancelView's resources. If tvCancel is missing, the title is
        // set to null rather than to the voice title.
        if (mode == 1) {
            findViewById<TextView>(R.id.tvTitle)?.let {
                it.text = cancelView?.resources?.getString(R.string.str_voice_delete_title)
            }
        }
    }

    // 删除弹窗回调
    interface EditListener {
        // 同意删除
        fun onConfirm()

        // 不删除
        fun cancel()
    }
}
