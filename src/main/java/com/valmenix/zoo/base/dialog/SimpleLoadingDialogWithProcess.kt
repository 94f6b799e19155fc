/*
 * Shows a centred, non-cancelable dialog with a progress bar, a percentage label, a line of text
 * and a cancel button. Callers push progress through updateProgress and learn of cancel taps
 * through listener. The dialog does not dismiss itself when cancel is tapped. All view fields stay
 * null until initViews runs from onCreate, so any updates sent before the first show are dropped.
 */
package com.valmenix.zoo.base.dialog

import android.content.Context
import android.view.Gravity
import android.widget.ProgressBar
import android.widget.TextView
import com.valmenix.module_base.R

class SimpleLoadingDialogWithProcess(context: Context, var message: String? = null) :
    BaseDialog(context) {
    interface Listener {
        fun onCancel()
    }

    var progressBar: ProgressBar? = null

    var cancelView: TextView? = null
    var contentView: TextView? = null
    var progressView: TextView? = null

    fun setContent(content: String) {
        contentView?.text = content
    }

    fun updateProgress(progress: Int) {
        progressBar?.progress = progress
        // The label shows the value exactly as given, e.g. 45 becomes "45%", whatever the bar's
        // maximum is.
        progressView?.text = "$progress%"
    }

    /**
     * Read at tap time, so it may be assigned before or after the dialog is shown.
     */
    var listener: Listener? = null

    override fun isTouchOutsideCancelable(): Boolean {
        return false
    }

    override fun isBackCancelable(): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.base_simple_loading_dialog_with_process
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun initViews() {
        progressBar = findViewById(R.id.progressBar)
        cancelView = findViewById(R.id.tvCancel)
        contentView = findViewById(R.id.tvContent)
        progressView = findViewById(R.id.tvProgress)
        if (message?.isNotEmpty() == true) {
            contentView?.text = message
        }
        cancelView?.setOnClickListener {
            listener?.onCancel()
        }
    }
}
