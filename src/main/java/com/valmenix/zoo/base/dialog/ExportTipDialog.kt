/*
 * Shows a centred export tip whose confirm button closes it and records in AppPrefs that the tip
 * was shown. Non-zero margins make BaseDialog size it to the screen width minus 24 dp on each
 * side.
 */
package com.valmenix.zoo.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import dimens.dp
import app.kv.AppPrefs
import com.valmenix.module_base.R

class ExportTipDialog(context: Context) : BaseDialog(context, 0) {
    var sureView: TextView? = null

    override fun initViews() {
        sureView = findViewById(R.id.tvSure)
        sureView?.setOnClickListener {
            dismiss()
            // The flag is written only when this button is tapped, after the dismiss.
            AppPrefs.putBoolean("MKV_KEY_EXPORT_TIP_SHOW",true)
        }
    }

    override fun getLayoutRes(): Int = R.layout.base_export_tip_dialog

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getMarginStart(): Int {
        return 24f.dp()
    }

    override fun getMarginEnd(): Int {
        return 24f.dp()
    }
}
